/*
 * Base for objects filled from XML attributes. readAttributes passes each attribute to
 * applyAttribute, which handles fixed names (label, ID forms, type, subType, comment, version) and
 * otherwise finds the name in attributeInfos and stores comma-separated flags parsed against that
 * definition through setAt. readList drives a pull parser over a run of item tags, creating each
 * object from a supplier, reading its attributes and appending it with its list position as index.
 * Subclasses call ensureSize before setAttributeInfo and override parseType and parseSubType when
 * those attributes apply.
 */
package xmldata;

import ads.render.FlagUtils;

import app.resid.NamedLookup;
import app.resid.ResourceIds;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.sort.ValueSupplier;

import ads.util.ObjectBlockList;

public class XmlDataObject extends ads.view.Element {
    private ads.render.FlagDefinition[] attributeInfos;
    private String comment;
    private int index;
    private String version;

    public XmlDataObject() {
        super(0);
    }

    /**
     * Flag bits: 1 computes the name hash after reading, 8 calls onAdded, 2 steps one tag forward
     * after reading an item, and 4 skips events until a start tag when no list tag is given.
     */
    public static ObjectBlockList readList(XmlPullParser parser, ValueSupplier creator, String listTag, String itemTag, Object userData, int targetCapacity, int flags) throws IOException, XmlPullParserException {
        ObjectBlockList list = new ObjectBlockList(targetCapacity, targetCapacity);
        boolean initHash = FlagUtils.containsAny(flags, 1);
        boolean initAdded = FlagUtils.containsAny(flags, 8);
        boolean hasSingleChildren = FlagUtils.containsAny(flags, 2);
        // With a list tag, the next tag must be that start tag; the item loop then begins after
        // it.
        if (listTag != null) {
            parser.nextTag();
            parser.require(2, (String) null, listTag);
        } else if (FlagUtils.containsAny(flags, 4)) {
            while (parser.nextTag() != 2) {
            }
        }
        // Runs until an END_TAG (event 3), normally the list's closing tag; every other stop must
        // be a START_TAG (event 2) named itemTag or require throws.
        while (parser.nextTag() != 3) {
            parser.require(2, (String) null, itemTag);
            XmlDataObject item = (XmlDataObject) creator.get();
            item.readAttributes(parser, userData);
            if (initHash) {
                item.updateNameHash();
            }
            if (initAdded) {
                item.onAdded(list);
            }
            // Set before add, so the index equals the item's position: the first item gets 0, the
            // second 1.
            item.setIndex(list.size());
            list.add(item);
            if (hasSingleChildren) {
                parser.nextTag();
            }
            // The parser must now be on the item's end tag; with flag 2 one nextTag gets there
            // from an item without child elements.
            parser.require(3, (String) null, itemTag);
        }
        return list;
    }

    /**
     * Gives -1 when no attribute table exists yet or the name is absent, which makes
     * applyAttribute report the attribute as unknown.
     */
    private int findAttributeIndex(String name) {
        if (this.attributeInfos == null) {
            return -1;
        }
        return NamedLookup.indexOfNamedInArray(this.attributeInfos, name, 0);
    }

    /**
     * Only the prefix length is used: text item12 with prefix item gives 12; a non-integer
     * remainder throws NumberFormatException.
     */
    public static int parseTrailingInt(String text, String prefix) {
        return Integer.parseInt(text.substring(prefix.length()));
    }

    /**
     * Scans back past trailing digits: item12 gives item, 123 gives the empty string, and empty
     * input also gives the empty string.
     */
    public static String stripTrailingDigits(String text) {
        int i = text.length() - 1;
        while (i >= 0 && Character.isDigit(text.charAt(i))) {
            i--;
        }
        if (i < 0) {
            return "";
        }
        return text.substring(0, i + 1);
    }

    @Override
    protected int initialSize() {
        return 2;
    }

    /**
     * Replaces attributeInfos with an empty array of the target length, dropping earlier entries,
     * so setAttributeInfo calls must follow it.
     */
    @Override
    public void ensureSize(int target) {
        super.ensureSize(target);
        this.attributeInfos = new ads.render.FlagDefinition[target];
    }

    /**
     * The slot must hold a definition set by setAttributeInfo; its names and values map each
     * comma-separated token to flag bits.
     */
    protected int parseAttributeValue(String text, int valueIndex) {
        ads.render.FlagDefinition attrInfo = this.attributeInfos[valueIndex];
        return FlagUtils.parseFlags(text, ',', attrInfo.getNames(), attrInfo.getValues());
    }

    public final int getIndex() {
        return this.index;
    }

    public int parseIntId(String text) {
        return ResourceIds.fromString(text);
    }

    /**
     * Throws for any input here, so a subType attribute is only accepted by subclasses that
     * override this.
     */
    public int parseSubType(String text) {
        throw new IllegalArgumentException("XmlDataObject.parseSubType(): Invalid value: " + text);
    }

    /**
     * Throws for any input here, so a type attribute is only accepted by subclasses that override
     * this.
     */
    public int parseType(String text) {
        throw new IllegalArgumentException("XmlDataObject.parseType(): Invalid value: " + text);
    }

    /**
     * Fixed names are checked before the attribute table, so a table entry cannot take over label,
     * type or the other built-ins.
     */
    protected boolean applyAttribute(String name, String value) {
        if (name.equals("label")) {
            setName(value);
        } else if (name.equals("intID")) {
            setNameHash(parseIntId(value));
        } else if (name.equals("intIDNum")) {
            // intIDNum is read as a decimal int directly, whereas intID goes through parseIntId.
            setNameHash(Integer.parseInt(value));
        } else if (name.equals("type")) {
            setFirst(parseType(value));
        } else if (name.equals("subType")) {
            setSecond(parseSubType(value));
        } else if (name.compareTo("comment") == 0) {
            this.comment = value;
        } else if (name.equals("version")) {
            this.version = value;
        } else {
            int valueIndex = findAttributeIndex(name);
            if (valueIndex == -1) {
                return false;
            }
            setAt(valueIndex, parseAttributeValue(value, valueIndex));
        }
        return true;
    }

    /**
     * Throws on the first attribute no handler accepts; attributes before it have already been
     * applied to this object.
     */
    public void readAttributes(XmlPullParser parser, Object context) throws IOException, XmlPullParserException {
        int numAttrs = parser.getAttributeCount();
        for (int i = 0; i < numAttrs; i++) {
            String name = parser.getAttributeName(i);
            if (!applyAttribute(name, parser.getAttributeValue(i))) {
                throw new IllegalArgumentException("XmlDataObject.read(): Invalid attribute in XML: " + name);
            }
        }
    }

    protected void setAttributeInfo(int index, ads.render.FlagDefinition info) {
        this.attributeInfos[index] = info;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Called by readList under flag 8 after the attributes are read but before the index is set
     * and the item joins the list; does nothing here.
     */
    public void onAdded(ObjectBlockList list) {
    }
}
