package app.effects;

import ads.collections.IntPairSet;
import ads.util.ObjectBlockList;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import app.transform.Matrix4;
import app.transform.Transform;

/**
 * Item definition that adds one child entity per stored entry.
 */
public class MultiSpriteLayer extends ItemDef {

    public MultiSpriteLayer(String a, float b, float n) {
        super(a, 0.0f, b, n);
    }

    /* Instance variables */

    /** Entity (type, id) pairs. */
    private IntPairSet    positions = new IntPairSet(1, 4);

    /** Entity attachments. */
    private ObjectBlockList attachments = new ObjectBlockList(1, 4);

    /* Protected methods */

    /**
     * Creates the entity for an entry from a copy of its attachment, with
     * flag 128 and the transform scaled by scale.
     *
     * @param index entry index
     * @return the new entity
     */
    private SceneNode createEntry(int index,
                    AbstractEntityFactoryScene c, BoundingBox a, float scale) {

        // Copy attachment
        DecorAttachment data1 = (DecorAttachment) ((DecorAttachment) attachments.get(index)).copy();
        // Flag 128 replaces any flags the stored attachment had.
        data1.flags = 128;

        // Scale transform
        if (data1.renderState != null) {
            // The scaled transform is built on a new Matrix4, so the transform held by the stored
            // entry is not changed here.
            Transform view = new Matrix4();
            view.applyTransform(data1.renderState);
            view.scaleBy(1, scale, scale, 1.0f);
            data1.renderState = view;
        }
        // positions and attachments are parallel lists; an entry index selects the same pair in
        // both.
        return c.resolveSpriteWith(positions.firstAt(index),
                        positions.secondAt(index), data1);
    }

    /* ItemDef methods */

    /**
     * Adds the entries' entities as children and sets the node's bounds.
     */
    @Override
    public void applyItem(AbstractEntityFactoryScene c, SceneNode node, BoundingBox bounds, float scale) {
        for (int i = 0, len = this.getCount(); i < len; i++) {
            SceneNode seg = createEntry(i, c, bounds, scale);
            // Each child gets flags 65536 and 131072 unless this item has flag 1 or flag 2
            // respectively.
            if (!containsAny(1)) {
                seg.set(65536);
            }
            if (!containsAny(2)) {
                seg.set(131072);
            }

            // Add segment
            node.addChild(seg);
        }

        // Apply size
        node.setBoundsNode(bounds);
    }

    @Override
    public SceneNode createItem(AbstractEntityFactoryScene c) {
        return createDefaultItem(c);
    }

    /* Utility methods */

    /**
     * Adds an entry.
     *
     * @param type entity type
     * @param id entity id
     * @param data entity attachment
     */
    public void setEntry(int type, int id,
                    DecorAttachment data) {
        // Both lists must grow together, since getCount reads only positions.
        this.positions.add(type, id);
        this.attachments.add(data);
    }

    /* Getters */

    /**
     * @return the entry count
     */
    public final int getCount() {
        return this.positions.getBlockCount();
    }
}
