/*
 * Wrapper node that shows a value label with an optional image. buildDisplay creates a three-slot
 * sprite with the image at child 0 and the text label at child 1; getLabel and getValueView read
 * the same two positions of the root node. Bounds come from child 0 whenever it exists. On a
 * bounds change, the value label is placed at a cached vertical position when both cached fields
 * are set. Otherwise it is limited to three quarters of child 0's width.
 */
package app.scene;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.scene5.WrapperNode;
import text.layout.TextLayout;
import ui.layout.LayoutUtils;

public class ScoreDisplayGroup extends WrapperNode
{
    /**
     * Negative infinity marks "no cached position". Both fields must be set before onBoundsChanged
     * uses cachedLeft with lerpY.
     */
    private float cachedLeft;
    private float cachedTop;

    public ScoreDisplayGroup(final SceneLayerBase sceneLayerBase, final int id, final int type) {
        super(sceneLayerBase, id, type);
        this.cachedLeft = Float.NEGATIVE_INFINITY;
        this.cachedTop = Float.NEGATIVE_INFINITY;
        this.assign(1, false);
        this.setAt(2, 128);
    }

    @Override
    protected BoundingBox combineBounds(final BoundingBox boundingBox, final BoundingBox boundingBox2) {
        final SceneNode label = this.getLabel();
        // When child 0 exists, its bounds stand for the whole group, so the value label cannot
        // enlarge it. Without one, the base combination is used.
        return label != null ? label.getBoundsNode() : super.combineBounds(boundingBox, boundingBox2);
    }

    public final SceneNode createDisplay(final RasterImage image, final ImageFragment fragment) {
        final UiScene ui = (UiScene)this.getOwner();
        return this.buildDisplay(ui.createIntPart(1852990819), ui.getEntry(4), image, fragment);
    }

    public SceneNode buildDisplay(final FormatPart formatPart, final TextLayout textLayout, final RasterImage image, final ImageFragment fragment) {
        final UiScene ui = (UiScene)this.getOwner();
        final SceneNode display = ui.createSpriteSized(3, false);
        display.setAt(2, 128);
        final TextLabel valueLabel = ui.getText();
        valueLabel.attach(formatPart, textLayout, 36);
        valueLabel.setAt(2, 16);
        display.setChildAt(1, valueLabel);
        // The image is added only when both image and fragment are given. Otherwise child 0 stays
        // empty, and combineBounds falls back to the base.
        if (image != null && fragment != null) {
            display.setChildAt(0, ui.newBuffer(image, fragment, ui.getScale(1)));
        }
        return display;
    }

    protected SceneNode getLabel() {
        return this.getRootNode().getChild(0);
    }

    public TextLabel getValueView() {
        return (TextLabel)this.getRootNode().getChild(1);
    }

    @Override
    protected void onBoundsChanged(final BoundingBox boundingBox) {
        final SceneNode valueView = this.getValueView();
        if (this.cachedLeft != Float.NEGATIVE_INFINITY && this.cachedTop != Float.NEGATIVE_INFINITY) {
            valueView.getTransformSynced().setTranslation(0.0f, boundingBox.lerpY(this.cachedLeft), 0.0f);
        }
        else {
            final SceneNode label = this.getLabel();
            if (label != null) {
                final BoundingBox labelBounds = label.getBoundsNode();
                if (labelBounds != null) {
                    // Example: a child 0 that is 200 wide limits the value label to 150.
                    LayoutUtils.limitWidth(valueView, labelBounds.getSizeX() * 0.75f);
                }
            }
        }
    }
}
