package scene;

import tree.TreeCursor;

/**
 * Tree cursor over SceneEntity nodes. Moving to the parent of a root sets current to null, and
 * later calls then throw.
 */
public class SceneEntityCursor extends TreeCursor {
    private SceneEntity current;

    @Override
    public final int getChildCount() {
        return current.getChildCount();
    }

    @Override
    public final void moveTo(Object node) {
        super.moveTo(node);
        current = (SceneEntity) node;
    }

    @Override
    public final void moveToParent() {
        moveTo(current.getParent());
    }

    @Override
    public final void moveToChild(int index) {
        moveTo(current.getChild(index));
    }
}
