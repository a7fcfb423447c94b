/*
 * Base for elements built by subclass parseElement from a pull parser, linked to a parent element
 * and written back out through serialize. readChildren is the core loop: it walks events from the
 * current position, parses each start tag whose name passes the filter, sets calledFrom as parent
 * on XmlElement results, and either returns the first result or, with option bit 1, gathers all of
 * them into an array. The read helpers wrap it for one tag name and cast the result to int, float
 * or an array.
 */
package xmldata;

import java.io.IOException;

import log.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import ads.sort.Disposable;

import ads.util.ArrayOps;
import ads.util.ObjectBlockList;

import xml.util.XmlUtils;

public abstract class XmlElement implements Disposable {
    XmlElement parent;

    /**
     * Moves to the next START_TAG and parses it; unless didStartDocument is set, it then skips to
     * the END_TAG with the same name and one event beyond, so the caller resumes after the
     * element.
     */
    private final Object readElement(XmlPullParser parser, Object userData, boolean didStartDocument) throws IOException, XmlPullParserException {
        XmlUtils.skipUntilEventType(parser, 2);
        String tag = parser.getName();
        Object element = parseElement(parser, tag, userData);
        if (!didStartDocument) {
            XmlUtils.skipUntilTag(parser, 3, tag);
            parser.next();
        }
        return element;
    }

    /**
     * Calls serialize on each element in list order; each entry must be an XmlElement or the cast
     * throws.
     */
    public static void serializeAll(XmlSerializer serializer, ObjectBlockList elements) throws IOException {
        int i = 0;
        int size = elements.size();
        while (i < size) {
            ((XmlElement) elements.get(i)).serialize(serializer);
            i++;
        }
    }

    /**
     * Returns default_ when no matching child gives a result; otherwise the result must be a Float
     * or the cast throws.
     */
    protected final float readFloat(XmlPullParser parser, XmlElement calledFrom, String tag, float default_) throws IOException, XmlPullParserException {
        Object child = readObject(parser, calledFrom, tag);
        return child == null ? default_ : ((Float) child).floatValue();
    }

    protected final int readInt(XmlPullParser parser, XmlElement calledFrom, String tag, int default_) throws IOException, XmlPullParserException {
        Object child = readObject(parser, calledFrom, tag);
        return child == null ? default_ : ((Integer) child).intValue();
    }

    protected final Object readObject(XmlPullParser parser, XmlElement calledFrom, String tag) throws IOException, XmlPullParserException {
        return readObjectWith(parser, calledFrom, tag, 0, (Object) null);
    }

    /**
     * A null tag means no filter, so the first start tag found is parsed whatever its name.
     */
    protected final Object readObjectWith(XmlPullParser parser, XmlElement calledFrom, String tag, int options, Object userData) throws IOException, XmlPullParserException {
        return readChildren(parser, calledFrom, tag == null ? null : new String[]{tag}, options, userData);
    }

    @Override
    public void destroy() {
        this.parent = null;
    }

    protected abstract Object parseElement(XmlPullParser parser, String tag, Object userData) throws IOException, XmlPullParserException;

    /**
     * Stops at END_DOCUMENT (1) or END_TAG (3), at a start tag outside the filter, or after one
     * element when option bit 2 is set; other events are stepped over with next.
     */
    protected final Object readChildren(XmlPullParser parser, XmlElement calledFrom, String[] tagFilter, int options, Object userData) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        boolean didStartDocument = false;
        ObjectBlockList children = null;
        while (!didStartDocument) {
            if (event == 1 || event == 3) {
                didStartDocument = true;
            } else if (event != 2) {
                event = parser.next();
            } else if (tagFilter != null && ArrayOps.indexOfObject(tagFilter, parser.getName()) == -1) {
                didStartDocument = true;
            } else {
                // Bit 2 sets the stop flag before reading, so exactly one element is parsed and
                // readElement does not skip to its end tag.
                if ((options & 2) != 0) {
                    didStartDocument = true;
                }
                Object element = readElement(parser, userData, didStartDocument);
                if (element != null) {
                    if (element instanceof XmlElement) {
                        ((XmlElement) element).setParent(calledFrom);
                    }
                    // Without bit 1 the first non-null result returns at once; null results are
                    // dropped and scanning continues.
                    if ((options & 1) == 0) {
                        return element;
                    }
                    if (children == null) {
                        children = new ObjectBlockList(8, 8);
                    }
                    children.add(element);
                }
                // Reads the current event again because readElement has already moved the parser.
                event = parser.getEventType();
            }
        }
        // Nothing collected gives null rather than an empty array. Example: with bit 1 and
        // children a and b followed by an end tag, the result is an array holding a then b.
        if (children == null) {
            return null;
        }
        Object[] result = new Object[children.size()];
        children.copyTo(result);
        return result;
    }

    protected final Object[] readArray(XmlPullParser parser, XmlElement calledFrom, String tag) throws IOException, XmlPullParserException {
        return readArrayWith(parser, calledFrom, tag, (Object) null);
    }

    protected final Object[] readArrayWith(XmlPullParser parser, XmlElement calledFrom, String tag, Object userData) throws IOException, XmlPullParserException {
        // Option 1 makes readChildren return either null or an Object array, so the cast holds and
        // callers must handle null.
        return (Object[]) readChildren(parser, calledFrom, tag == null ? null : new String[]{tag}, 1, userData);
    }

    /**
     * Only reports a failure through Log.fail; subclasses that are written out must override this.
     */
    public void serialize(XmlSerializer serializer) throws IOException {
        Log.fail("XmlElement", "serialize", "Base implementation cannot be called!");
    }

    public void setParent(XmlElement parent) {
        this.parent = parent;
    }
}
