/*
 * Configures a list container from the menu at construction, then on every bounds change
 * re-arranges its children from the zero vector, using its capacity as the layout mode, its scale
 * as spacing and word 3 as the final argument.
 */
package app.scene;

import ads.loader.ListContainer;
import app.geom3d.BoundingBox;
import com.nornetor.jmes.math.vec.VecF3D;
import ui.layout.LayoutUtils;

/**
 * List container that lays out its children from the origin.
 */
public class FrameSprite extends ListContainer {

    public FrameSprite(MenuScreen menu, int creatorId, int width,
            int height, float lineCount) {
        super(menu, creatorId, width, height, lineCount);
        set(16);
        setAt(2, 128);
        setSource(menu.getEntry(9));
    }

    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        // When the child array is null the bounds change does nothing.
        if (children != null) {
            LayoutUtils.arrangeAll(children,
                    VecF3D.ZERO, getCapacity(),
                    Float.NEGATIVE_INFINITY,
                    getScale(), null, Float.NEGATIVE_INFINITY,
                    getWordAt(3));
        }
    }
}
