package game.launcher;

import app.effects.DecorSet;
import app.effects.ViewNode;

/**
 * Type record of the launcher worlds: WorldScene.newTile makes one for every declared type and
 * subtype. Flag word 0 holds the type flags (createAmmo adds 0x80 and 0x100 to its own), word 1
 * the collision mask; createAmmo also sets the range and the size factor of an ammo type.
 */
public class ScalableBody extends ViewNode {
    /**
     * Launch range of an ammo type; a launcher reads it as its barrel angle offset. 0 means none.
     */
    public float range;
    /**
     * Scale of the ammo body against its shape.
     */
    public float sizeFactor = 1.0f;

    public ScalableBody(int shapeGroup, int shapeState, int tileKind, int tileIndex, int tileGroup,
            int tileState) {
        super(shapeGroup, shapeState, tileKind, tileIndex, tileGroup, tileState);
        setAt(0, tileGroup);
        setAt(1, tileState);
    }

    public ScalableBody(ScalableBody source) {
        super(source.first(), source.second(), 0, source.kind, 0, 0);
        assignAt(0, source.getWordAt(0), true);
        assignAt(1, source.getWordAt(1), true);
        tileName = source.tileName;
        setShape(source.getShape());
        setOwner(source.getOwner());
        offset = source.offset;
        scale = source.scale;
        stepCount = source.stepCount;
        maxExtent = source.maxExtent;
        range = source.range;
        sizeFactor = source.sizeFactor;
    }

    public final boolean hasRange() {
        return range != 0.0f;
    }

    /**
     * Ammo types are counted per launch (flag 0x80, set by createAmmo).
     */
    public final boolean isCounter() {
        return containsAnyAt(0, 0x80);
    }

    /**
     * The path references of the type, or null when it has none.
     */
    public final Grid3D getSolidBody() {
        return (Grid3D) getOwner();
    }

    public final DecorSet getGroupShape() {
        return getOwnerView();
    }

    @Override
    public Object copy() {
        return new ScalableBody(this);
    }
}
