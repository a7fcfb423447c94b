package app.gesture;

import app.pool.PooledItem;
import app.scene5.SceneLayerBase;

/**
 * ForwardingNode — scene node that hands its events to its parent node.
 */
public class ForwardingNode extends SceneNode {
	public ForwardingNode(SceneLayerBase load, int sortFlags) {
		super(load, sortFlags);
	}

	public ForwardingNode(ForwardingNode original) {
		super(original);
	}

	/**
	 * Forward the event to the parent node via its {@code handleEvent}
	 * method. If there is no parent node, call {@code super.handleEvent()}.
	 */
	@Override
	public void handleEvent(PooledItem e) {
		// The parent handles the event with its own listener, behaviors and state; this node's own
		// ones are bypassed.
		SceneNode parent = (SceneNode) getParent();
		if (parent == null) {
			// Without a parent the node behaves like a plain SceneNode.
			super.handleEvent(e);
		} else {
			parent.handleEvent(e);
		}
	}

	@Override
	public Object copy() {
		return new ForwardingNode(this);
	}
}
