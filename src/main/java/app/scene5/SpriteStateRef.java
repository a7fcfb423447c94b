package app.scene5;

import app.visit.AbstractCursor;

/**
 * Implements a tree adapter interface to a Sprite Hierarchy in the Scene Graph.
 */
public class SpriteStateRef extends AbstractCursor {
	/**
	 * Typed view of the cursor value.
	 */
	private SceneNode sprite;

	@Override
	public final int childCount() {
		return sprite.getChildrenCount();
	}

	@Override
	public final void setValue(Object p_data) {
		super.setValue(p_data);
		sprite=(SceneNode)p_data;
	}

	@Override
	public final void ascend() {
		setValue(sprite.parent);
	}

	@Override
	public final void descend(int p_index) {
		setValue(sprite.getNthChild(p_index));
	}
}
