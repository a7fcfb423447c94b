/*
 * Represents one node of the scene tree, read from and written to a "sentity" XML element. The
 * parsing constructor reads the type, subType and stringID attributes, keeps every other attribute
 * as a string property, then reads optional transform, boundingBox and children elements through
 * parseElement. Type and subtype names become int codes through the registry and are exposed as
 * first and second of a Pair. serialize writes the stored names rather than the codes, so setType
 * and setSubType do not change the output. Each child links to its parent, which SceneEntityCursor
 * uses to move upward.
 */
package scene;

import ads.collections.CodeFormatter;
import ads.collections.Pair;
import ads.util.AbstractBlockList;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;

import app.geom3d.BoundingBox;
import app.property.PropertyWriter;
import app.resid.Named;

import app.scene5.PropertyNames;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;


import shape.ShapeHolder;

import xmldata.XmlElement;

import xml.util.XmlUtils;

public class SceneEntity extends XmlElement implements Pair, Named, ShapeHolder, PropertyWriter {
    /**
     * These three attributes become fields and are kept out of the property table.
     */
    private static final String[] NON_PROPERTY_ATTRIBUTES = {"type", "subType", "stringID"};
    private static final String NAMESPACE = null;
    private SceneEntity parent;
    protected ObjectBlockList children;
    private final CodeFormatter typeRegistry;
    private final int detailLevel;
    public final String typeName;
    public final String subTypeName;
    private int type;
    private int subType;
    public final String stringId;
    /**
     * Null for entities built in memory until putProperty first creates the table.
     */
    public Hashtable properties;
    public final Transform transform;
    public final BoundingBox boundingBox;

    public SceneEntity(XmlPullParser parser, CodeFormatter typeRegistry, int detailLevel)
            throws IOException, XmlPullParserException {
        this.typeRegistry = typeRegistry;
        this.detailLevel = detailLevel;
        typeName = XmlUtils.findAttribute(parser, "type");
        subTypeName = XmlUtils.findAttribute(parser, "subType");
        // The type code is resolved from its name first, then the subtype name is parsed within
        // that type.
        subType = typeRegistry.parseValue(type = typeRegistry.codeOf(typeName), subTypeName);
        stringId = XmlUtils.findAttribute(parser, "stringID");
        properties = XmlUtils.collectAttributesExcluding(parser, null, NON_PROPERTY_ATTRIBUTES);
        // Moves past the sentity start tag, so the child elements can be read.
        parser.next();
        transform = (Transform) readObject(parser, this, "transform");
        boundingBox = (BoundingBox) readObject(parser, this, "boundingBox");
        SceneEntity[] childArray = (SceneEntity[]) readObject(parser, this, "children");
        if (childArray != null) {
            addChildren(childArray);
        }
    }

    public SceneEntity(CodeFormatter typeRegistry, int type, int subType, String stringId, Transform transform,
            BoundingBox boundingBox) {
        this.typeRegistry = typeRegistry;
        // Entities built in memory use detail level 2, the level LevelDataXml uses for any nonzero
        // context detail.
        detailLevel = 2;
        setType(type);
        setSubType(subType);
        typeName = typeRegistry.nameOf(type);
        subTypeName = typeRegistry.nameOfValue(type, subType);
        this.stringId = stringId;
        this.transform = transform;
        this.boundingBox = BoundingBox.copyOf(boundingBox);
    }

    private void setParent(SceneEntity parent) {
        this.parent = parent;
    }

    // Only stores "editable" when it is false or already present
    public void setEditable(boolean editable) {
        // setEditable(true) on an entity without the property leaves it absent, which isEditable
        // already reads as true; false is stored in either case.
        if (!editable || getStringProperty("editable") != null) {
            putProperty("editable", PropertyNames.boolToString(editable));
        }
    }

    public void setShapeId(String shapeId) {
        putProperty("shapeID", shapeId);
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public final String getShapeId() {
        return getStringProperty("shapeID");
    }

    @Override
    protected Object parseElement(XmlPullParser parser, String tag, Object owner)
            throws IOException, XmlPullParserException {
        Object element;
        if (tag.equals("transform")) {
            // Moves past the transform start tag; the Transform constructor then calls next again
            // before reading its parts.
            parser.next();
            element = new Transform(parser);
        } else if (tag.equals("boundingBox")) {
            BoundingBox box = new BoundingBox();
            element = box;
            box.minX = readSize(parser, "minX", 0.0F);
            box.minY = readSize(parser, "minY", 0.0F);
            box.minZ = readSize(parser, "minZ", 0.0F);
            box.maxX = readSize(parser, "maxX", 0.0F);
            box.maxY = readSize(parser, "maxY", 0.0F);
            // maxZ defaults to 0.1 where the other bounds default to 0.
            box.maxZ = readSize(parser, "maxZ", 0.1F);
        } else {
            if (tag.equals("children")) {
                parser.next();
                Object[] elements = readArray(parser, this, "sentity");
                if (elements != null) {
                    // Returns a typed SceneEntity array for the constructor to cast; with no
                    // elements, control falls through to the null result below.
                    return ArrayOps.copyObjectsInto(elements, new SceneEntity[elements.length]);
                }
            } else if (tag.equals("sentity")) {
                SceneEntity child = new SceneEntity(parser, typeRegistry, detailLevel);
                element = child;
                // An entity without a priority, or with a non-string one, is kept.
                Object property = child.getProperty("priority");
                if (!(property instanceof String)) {
                    return element;
                }
                // Entities whose priority is below the detail level are skipped
                int priority = Integer.parseInt((String) property);
                if (priority == -1 || priority >= detailLevel) {
                    return element;
                }
            }
            // Unknown tags, and children elements with no entities, give null.
            element = null;
        }
        return element;
    }

    @Override
    public final Object getProperty(String key) {
        return getStringProperty(key);
    }

    @Override
    public void serialize(XmlSerializer serializer) throws IOException {
        String namespace = NAMESPACE;
        serializer.startTag(namespace, "sentity");
        serializer.attribute(namespace, "type", typeName);
        String subTypeName = this.subTypeName;
        if (subTypeName != null) {
            serializer.attribute(namespace, "subType", subTypeName);
        }
        String stringId = this.stringId;
        if (stringId != null) {
            serializer.attribute(namespace, "stringID", stringId);
        }
        Hashtable properties = this.properties;
        if (properties != null) {
            // Properties go out as attributes before the transform, box and children elements,
            // since XmlSerializer takes attributes only right after startTag.
            XmlUtils.writeAttributes(serializer, namespace, properties);
        }
        Transform transform = this.transform;
        if (transform != null) {
            transform.serialize(serializer);
        }
        if (boundingBox != null) {
            serializer.startTag(namespace, "boundingBox");
            writeSize(serializer, "minX", boundingBox.minX);
            writeSize(serializer, "minY", boundingBox.minY);
            writeSize(serializer, "minZ", boundingBox.minZ);
            writeSize(serializer, "maxX", boundingBox.maxX);
            writeSize(serializer, "maxY", boundingBox.maxY);
            writeSize(serializer, "maxZ", boundingBox.maxZ);
            serializer.endTag(namespace, "boundingBox");
        }
        if (children != null) {
            serializer.startTag(namespace, "children");
            XmlElement.serializeAll(serializer, children);
            serializer.endTag(namespace, "children");
        }
        serializer.endTag(namespace, "sentity");
    }

    public void addChild(SceneEntity child) {
        child.setParent(this);
        // The list is created on the first child added, so entities without children keep it null.
        if (children == null) {
            children = new ObjectBlockList(16, 32);
        }
        children.add(child);
    }

    public void addChildren(SceneEntity[] childArray) {
        for (int i = 0; i < childArray.length; i++) {
            addChild(childArray[i]);
        }
    }

    public final String getStringProperty(String key) {
        Hashtable properties = this.properties;
        if (properties == null) {
            return null;
        }
        return (String) properties.get(key);
    }

    @Override
    public final int first() {
        return type;
    }

    protected final float readSize(XmlPullParser parser, String name, float defaultValue) {
        return XmlUtils.getFloatAttributeOrDefault(parser, name, defaultValue, "SIZE_ANY", Float.MAX_VALUE);
    }

    public final BoundingBox getBoundingBox() {
        return boundingBox;
    }

    @Override
    public final String getName() {
        return stringId;
    }

    public final SceneEntity getChild(int index) {
        AbstractBlockList list = children;
        // An index at or beyond the child count gives null instead of throwing.
        if (list != null && index < list.size()) {
            return (SceneEntity) children.get(index);
        }
        return null;
    }

    @Override
    public final void setProperty(String key, Object value) {
        // The value is cast to String, so any other type throws ClassCastException.
        putProperty(key, (String) value);
    }

    public final boolean isEditable() {
        String value = getStringProperty("editable");
        if (value == null) {
            return true;
        }
        // Only the exact text "FALSE" marks the entity as not editable; e.g. "false" or "0" count
        // as editable.
        return !"FALSE".equals(value);
    }

    public final int getChildCount() {
        AbstractBlockList list = children;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public final SceneEntity getParent() {
        return parent;
    }

    public final Transform getTransform() {
        return transform;
    }

    @Override
    public final int second() {
        return subType;
    }

    public void removeChild(int index) {
        ((SceneEntity) children.removeAt(index)).setParent(null);
    }

    public void putProperty(String key, String value) {
        if (properties == null) {
            properties = new Hashtable<>();
        }
        properties.put(key, value);
    }

    protected final void writeSize(XmlSerializer serializer, String name, float value) throws IOException {
        XmlUtils.writeFloatPairAttribute(serializer, NAMESPACE, name, value, "SIZE_ANY", Float.MAX_VALUE);
    }
}
