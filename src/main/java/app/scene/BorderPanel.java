package app.scene;

import ads.item.BorderShape;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.sort.ValueHolder;
import app.geom3d.BoundingBox;
import app.layout.SceneRenderer;
import app.scene5.SceneNode;

/**
 * Label slot (type 524, sub-type 8) framed by an outlined rectangle instead of an image: the
 * frame is sized to the label's bounds whenever they change.
 */
public class BorderPanel extends SlotPairGroup {
    public BorderPanel(SceneRenderer renderer, int type, int subType) {
        super(renderer, type, subType);
    }

    @Override
    protected SceneNode createSourceGroup(TrackGroup source, ValueHolder holder) {
        SceneRenderer renderer = (SceneRenderer) this.getOwner();
        // 0x200 merges the renderer's rect flags; word 4 bit 2 draws the outline only.
        BorderShape frame = renderer.getRectWithFlags(0x200);
        frame.setAt(4, 2);
        return frame;
    }

    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        super.onBoundsChanged(bounds);
        SceneNode frame = this.getSourceGroup();
        TextLabel label = this.getTargetSlot();
        if (frame != null && label != null) {
            BoundingBox labelBounds = label.getBoundsNode();
            if (labelBounds != null) {
                frame.setBoundsNode(labelBounds);
            }
        }
    }
}
