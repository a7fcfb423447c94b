package ads.item;

import app.layout.ChannelNode;
import app.layout.LayoutUtils;
import app.layout.RenderHost;

/**
 * Base class for graphics that use a pivot value to align input position with
 * bounding box
 */

public class PivotSprite extends ChannelNode {

    protected float pivotX, pivotY;

    public PivotSprite(RenderHost list, int index, int mode, int channels) {
        super(list, index, mode, channels);
    }

    /**
     * Copies the pivot along with the base state.
     */
    public PivotSprite(PivotSprite sprite) {
        super(sprite);
        pivotX = sprite.pivotX;
        pivotY = sprite.pivotY;
    }

    /**
     * Marks the node for update, so a new pivot takes effect even when nothing else changes.
     */
    public void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
        markNeedsUpdate();
    }

    public final void setPivotFromIndex(int index) {
        setPivot(LayoutUtils.alignFactorX(index), LayoutUtils.alignFactorY(index));
    }
}
