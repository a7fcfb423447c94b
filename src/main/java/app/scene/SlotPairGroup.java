/*
 * A two-child node that pairs a source image group (child 0) with a text label (child 1). paint
 * builds the label through the owner and, for a non-null track group, a source group through the
 * overridable createSourceGroup. attachSlots installs both. When the track group is styled with an
 * origin box, leftSlot is derived from the source bounds, and onBoundsChanged fits the label into
 * that box.
 */
package app.scene;

import ads.item.StyledTrackGroup;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.loader.ItemData;
import ads.loader.Painter;
import ads.sort.ValueHolder;
import app.geom3d.BoundingBox;
import app.layout.SceneRenderer;
import app.scene5.SceneNode;
import app.transform.Transform;

public class SlotPairGroup extends SceneNode implements Painter {
    private BoundingBox leftSlot;

    public SlotPairGroup(SceneRenderer renderer, int x, int y) {
        super(renderer, x, y);
        this.setAt(2, 0x80);
        this.initCapacity(2, false);
    }

    @Override
    public void paint(TrackGroup group, ValueHolder holder) {
        MenuScreen context = (MenuScreen) this.getOwner();
        TextLabel targetSlot = context.createLabelFor(group, (ItemData) holder);
        SceneNode group_ref = null;
        BoundingBox origin_slot;
        if(group == null) {
            origin_slot = null;
        }
        else {
            // Only a StyledTrackGroup supplies an origin. A null group gives no source and no
            // origin, so only the label is attached.
            origin_slot = (group instanceof StyledTrackGroup ? ((StyledTrackGroup)group).getOrigin() : null);
            group_ref = this.createSourceGroup(group, holder);
        }

        this.attachSlots(group_ref, targetSlot, origin_slot);
    }

    protected SceneNode createSourceGroup(TrackGroup source, ValueHolder holder) {
        MenuScreen context = (MenuScreen) this.getOwner();
        return context.createImageGroup(source, 1, source.getBaseOffset(0));
    }

    public final SceneNode getSourceGroup() {
        return this.childAt(0);
    }

    public final TextLabel getTargetSlot() {
        return (TextLabel) this.childAt(1);
    }

    public void attachSlots(SceneNode sourceGroup, TextLabel targetSlot, BoundingBox leftSlot) {
        if(sourceGroup != null) {
            sourceGroup.reset();
            this.setChildAt(0, sourceGroup);
            if(leftSlot != null) {
                // A new box replaces leftSlot only when an origin is given; otherwise any earlier
                // box stays in use.
                this.leftSlot = new BoundingBox();
                BoundingBox boundsNode = sourceGroup.getBoundsNode();
                // The box is derived by lerpFrom from the source bounds and the origin's six
                // coordinates.
                this.leftSlot.lerpFrom(boundsNode, leftSlot.minX, leftSlot.minY, leftSlot.minZ, leftSlot.maxX, leftSlot.maxY, leftSlot.maxZ);
            }
        }

        if(targetSlot != null) {
            if(leftSlot != null) {
                // The label gets bit 0x20 of word 2 only when an origin box is given.
                targetSlot.setAt(2, 0x20);
            }
            this.setChildAt(1, targetSlot);
        }
    }

    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        TextLabel name = (TextLabel)this.childAt(1);
        // Nothing is adjusted without both a label and a recorded box.
        if(name != null) {
            BoundingBox slot = this.leftSlot;
            if(slot != null) {
                float slotSize = slot.getSizeX();
                // A box shorter than two lines (the zero-size centre box, say) keeps the label on
                // one line at its own size. Otherwise the label takes the box as its bounds.
                if(this.leftSlot.getSizeY() < name.getRenderer().lineHeightFor(2)) {
                    name.setWordWrap(false);
                    name.reset();
                }
                else {
                    name.setBoundsNode(this.leftSlot);
                }

                BoundingBox targetSlot = name.getBoundsNode();
                if(targetSlot != null) {
                    Transform targetTransform = name.getTransformSynced();
                    float targetSize = targetSlot.getSizeX();
                    // This only shrinks. For example, a slot 100 wide and a label 150 wide give a
                    // scale of 0.667. A narrower label, or a zero-width slot, is left unscaled.
                    if(slotSize > 0f && targetSize > slotSize) {
                        targetTransform.setScaleXY(slotSize / targetSize);
                    }

                    // The label is centred on the box's centre on every axis.
                    targetTransform.setTranslation(this.leftSlot.getCenterX(), this.leftSlot.getCenterY(), this.leftSlot.getCenterZ());
                }
            }
        }
    }
}
