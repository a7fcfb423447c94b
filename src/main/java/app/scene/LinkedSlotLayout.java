/*
 * A slot pair whose source group is a three-piece image (left cap, stretched center, right cap)
 * fitted around the name label. On a bounds change, the label's width, after the overridable
 * adjustWidth, sets the center piece's x scale and both caps' positions. combineBounds always
 * yields null here.
 */
package app.scene;

import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.sort.ValueHolder;
import app.geom3d.BoundingBox;
import app.layout.SceneRenderer;
import app.scene5.SceneNode;
import app.transform.Transform;

public class LinkedSlotLayout extends SlotPairGroup {
    public LinkedSlotLayout(SceneRenderer sceneRenderer, int generatedMeta, int parentId) {
        super(sceneRenderer, generatedMeta, parentId);
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox bbox1, BoundingBox bbox2) {
        return null;
    }

    @Override
    protected SceneNode createSourceGroup(TrackGroup data, ValueHolder holder) {
        MenuScreen context = (MenuScreen)this.getOwner();
        return context.createImageGroup(data, 1, data.getBaseOffset(0));
    }

    @Override
    public void attachSlots(SceneNode sourceGroup, TextLabel targetSlot, BoundingBox bbox) {
        super.attachSlots(sourceGroup, targetSlot, bbox);
    }

    protected float adjustWidth(float width) {
        return width;
    }

    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        // The label is reset before its width is read, so the measurement reflects its current
        // text.
        TextLabel name = (TextLabel)this.childAt(1);
        name.reset();
        SceneNode sourceGroup = this.childAt(0);
        SceneNode childLeft = sourceGroup.childAt(0);
        SceneNode childCenter = sourceGroup.childAt(1);
        SceneNode childRight = sourceGroup.childAt(2);
        BoundingBox nameBounds = name.getBoundsNode();
        float originalWidth = nameBounds.getSizeX();
        float width = this.adjustWidth(originalWidth);
        float childCenterWidth = childCenter.getBoundsNode().getSizeX();
        sourceGroup.reset();
        // left and right caps sit at the edges, the center piece is stretched to the width
        Transform leftTransform = childLeft.getTransformSynced();
        // For example, with width 100, a left cap whose maxX is 10 moves to -60, so its right edge
        // lands at -50. A center 20 wide scales by 5 to span 100. A right cap whose minX is -10
        // moves to 60, so its left edge lands at 50.
        leftTransform.setTranslationX(-width / 2f - childLeft.getBoundsNode().getMaxX());
        Transform innerTransform = childCenter.getTransformSynced();
        innerTransform.setAxisScale(0, width / childCenterWidth);
        Transform rightTransform = childRight.getTransformSynced();
        rightTransform.setTranslationX(width / 2f - childRight.getBoundsNode().getMinX());
        // Marking and resetting after the transforms makes the group's bounds cover the moved
        // pieces; subclasses adjust further pieces after this call.
        sourceGroup.markNeedsUpdate();
        sourceGroup.reset();
    }
}
