/*
 * Static helpers for XmlPull reading and writing, built around one shared, namespace-aware factory
 * created in the static block. Writers emit attribute tables, float lists as tag text and float
 * attributes through TextUtils. Readers look up attributes by name, parse floats with defaults,
 * gather attribute tables and advance a parser to a wanted event or tag. writeFloatArrayTag and
 * readFloatArray form a pair: the list written as one element's text is read back starting from
 * its start tag.
 */
package xml.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.pixel.ArrayTypes;

import strutil.TextUtils;

public abstract class XmlUtils 
{
    public static int writeAttributes(XmlSerializer serializer, String idSpace, Hashtable attributes) throws IOException 
    {
        return writeAttributesExcluding(serializer, idSpace, attributes, null);
    }
    
    /**
     * Writes each attribute whose value differs from the same key in existingAttrs, or every
     * attribute when existingAttrs is null. It returns the full table size, not the number
     * written: 3 entries with 1 matching value write 2 and return 3. Hashtable enumeration order
     * is unspecified, so attribute order in the output can vary; keys and values must be Strings
     * or the casts throw.
     */
    public static int writeAttributesExcluding(XmlSerializer serializer, String idSpace, Hashtable attributes, Hashtable existingAttrs) throws IOException 
    {
        int count = attributes.size();
        if (count != 0) 
        {
            for (Enumeration e = attributes.keys(); e.hasMoreElements();) 
            {
                String key = (String)e.nextElement();
                String value = (String)attributes.get(key);
                // Hashtable holds no null values, so value is non-null here; a key missing from
                // existingAttrs gives null, which fails equals and keeps the attribute.
                if (existingAttrs != null && value.equals(existingAttrs.get(key))) 
                    value = null;
                if (value != null) 
                    serializer.attribute(idSpace, key, value);
            }
        }
        return count;
    }
    
    public static void writeFloatArrayTag(XmlSerializer serializer, String idSpace, String tagName, float[] values, char separator) throws java.io.IOException 
    {
        serializer.startTag(idSpace, tagName);
        writeFloatValues(serializer, values, separator);
        serializer.endTag(idSpace, tagName);
    }
    
    /**
     * Example: {1.5f, 2f} with ',' writes "1.5", "," and "2.0", giving 1.5,2.0 with no trailing
     * separator; an empty array writes nothing.
     */
    public static void writeFloatValues(XmlSerializer serializer, float[] values, char separator) throws java.io.IOException 
    {
        for (int i = 0; i < values.length; i++) 
        {
            serializer.text(Float.toString(values[i]));
            if (i < values.length - 1) 
                serializer.text("" + separator);
        }
    }
    
    /**
     * Returns null if the factory throws, so callers must check; parsers inherit namespace
     * awareness from the shared factory.
     */
    public static XmlPullParser newPullParser() 
    {
        XmlPullParser parser = null;
        try
        {
            parser = parserFactory.newPullParser();
        }
        catch (XmlPullParserException ex) 
        {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
        return parser;
    }
    
    public static XmlSerializer newSerializer() 
    {
        XmlSerializer serializer = null;
        try
        {
            serializer = parserFactory.newSerializer();
        }
        catch (XmlPullParserException ex) 
        {
            System.out.println(ex.toString());
            ex.printStackTrace();
        }
        return serializer;
    }
    
    /**
     * Expects the parser on START_TAG: elsewhere getAttributeCount is -1 and the result is null.
     * Matching is exact and case-sensitive, the first hit wins, and with namespace processing on,
     * the name compared is the local name without prefix.
     */
    public static String findAttribute(XmlPullParser parser, String name) 
    {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) 
        {
            if (parser.getAttributeName(i).equals(name)) 
                return parser.getAttributeValue(i);
        }
        return null;
    }
    
    /**
     * Falls back only when the attribute is missing; a present value that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public static float getFloatAttribute(XmlPullParser parser, String attrName, float defaultValue) 
    {
        String str = XmlUtils.findAttribute(parser, attrName);
        if (str == null) 
            return defaultValue;
        else 
            return Float.parseFloat(str);
    }
    
    public static float getFloatAttributeOrDefault(XmlPullParser parser, String attrName, float defaultValue, String notThis, float equalToThis) 
    {
        String str = findAttribute(parser, attrName);
        // The arguments are passed on in a different order: equalToThis comes before notThis.
        return TextUtils.parseFloatOr(str, defaultValue, equalToThis, notThis);
    }
    
    /**
     * Adds non-excluded attributes into prev in place, creating a table sized to the attribute
     * count only when the first kept attribute appears and prev is null. A tag with no attributes
     * returns null even if prev held entries; when every attribute is excluded, prev is returned
     * as given.
     */
    public static Hashtable collectAttributesExcluding(XmlPullParser parser, Hashtable prev, String[] except) 
    {
        Hashtable updated = prev;
        int count = parser.getAttributeCount();
        if (count == 0) 
            return null;
        else 
        {
            for (int i = 0; i < count; i++) 
            {
                String name = parser.getAttributeName(i);
                if (except == null || TextUtils.indexOfInArray(except, name) == -1) 
                {
                    if (updated == null) 
                        updated = new Hashtable(count);
                    updated.put(name, parser.getAttributeValue(i));
                }
            }
            return updated;
        }
    }
    
    /**
     * Meant for the element written by writeFloatArrayTag. Starting on its START_TAG, one next()
     * moves to the text, which is trimmed and split on separator; the parser is left on that text,
     * not on the end tag.
     */
    public static float[] readFloatArray(XmlPullParser parser, char separator) throws java.io.IOException, XmlPullParserException 
    {
        parser.next();
        return ArrayTypes.parseFloats(parser.getText().trim(), 0, separator);
    }
    
    public static void writeFloatPairAttribute(XmlSerializer serializer, String idSpace, String attrName, float a, String checkFor, float b) throws IOException 
    {
        // Passes a, b and checkFor on in that order to TextUtils.floatToStringUnless.
        serializer.attribute(idSpace, attrName, TextUtils.floatToStringUnless(a, b, checkFor));
    }
    
    public static void skipUntilEventType(XmlPullParser parser, int eventType) throws IOException, XmlPullParserException 
    {
        while (parser.getEventType() != eventType) 
            parser.next();
    }
    
    /**
     * Stops without moving if the current event already matches. eventType should be START_TAG or
     * END_TAG so that getName gives a tag name. Reaching END_DOCUMENT first throws an
     * XmlPullParserException naming the tag.
     */
    public static void skipUntilTag(XmlPullParser parser, int eventType, String tag) throws IOException, XmlPullParserException 
    {
        while (true) 
        {
            if (parser.getEventType() != eventType || !parser.getName().equals(tag)) 
            {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) 
                    throw new XmlPullParserException("Tag not found: " + tag, parser, null);
                parser.next();
            }
            else
                break;
        }
    }
    /**
     * Stays null if XmlPullParserFactory.newInstance fails, since the static block swallows that
     * exception; newPullParser and newSerializer then read a null field.
     */
    private static XmlPullParserFactory parserFactory;
    
    static
    {
        try 
        {
            XmlUtils.parserFactory = XmlPullParserFactory.newInstance();
            // Affects only the parsers this factory creates, which then report local names and
            // namespace URIs separately.
            XmlUtils.parserFactory.setNamespaceAware(true);
        }
        catch (XmlPullParserException ignored) { }
    }
}
