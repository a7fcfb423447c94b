/*
 * Named sprite with an origin, rotation, scale, layer, tag and label on top of its BitFlags. New
 * sprites start at scale 1 on layer 0 with no tag or label, and the copy constructor copies every
 * field. copyWithName and copyUntagged go through copy(), so a subclass that overrides copy keeps
 * its own type.
 */
package ads.request;

import ads.render.BitFlags;
import ads.sort.Copyable;
import app.math.MathUtil;
import app.resid.Named;

public class Sprite extends BitFlags implements Named, Copyable {

    public String name;
    private String tag;
    public String label;

    public float originX;
    public float originY;
    public float originZ;
    public float rotation;
    public float scale;
    public int layer;

    public Sprite(Sprite other) {
        super(other);
        this.name = other.name;
        this.tag = other.tag;
        this.label = other.label;
        this.originX = other.originX;
        this.originY = other.originY;
        this.originZ = other.originZ;
        this.rotation = other.rotation;
        this.scale = other.scale;
        this.layer = other.layer;
    }

    public Sprite(String name, float originX, float originY, float originZ, float rotation) {
        this.name = name;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.rotation = rotation;
        this.scale = 1.0F;
        this.layer = 0;
    }

    /**
     * Blends the origin and the rotation toward other by t with MathUtil.lerp; scale, layer and
     * names stay as they are. Equal rotations are left untouched.
     */
    public void interpolate(Sprite other, float t) {
        this.originX = MathUtil.lerp(this.originX, other.originX, t);
        this.originY = MathUtil.lerp(this.originY, other.originY, t);
        this.originZ = MathUtil.lerp(this.originZ, other.originZ, t);
        if(this.rotation != other.rotation) {
            this.rotation = MathUtil.lerp(this.rotation, other.rotation, t);
        }
    }

    public Sprite copyWithName(String name) {
        Sprite copy = (Sprite) this.copy();
        copy.setName(name);
        return copy;
    }

    /**
     * Besides renaming, clears the tag and the label, on the copy only.
     */
    public Sprite copyUntagged(String name) {
        Sprite copy = copyWithName(name);
        copy.setTag(null);
        copy.label = null;
        return copy;
    }

    public final String getTag() {
        return this.tag;
    }

    /**
     * Sets the tag to the current name; later renames do not update it.
     */
    public final void syncTagWithName() {
        this.setTag(this.name);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public Object copy() {
        return new Sprite(this);
    }
}
