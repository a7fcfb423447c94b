package app.scene;

import ads.loader.UiScene;
import ads.loader.WidgetGroup;
import app.geom3d.BoundingBox;
import com.nornetor.jmes.math.vec.VecF3D;
import app.scene5.SceneNode;
import game.render.RenderUtil;
import ui.layout.LayoutUtils;

/**
 * Lays out its children along one axis and splits them into several
 * lines when they do not fit into the bounds.
 */
public class RepeatingSprite extends WidgetGroup {

    /**
     * Initializes a new RepeatingSprite with the given handler and initial
     * modes.
     *
     * @param handler       the scene handler
     * @param initMode      the initial mode
     * @param stateModifier the state modifier
     */
    public RepeatingSprite(UiScene handler, int initMode, int stateModifier) {
        super(handler, initMode, stateModifier);
        setAt(2, 4);
    }

    /**
     * Computes the bounds from the full base width and the measured
     * height of the children plus vertical padding.
     *
     * @param base the base bounds to use for calculations
     * @param draft the bounds object to save data in
     * @return null if there is nothing to lay out, otherwise draft
     */
    @Override
    protected BoundingBox combineBounds(BoundingBox base, BoundingBox draft) {
        if (getChildrenCount() == 0) {
            return null;
        }

        float width = base.getSizeX();
        // Width always spans the full base; height is the measured children plus vertical padding.
        draft.setFromRect2D(0, 0, width,
                RenderUtil.maxValue(getChildren(), 1)
                + top + bottom);
        return draft;
    }

    /**
     * Called when the bounds of the element changed.
     *
     * @param bounds the new bounds of the element
     */
    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        if (getChildrenCount() > 0) {
            float weight = bounds.getCenterY();
            VecF3D pivot = getOffset();
            float altIndex;
            // A pivot x of 0 anchors at the left padding edge, 1 at the right, and anything else
            // at the centre; y is always centred.
            if (pivot.x == 0) {
                altIndex = bounds.minX + left;
            } else if (pivot.x == 1) {
                altIndex = bounds.maxX - right;
            } else {
                altIndex = bounds.getCenterX();
            }

            VecF3D temp = VecF3D.getTemp();
            temp.set(altIndex, weight, 0);
            int pos = getAnchorMode();
            // First lays all children out in one line, only to measure how long that line gets.
            LayoutUtils.arrangeAll(children, temp, pos,
                    Float.NEGATIVE_INFINITY,
                    getSpacing(), pivot, Float.NEGATIVE_INFINITY,
                    getWordAt(3));

            BoundingBox temp2 = BoundingBox.obtainPooled();
            temp2.reset();
            fillBounds(temp2);
            int length = getChildrenCount();
            // The ratio of line length to available extent along axis pos gives the line count:
            // 750 / 300 = 2.5 rounds up to 3 lines.
            float scale = temp2.getExtent(pos)
                    / bounds.getExtent(pos);
            // A single child is never split, even if it overflows.
            if (length > 1 && scale > 1.0f) {
                int capacity = (int) Math.ceil(scale);
                // Rounded up, e.g. 10 children over 3 lines gives 4 per line.
                int step = (length + capacity - 1) / capacity;
                VecF3D delta = VecF3D.getTemp();
                delta.setZero();
                if (pos == 0) {
                    // Lines are spaced by the whole measured thickness, and the direction follows
                    // the pivot. The start is moved back (capacity - 1) steps, so the last line
                    // ends at the original anchor.
                    delta.y = (pivot.y < 0.5f ? -1 : 1)
                            * temp2.getSizeY();
                } else {
                    delta.x = (pivot.x < 0.5f ? -1 : 1)
                            * temp2.getSizeX();
                }
                temp.addScaled(delta, -(capacity - 1));
                for (int i = 0, k = 0; i < capacity; i++) {
                    int len = Math.min(step, length - k);
                    LayoutUtils.arrangeChain(children,
                            k,
                            len,
                            temp, pos,
                            Float.NEGATIVE_INFINITY,
                            getSpacing(), pivot, Float.NEGATIVE_INFINITY,
                            getWordAt(3));
                    temp.add(delta);
                    k += len;
                }
                // This pop matches the delta push, which only happens inside this branch.
                VecF3D.popTemp();

            }
            BoundingBox.recyclePool();
            // Matches the push of temp above.
            VecF3D.popTemp();

        }
    }

    /**
     * Grows bounds to hold every child's bounds, taken in this node's frame.
     */
    private void fillBounds(BoundingBox bounds) {
        BoundingBox childBounds = new BoundingBox();
        for (int i = 0, count = getChildrenCount2(); i < count; i++) {
            SceneNode child = childAt(i);
            if (child != null && child.getBoundsNode() != null) {
                bounds.extendTo(child.getBoundsRelativeTo(this, child.getBoundsNode(), childBounds));
            }
        }
    }
}
