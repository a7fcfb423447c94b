/*
 * Stores a scene transform as optional translation, scaling and angle-axis rotation arrays, each
 * null when absent. It is built either from an app.transform.Transform by its flag bits or from a
 * "transform" XML element, and it is written back by serialize and applied to a target by applyTo.
 * Only the parts present are written or applied.
 */
package scene;

import java.io.IOException;

import app.math.MathUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import xmldata.XmlElement;

import xml.util.XmlUtils;

public class Transform extends XmlElement {
    private static final String NAMESPACE = null;
    public final float[] translation;
    private float[] scaling;
    private float[] rotation;

    public Transform(app.transform.Transform source) {
        int flags = source.getFlags();
        // Bit 1 selects translation, bit 2 scaling and bit 4 rotation; e.g. flags 5 keep
        // translation and rotation but leave scaling null.
        if ((flags & 1) != 0) {
            source.getTranslationArray(translation = new float[3]);
        } else {
            translation = null;
        }
        if ((flags & 2) != 0) {
            source.getScaleArray(scaling = new float[3]);
        } else {
            scaling = null;
        }
        if ((flags & 4) != 0) {
            source.getRowVector4(rotation = new float[4]);
            // A rotation is kept only when its angle is not zero; the early return skips the null
            // assignment below.
            if (!MathUtil.hasZeroAngle(rotation)) {
                return;
            }
        }
        // Reached when bit 4 is clear or the angle is zero, so a zero rotation is neither stored
        // nor written.
        rotation = null;
    }

    public Transform(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.next();
        translation = (float[]) readObject(parser, this, "translation");
        scaling = (float[]) readObject(parser, this, "scaling");
        rotation = (float[]) readObject(parser, this, "rotation_angleaxis");
    }

    public static Transform from(app.transform.Transform source) {
        // A null or identity source gives null, so no transform is kept for it.
        if (source != null && !source.isIdentity()) {
            return new Transform(source);
        }
        return null;
    }

    @Override
    protected Object parseElement(XmlPullParser parser, String tag, Object owner)
            throws IOException, XmlPullParserException {
        // Each of the three part tags is read as comma-separated floats; any other tag gives null.
        return !tag.equals("translation") && !tag.equals("scaling") && !tag.equals("rotation_angleaxis") ? null
                : XmlUtils.readFloatArray(parser, ',');
    }

    @Override
    public void serialize(XmlSerializer serializer) throws IOException {
        String namespace = NAMESPACE;
        serializer.startTag(namespace, "transform");
        float[] translation = this.translation;
        if (translation != null) {
            XmlUtils.writeFloatArrayTag(serializer, namespace, "translation", translation, ',');
        }
        float[] scaling = this.scaling;
        if (scaling != null) {
            XmlUtils.writeFloatArrayTag(serializer, namespace, "scaling", scaling, ',');
        }
        float[] rotation = this.rotation;
        if (rotation != null) {
            XmlUtils.writeFloatArrayTag(serializer, namespace, "rotation_angleaxis", rotation, ',');
        }
        serializer.endTag(namespace, "transform");
    }

    public void applyTo(app.transform.Transform target) {
        // The target is reset first, so none of its earlier state carries over into the result.
        target.reset();
        float[] scaling = this.scaling;
        if (scaling != null) {
            // Scaling is applied first, then rotation, then translation; changing this order can
            // change the resulting transform.
            target.scaleBy(1, scaling[0], scaling[1], scaling[2]);
        }
        float[] rotation = this.rotation;
        if (rotation != null) {
            target.setRotation(1, rotation[0], rotation[1], rotation[2], rotation[3]);
        }
        float[] translation = this.translation;
        if (translation != null) {
            target.translateBy(1, translation[0], translation[1], translation[2]);
        }
    }
}
