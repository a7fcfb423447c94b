/*
 * Cursor that lets the generic traversal move over a SceneEntity tree: setValue tracks the current
 * node, descend moves to a child by index and ascend to the parent.
 */
package scene;

import app.visit.AbstractCursor;

public class SceneEntityCursor extends AbstractCursor {
    private SceneEntity current;

    @Override
    public final int childCount() {
        return current.getChildCount();
    }

    @Override
    public final void setValue(Object node) {
        super.setValue(node);
        current = (SceneEntity) node;
    }

    @Override
    public final void ascend() {
        // At the root the parent is null, so the cursor's current node becomes null.
        setValue(current.getParent());
    }

    @Override
    public final void descend(int index) {
        setValue(current.getChild(index));
    }
}
