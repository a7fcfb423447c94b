/*
 * Holds a level's root element: string attributes in a PropertyBag, optional extra elements, and
 * the list of top-level scene entities. load starts readObjectWith on this object, and
 * parseElement passes each tag to createElement. The root tag reads its attributes and, on a full
 * load, the extra elements and the "sentity" children; each "sentity" tag becomes a SceneEntity.
 * finishLoad then sets the "types" attribute, re-read from the file on a header-only load or built
 * by createTypes otherwise. serialize writes everything back, and the typed getters and setters
 * convert between the stored strings and ints.
 */
package app.level2;

import ads.collections.CodeFormatter;
import ads.collections.IntPairSet;
import ads.collections.IntTripleSet;
import ads.util.ObjectBlockList;

import app.scene5.SceneLayerBase;

import java.io.IOException;

import log.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import app.property.PropertyBag;

import app.resid.NamedLookup;

import scene.SceneEntities;
import scene.SceneEntity;

import strutil.TextUtils;

import xmldata.XmlElement;

import xml.util.XmlUtils;

/**
 * Root XML element of a level file. Attributes are kept as strings in a PropertyBag. Scene
 * entities are read as "sentity" children. Subclasses supply createTypes and may add custom
 * attributes, extra elements and entity reading.
 */
public abstract class LevelDataXml extends XmlElement {
    // Default attribute values shared by all levels, loaded once from the context's resources
    private static PropertyBag defaultAttributes;
    /**
     * Static scratch buffers shared by every instance; readTypeList clears TYPE_BUFFER on each
     * call and hands callers a copy, not the buffer.
     */
    protected static final IntPairSet TYPE_BUFFER = new IntPairSet(32, 64);
    protected static final IntTripleSet TYPE_TABLE_BUFFER = new IntTripleSet(32, 64);
    private String namespace;
    private ObjectBlockList extraElements;
    private final PropertyBag attributes = new PropertyBag(8);
    /**
     * Keys that copyPropertiesTo copies; addRequiredKeys appends to this array.
     */
    private String[] attributeKeys = {"version", "gameWorldSubType", "scoreGrades", "exitLevelIDs", "types"};
    private final SceneLayerBase context;
    private final boolean headerOnly;
    /**
     * 0 when the context's detail level is 0, otherwise 2; handed to each SceneEntity, which drops
     * children whose priority is below it.
     */
    private final int detailLevel;
    /**
     * Filled by the constructor argument, or replaced by a new list on each full load.
     */
    private ObjectBlockList entities;

    public LevelDataXml(SceneLayerBase context, boolean headerOnly, ObjectBlockList extraElements, ObjectBlockList entities,
            PropertyBag attributes) {
        this.context = context;
        this.headerOnly = headerOnly;
        detailLevel = context.getDetailLevel() == 0 ? 0 : 2;
        // The defaults are copied from the first instance's context only; later instances with
        // another context keep that first copy.
        if (defaultAttributes == null) {
            PropertyBag defaults = context.getAttributes();
            (defaultAttributes = new PropertyBag(defaults.size())).copyFrom(defaults);
        }
        if (attributes != null) {
            // Entries are copied into this object's own map, so later changes to the caller's map
            // do not reach it. Attributes are XML text, so values are copied as strings.
            this.attributes.copyAsStrings(attributes);
        }
        if (extraElements != null) {
            setExtraElements(extraElements);
        }
        this.entities = entities;
    }

    protected final String getNamespace() {
        return namespace;
    }

    /**
     * Integer.parseInt throws NumberFormatException on text such as "A"; subclasses can override
     * both this and formatGrade to use another notation.
     */
    protected int parseGrade(String value) {
        return Integer.parseInt(value);
    }

    public final int[] getScoreGrades() {
        String value = getAttributes().getString("scoreGrades");
        if (value != null) {
            String[] parts = TextUtils.split(value, ',', true);
            // A null result from the split gives null, the same as a missing attribute.
            if (parts != null) {
                return parseGrades(parts);
            }
        }
        return null;
    }

    /**
     * Parses each part in order, e.g. {"10", "20"} becomes {10, 20}.
     */
    protected final int[] parseGrades(String[] values) {
        int length = values.length;
        int[] grades = new int[length];
        for (int i = 0; i < length; i++) {
            grades[i] = parseGrade(values[i]);
        }
        return grades;
    }

    protected String formatGrade(int[] grades, int index) {
        return Integer.toString(grades[index]);
    }

    protected final String[] formatGrades(int[] grades) {
        String[] values = new String[grades.length];
        for (int i = 0; i < grades.length; i++) {
            values[i] = formatGrade(grades, i);
        }
        return values;
    }

    protected String getRootTag() {
        return "level";
    }

    protected final CodeFormatter getGameRules() {
        return context.getFrameConfig();
    }

    public final IntPairSet getTypes() {
        return readTypeList("types", TYPE_BUFFER);
    }

    protected IntPairSet readTypes(String key, IntPairSet types) {
        String value = getProperty(key);
        if (value != null) {
            // The comma-separated text is parsed with the game rules, which map stored names to
            // int codes.
            types.parseInto(value, ',', getGameRules());
        }
        return types;
    }

    // Fills the shared buffer and returns a sorted copy, or null when no types are stored
    protected final IntPairSet readTypeList(String key, IntPairSet buffer) {
        // The buffer is shared, so it is cleared first; otherwise pairs from the previous call
        // would be mixed in.
        buffer.clear();
        readTypes(key, buffer);
        if (buffer.size() == 0) {
            return null;
        }
        // A sorted copy is returned, so the next call that refills the shared buffer does not
        // change what the caller holds.
        IntPairSet copy = (IntPairSet) buffer.copy();
        copy.sort();
        return copy;
    }

    public void load(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Event type 2 is XmlPullParser.START_TAG. A wrong position is only logged, and reading
        // goes on.
        if (parser.getEventType() != 2 || !parser.getName().equals(tag)) {
            Log.logMessage("LevelDataXml", "<init>", "Parsing must start from the the " + tag + " start tag!");
        }
        // Passes 2 for header-only reads and 0 otherwise.
        readObjectWith(parser, this, tag, headerOnly ? 2 : 0, null);
    }

    public final boolean isFullLoad() {
        return !headerOnly;
    }

    protected boolean readEntity(XmlPullParser parser, String tag, String name)
            throws IOException, XmlPullParserException {
        Object element = readObject(parser, this, tag);
        if (element != null) {
            // The entities list must already exist, either from the constructor or from a full
            // load in createElement.
            entities.add(element);
            return true;
        }
        return false;
    }

    // Returns true when the subclass has read the entities itself
    protected boolean readCustomEntities(XmlPullParser parser) throws IOException, XmlPullParserException {
        return false;
    }

    protected void onHeaderParsed(XmlPullParser parser, boolean headerOnly) {}

    /**
     * Returns null for the root tag, whose content is stored on this object instead, and for any
     * tag other than "sentity".
     */
    protected Object createElement(XmlPullParser parser, String tag, Object owner)
            throws IOException, XmlPullParserException {
        boolean equals = tag.equals(getRootTag());
        SceneEntity entity = null;
        if (equals) {
            // The hook runs before readAttributes, so a subclass sees the parser still on the root
            // start tag.
            onHeaderParsed(parser, headerOnly);
            readAttributes(parser, null);
            if (!headerOnly) {
                // Moves past the root start tag, so extra elements are read first and the entity
                // children after them.
                parser.next();
                ObjectBlockList extras = new ObjectBlockList(16);
                readExtraElements(parser, extras);
                // An empty extras list is stored as null, so serialize writes no extra elements.
                setExtraElements(extras.size() == 0 ? null : extras);
                // A new list replaces any entities given to the constructor.
                entities = new ObjectBlockList(8);
                if (!readCustomEntities(parser)) {
                    // Runs only when readCustomEntities returns false; each element returned here
                    // is cast to SceneEntity, as built by the "sentity" branch below.
                    Object[] elements = readArray(parser, this, "sentity");
                    if (elements != null) {
                        for (int i = 0; i < elements.length; i++) {
                            SceneEntity child = (SceneEntity) elements[i];
                            entities.add(child);
                        }
                    }
                }
            }
        } else if (tag.equals("sentity")) {
            entity = new SceneEntity(parser, getGameRules(), this.detailLevel);
        }
        return entity;
    }

    protected void readExtraElements(XmlPullParser parser, ObjectBlockList extras) {}

    /**
     * Writes straight into the attribute map; excluded may be null, as createElement passes.
     */
    protected void readAttributes(XmlPullParser parser, String[] excluded) {
        XmlUtils.collectAttributesExcluding(parser, attributes.getValues(), excluded);
    }

    protected void writeAttributes(XmlSerializer serializer) throws IOException {
        XmlUtils.writeAttributesExcluding(serializer, namespace, this.attributes.getValues(), defaultAttributes.getValues());
    }

    protected void writeExtra(XmlSerializer serializer, String namespace) throws IOException {}

    /**
     * A null value removes the key, so that attribute is dropped from the next serialize.
     */
    public final void putProperty(String key, String value) {
        if (value != null) {
            attributes.put(key, value);
        } else {
            attributes.remove(key);
        }
    }

    protected void setExtraElements(ObjectBlockList extraElements) {
        this.extraElements = extraElements;
    }

    public final void setExitLevelIDs(int[] ids) {
        // For example {3, 7} is stored as "3,7"; null removes the attribute.
        String value = ids == null ? null : TextUtils.joinInts(ids, ",");
        putProperty("exitLevelIDs", value);
    }

    public final void setGameWorldSubType(int subType) {
        // Stores the subtype's name under code 2001, the same code that getGameWorldSubType parses
        // with.
        putProperty("gameWorldSubType", getGameRules().nameOfValue(2001, subType));
    }

    public final void setScoreGrades(int[] grades) {
        // grades must be non-null, since formatGrades reads its length; e.g. {100, 200} is stored
        // as "100,200".
        String value = TextUtils.joinWithChar(formatGrades(grades), ',');
        putProperty("scoreGrades", value);
    }

    public final void setTypes(IntPairSet types) {
        writeTypeList("types", types);
    }

    protected void writeTypeList(String key, IntPairSet types) {
        // A null or empty set removes the attribute instead of writing an empty string.
        putProperty(key, types != null && types.getBlockCount() > 0 ? types.format(',', getGameRules()) : null);
    }

    protected void finishLoad() {
        // onLoaded runs first so a subclass can prepare its state before createTypes.
        onLoaded();
        // Header-only: the stored types are re-read and written back sorted, or removed when none
        // were stored. Full load: createTypes computes them from the entities.
        setTypes(headerOnly ? getTypes() : createTypes());
    }

    @Override
    public void destroy() {}

    protected void onLoaded() {}

    @Override
    protected Object parseElement(XmlPullParser parser, String tag, Object owner)
            throws IOException, XmlPullParserException {
        return createElement(parser, tag, owner);
    }

    protected abstract IntPairSet createTypes();

    @Override
    public final void serialize(XmlSerializer serializer) throws IOException {
        String namespace = getNamespace();
        String rootTag = getRootTag();
        // The version from getVersion and the subclass attributes go into the stored attributes
        // (which hold them after a load), so each is written once; then extra elements, entities.
        serializer.startTag(namespace, rootTag);
        // XmlSerializer accepts attributes only right after startTag, so every attribute is
        // written before the extra elements and entities.
        putProperty("version", getVersion());
        writeExtra(serializer, namespace);
        writeAttributes(serializer);
        ObjectBlockList extras = this.extraElements;
        if (extras != null) {
            XmlElement.serializeAll(serializer, extras);
        }
        ObjectBlockList entityList = entities;
        if (entityList != null) {
            XmlElement.serializeAll(serializer, entityList);
        }
        serializer.endTag(namespace, rootTag);
    }

    protected void addRequiredKeys(String[] keys) {
        // The added keys extend the set that copyPropertiesTo copies.
        attributeKeys = TextUtils.concatArrays(attributeKeys, keys);
    }

    protected final IntPairSet buildTypes(ObjectBlockList entityList, CodeFormatter registry) {
        // Allows 8 pairs per entity, e.g. 5 entities give a capacity of 40.
        int capacity = entityList.size() * 8;
        return buildTypes(entityList, registry, new IntPairSet(capacity, capacity));
    }

    protected IntPairSet buildTypes(ObjectBlockList entityList, CodeFormatter registry, IntPairSet types) {
        int size = entityList.size();
        for (int i = 0; i < size; i++) {
            // Each entity adds its whole subtree's (type, subType) pairs through fillType;
            // subclasses can override fillType to add others.
            fillType((SceneEntity) entityList.get(i), registry, types);
        }
        return types;
    }

    protected void fillType(SceneEntity entity, CodeFormatter registry, IntPairSet types) {
        SceneEntities.collectTypes(entity, types);
    }

    public final String getProperty(String key) {
        return attributes.getString(key);
    }

    protected String getVersion() {
        return "1.0";
    }

    protected final PropertyBag getAttributes() {
        return attributes;
    }

    public final void copyPropertiesTo(PropertyBag target) {
        String[] keys = attributeKeys;
        for (int i = 0; i < keys.length; i++) {
            // Keys absent from this object are skipped.
            target.copyIfPresent(attributes, keys[i]);
        }
    }

    public final SceneEntity findEntity(String id) {
        ObjectBlockList entityList = entities;
        if (entityList == null) {
            return null;
        }
        // SceneEntity names are their stringID, so id is matched against those in this list.
        return (SceneEntity) NamedLookup.findNamed(entityList, id, 0);
    }

    protected final ObjectBlockList getEntities() {
        return entities;
    }

    public final int[] getExitLevelIDs() {
        String value = getAttributes().getString("exitLevelIDs");
        // For example "3,7" gives {3, 7}; a missing attribute gives null.
        return value != null ? TextUtils.parseIntArray(value, ',') : null;
    }

    protected final SceneLayerBase getContext() {
        return context;
    }

    public final int getGameWorldSubType() {
        String value = getAttributes().getString("gameWorldSubType");
        if (value == null) {
            // A missing attribute gives subtype 0.
            return 0;
        }
        // Parses with code 2001, the reverse of setGameWorldSubType.
        return getGameRules().parseValue(2001, getAttributes().getStringOr("gameWorldSubType", value));
    }
}
