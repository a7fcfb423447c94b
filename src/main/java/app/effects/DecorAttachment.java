package app.effects;

import ads.request.ShapedNode;
import app.geom3d.BoundingBox2;
import app.scene5.SpriteDrawProps;
import app.transform.Transform;
import tile.Tile;

/**
 * Attaches a decor tile and its sprite group to a node.
 */
public class DecorAttachment extends ShapedNode {

    public int layer = -1;
    public float depth = Float.NEGATIVE_INFINITY;
    public String name;
    private SpriteGroup decorDef;
    public int index;
    /** Starting flags of a sprite built straight from this attachment. */
    public int flags;
    /** Extra creation data; the projectile factory keeps the subtype here. */
    public Object payload;

    public DecorAttachment() {
        // Starts with no tile and no box.
        this(null, null);
    }

    /**
     * Constructor
     *
     * @param decor
     * @param a_box
     */
    public DecorAttachment(DecorTile decor, BoundingBox2 a_box) {
        // Leaves the name and axis transform null.
        this(decor, null, a_box, null);
    }

    /**
     * Constructor
     *
     * @param entry
     * @param resId
     * @param box
     * @param a_axis1
     */
    public DecorAttachment(DecorTile entry, String resId,
            BoundingBox2 box,
            Transform a_axis1) {
        super(entry, a_axis1, SpriteDrawProps.copyShape(box));
        name = resId;
    }

    public DecorAttachment(DecorAttachment offset) {
        super(offset);
        // The copy shares the same sprite group object.
        decorDef = offset.decorDef;
        name = offset.name;
        layer = offset.layer;
        depth = offset.depth;
        index = offset.index;
        flags = offset.flags;
        payload = offset.payload;
    }

    /**
     * Sets the tile and takes its sprite group as the decor definition.
     *
     * @param a_
     */
    @Override
    public void setShape(Tile a_) {
        super.setShape(a_);
        // Keeps the decor definition in step with the tile; a null tile clears it. The tile must
        // be a DecorTile.
        setDecorDef(a_ == null
                ? null
                : ((DecorTile) a_).getDecorData());
    }

    public final SpriteGroup getDecorDef() {
        return decorDef;
    }

    public final DecorTile getDecorBase() {
        // The shape must be a DecorTile or null.
        return (DecorTile) getShape2();
    }

    public void setDecorDef(SpriteGroup a_) {
        decorDef = a_;
    }

    @Override
    public Object copy() {
        return new DecorAttachment(this);
    }
}
