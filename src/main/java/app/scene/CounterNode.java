/*
 * A scene node that keeps a running count of the children added and removed through it and shows
 * that count as text in the label in slot 3. Every child operation (add, remove, get, count,
 * refresh) is forwarded to the container in slot 1. setupChildren fills the four slots: an
 * optional base in 0, an optional marker in 2, an optional label in 3, and always the owner's root
 * layer in 1. Each change to the count rewrites the label through one static buffer. When the
 * threshold is nonzero, the label and marker are enabled only while the count is above it.
 */
package app.scene;

import ads.item.TextLabel;
import ads.loader.Painter;
import ads.loader.UiScene;
import ads.item.TrackGroup;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import ads.sort.ValueHolder;

public class CounterNode
        extends SceneNode implements Painter {
    public CounterNode(MenuScreen context, int subType, int id) {
        super(context, subType, id);
    }

    private TextLabel getLabel() {
        return (TextLabel) childAt(3);
    }

    /**
     * The static textBuffer is shared by every instance, so it is cleared before the count is
     * appended, and setText receives the buffer itself. With a threshold of zero, only the text
     * changes. Example with threshold 3: a count of 3 leaves the label and marker disabled, and a
     * count of 4 enables them.
     */
    private void updateLabel() {
        TextLabel label = getLabel();
        StringBuffer buffer = textBuffer;
        buffer.setLength(0);
        label.setText(buffer.append(count));
        if (threshold == 0) {
            return;
        }
        // Label and marker are enabled only while the count exceeds the threshold.
        if (count <= threshold) {
            // The label's 1024 flag gates both branches: disabling runs only while the flag is
            // set, and enabling only while it is clear.
            if (label.containsAny(1024)) {
                label.setEnabled(false);
                childAt(2).setEnabled(false);
            }
        } else if (!label.containsAny(1024)) {
            label.setEnabled(true);
            childAt(2).setEnabled(true);
            SceneNodes.setFlagsRecursive(this, 0, 524288);
        }
    }

    @Override
    public void refreshChildren() {
        // The count is reset to zero whatever the container still holds after its refresh. The
        // null check is needed because slot 3 stays empty when setupChildren was given no label.
        getChildContainer().refreshChildren();
        count = 0;
        if (getLabel() != null) {
            updateLabel();
        }
    }

    @Override
    public void paint(TrackGroup track, ValueHolder value) {
        UiScene uiScene = (UiScene) getOwner();
        if (track != null) {
            track.getSize();
        }
        setupChildren(null, null, null, 0.0F, 0.0F);
    }

    @Override
    public void addChild(SceneNode node) {
        // Each add and remove that goes through this node adjusts the count after it is forwarded
        // to the container.
        getChildContainer().addChild(node);
        incrementCount();
    }

    @Override
    public void removeChild(SceneNode node) {
        getChildContainer().removeChild(node);
        decrementCount();
    }

    public void incrementCount() {
        count++;
        if (getLabel() != null) {
            updateLabel();
        }
    }

    @Override
    public SceneNode getChild(int i) {
        return getChildContainer().getChild(i);
    }

    protected SceneNode getChildContainer() {
        return childAt(1);
    }

    /**
     * initCapacity(4, true) runs before any setChildAt so that slots 0 to 3 exist. A marker is
     * placed only when a label is also given, and both are moved to the same (x, y).
     */
    protected void setupChildren(SceneNode base, SceneNode marker,
                                 TextLabel label, float x, float y) {
        UiScene uiScene = (UiScene) getOwner();
        initCapacity(4, true);
        setAt(2, 1408);
        if (base != null) {
            setChildAt(0, base);
        }
        if (label != null) {
            if (marker != null) {
                marker.getLocalTransform().setTranslation(x, y, 0.0F);
                setChildAt(2, marker);
            }
            label.getLocalTransform().setTranslation(x, y, 0.0F);
            setChildAt(3, label);
        }
        // The owner's root layer always fills slot 1 and becomes the container that
        // getChildContainer returns.
        setChildAt(1, uiScene.getRootLayer());
    }

    /**
     * Returns the count after the label has been updated.
     */
    public int decrementCount() {
        count--;
        if (getLabel() != null) {
            updateLabel();
        }
        return count;
    }

    @Override
    public int childCount() {
        return getChildContainer().childCount();
    }

    /**
     * Shared by every instance. Zero turns off the enable and disable logic in updateLabel.
     */
    private static int threshold;
    private static final StringBuffer textBuffer = new StringBuffer(4);
    private int count;
}
