/*
 * Rotates through the nodes of an AdEntryGroup in a single slot, or shows all of them side by side
 * when built with position 1. A node is created up front for every entry and kept in children, so
 * preparation, attachment, bounds and destruction reach every node even when only one sits in a
 * slot. onStateChanged adds each delta to elapsed, and once that reaches cycleDuration,
 * selectChild puts the next node in slot 0 and restarts the count.
 */
package app.advert;

import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.loader.UiScene;
import ads.placement.AdEntryGroup;
import ads.placement.AdNode;
import ads.placement.AdObjectFactory;
import ads.sort.Disposables;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene5.SceneNodes;
import com.nornetor.jmes.math.vec.VecF3D;
import ui.layout.LayoutUtils;

/**
 * Shows the entries of an AdEntryGroup: all at once when position is 1, otherwise one at a time, moving
 * on after cycleDuration.
 */
public class AnimatedSequenceNode extends AdNode {

    private static final VecF3D ANCHOR_POINT = new VecF3D(0.5f, 0.5f, 0);
    private final AdNode[] children;
    /**
     * Index in children of the node in slot 0, or -1 until selectChild first runs.
     */
    private int currentIndex = -1;
    private int elapsed;
    private final int cycleDuration;

    public AnimatedSequenceNode(AdObjectFactory controller, int object, int position, AdEntryGroup group, AppScreen screen, int transitionDuration) {
        super(controller, object, position, group);
        int n = group.getEntryCount();
        children = new AdNode[n];
        for (int i = 0; i < n; i++) {
            children[i] = group.getEntry(i).createNode(screen);
        }
        cycleDuration = transitionDuration;
        // In rotating mode, selectChild below sets this back to 0, so the first node gets a full
        // cycle.
        elapsed = transitionDuration;
        setAt(2, 4);
        if (position == 1) {
            initCapacity(n, false);
            addChildrenAt(0, children);
        } else {
            initCapacity(1, false);
            // The first node shown is picked at random from the n entries.
            selectChild(MathUtil.nextInt(n));
        }
    }

    private void selectChild(int sourceIndex) {
        // Selecting the current index again leaves the slot alone but still restarts the timer, so
        // with one entry the wrap to 0 only resets elapsed each cycle.
        if (currentIndex != sourceIndex) {
            currentIndex = sourceIndex;
            setChildAt(0, children[sourceIndex]);
        }
        elapsed = 0;
    }

    @Override
    protected void onStateChanged(int delta) {
        super.onStateChanged(delta);
        // advance to the next child once its display time has elapsed
        if (second() == 0) {
            elapsed += delta;
            if (elapsed >= cycleDuration) {
                // The index wraps: with three entries, index 2 is followed by 3, which equals the
                // length and becomes 0.
                int next = currentIndex + 1;

                if (next == children.length) {
                    next = 0;
                }
                selectChild(next);
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        AdNode temp = (AdNode) getChild(0);

        for (int i = 0; i < children.length; i++) {
            AdNode child = children[i];

            if (child != temp) {
                SceneNodes.sendMessage(child);
            }
        }
    }

    /**
     * Empties every slot, leaving the nodes that were in them alive.
     */
    private void detachChildren() {
        for (int i = getChildrenCount2() - 1; i >= 0; i--) {
            detachChild(i, false);
        }
    }

    @Override
    public void destroy() {
        detachChildren();
        // Slots are emptied first, and then every node in children is destroyed, including those
        // that were not in a slot.
        Disposables.destroyArray(children, false);
        super.destroy();
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox target, BoundingBox selection) {
        // The target box is not used. The result is rebuilt from all children, hidden ones
        // included, and its vertical range is grown by half, so minY -2 and maxY 4 become -3 and
        // 6.
        selection.reset();
        SceneNodes.anyMovable(selection, children, children.length);
        selection.minY *= 1.5f;
        selection.maxY *= 1.5f;
        return selection;
    }

    @Override
    public void onPrepare(AppScreen controller, IntPairSet selection) {
        super.onPrepare(controller, selection);
        for (int i = 0; i < children.length; i++) {
            children[i].onPrepare(controller, selection);
        }
    }

    @Override
    public void onAttach(AppScreen screen) {
        super.onAttach(screen);
        for (int i = 0; i < children.length; i++) {
            children[i].onAttach(screen);
        }
    }

    @Override
    protected void onBoundsChanged(BoundingBox b) {
        if (getChildren() != null) {
            AdvertContext controller = (AdvertContext) getController();
            UiScene scene = controller.getUiScene();
            // Spacing follows the scene's average scale, so a scale of 1.5 gives 30.
            float size = scene.getAverageScale() * 20;

            LayoutUtils.arrangeAll(getChildren(), VecF3D.ZERO, 0, Float.NEGATIVE_INFINITY, size, ANCHOR_POINT, Float.NEGATIVE_INFINITY, 0);
        }
    }

}
