package app.gesture;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.loader.Filterable;
import ads.util.ObjectBlockList;
import app.input.InputListener;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.pool.PooledItem;
import app.scene5.SceneLayerBase;

/**
 * Scene node that passes pointer interaction on its wrapped node to an
 * {@link InteractionListener}, or moves the wrapped node itself when no
 * listener is set.
 */
public class BehaviorNode extends SceneNode implements Interactive, Filterable, InputListener {
	/**
	 * This stays -1 until moveAlong records a pointer.
	 */
	private int lastHitTurn;
	private final VecF3D tmpDirA;
	private final VecF3D tmpDirB;
	private InteractionListener strategy;

	public BehaviorNode(SceneLayerBase parent, int maxCount) {
		super(parent, maxCount);
		this.lastHitTurn = -1;
		this.tmpDirA = new VecF3D();
		this.tmpDirB = new VecF3D();
		// The node listens to its own events; onEvent ignores events for any other node.
		setListener(this);
	}

	public BehaviorNode(BehaviorNode other) {
		super(other);
		this.lastHitTurn = -1;
		this.tmpDirA = new VecF3D();
		this.tmpDirB = new VecF3D();
		setListener(this);
		this.strategy = other.strategy;
	}

	/**
	 * Sets the listener on this node and on every Interactive node collected
	 * under it.
	 */
	@Override
	public void setListener(InteractionListener listener) {
		this.strategy = listener;
		// filterSelection may include this node itself, which is skipped. Every other collected
		// node is cast to Interactive.
		ObjectBlockList children = new ObjectBlockList();
		NodeUtils.filterSelection(this, children);
		int count = children.size();
		for (int i = 0; i < count; i ++) {
			app.scene5.SceneNode test = (app.scene5.SceneNode) children.get(i);
			if (test == this)
				continue;
			Interactive ia = (Interactive) test;
			ia.setListener(listener);
		}
	}

	/**
	 * When registered as a behavior, this node accepts every query, so choose succeeds for it.
	 */
	@Override
	public boolean acceptsAll(int mode) {
		return true;
	}

	@Override
	public app.scene5.SceneNode setChildAt(int idx, app.scene5.SceneNode child) {
		// A new Interactive child takes the current strategy before it is inserted.
		if (child instanceof Interactive) {
			Interactive ia = (Interactive) child;
			ia.setListener(this.strategy);
		}
		return super.setChildAt(idx, child);
	}

	@Override
	public int acceptsAny(app.scene5.SceneNode interactive, int mode) {
		return 1;
	}

	/**
	 * Handles the events of this node.
	 *
	 * <p>Type 16 takes the payload when selected and reports the pointer
	 * direction to {@link InteractionListener#onReleased}.
	 * <p>Type 32 takes the payload when selected.
	 * <p>Type 128 moves the wrapped node for a new pointer and takes the
	 * payload when selected.
	 * <p>Type 256 reports the pointer direction to
	 * {@link InteractionListener#onPressed} unless the pointer is the one
	 * that last activated this node.
	 */
	@Override
	public void onEvent(PooledItem context, SceneNode node) {
		if (node != this)
			return;
		// Event types other than these four are ignored.
		switch (context.index) {
			case 16 :
				QueuedEvent event32 = (QueuedEvent) context;
				Pointer pointer32 = event32.getPointer();
				if (containsAny(
						2097152)) {
					// Payload and consume happen only while the node is selected; the release
					// report runs either way.
					context.setPayload(this);
					pointer32.markMoved();
				}
				if (this.strategy == null)
					return;
				// getTemp and popTemp must stay paired; the early returns above happen before
				// getTemp.
				VecF3D dir32 = VecF3D.getTemp();
				pointer32.applyTransform(dir32);
				this.strategy.onReleased(getWrappedNode(), dir32, pointer32);
				VecF3D.popTemp();
				break;
			case 32 :
				if (!containsAny(
						2097152))
					return;
				context.setPayload(this);
				break;
			case 128 :
				if (!containsAny(
						2097152))
					return;
				Pointer pointer = ((QueuedEvent) context).getPointer();
				// Only a pointer other than the one that activated the node moves it.
				if (isNewTurn(pointer))
					applyMovement(pointer, -2);
				context.setPayload(this);
				break;
			case 256 :
				int lastHit = getLastTurn();
				Pointer pointer256 = ((QueuedEvent) context).getPointer();
				// The activating pointer's press was already used to select the node, so it
				// triggers no onPressed.
				if (lastHit == pointer256.getId() || this.strategy == null)
					return;
				VecF3D dir256 = VecF3D.getTemp();
				pointer256.applyTransform(dir256);
				this.strategy.onPressed(getWrappedNode(), dir256, pointer256);
				VecF3D.popTemp();
				break;
		}
	}

	/**
	 * Set the wrapped node and enable setSelectable.
	 */
	@Override
	public void setWrappedNode(app.scene5.SceneNode node) {
		super.setWrappedNode(node);
		// The node is selectable only while it wraps something.
		setSelectable((node != null));
	}

	/**
	 * Copy this gesture node.
	 *
	 * @return a new BehaviorNode with the same strategy
	 */
	@Override
	public Object copy() {
		return new BehaviorNode(this);
	}

	/**
	 * Asks the root scene for the drag direction of the pointer on the wrapped
	 * node and moves along it when there is one.
	 */
	protected final void applyMovement(Pointer pi, int button) {
		// The vectors are reused for every drag on this node. handleDrag fills both, but only vB
		// is used.
		VecF3D vA = this.tmpDirA;
		VecF3D vB = this.tmpDirB;
		if (getRootScene().handleDrag(pi, this.wrappedNode, vA, vB))
			moveAlong(pi, button, vB);
	}

	/**
	 * Passes the direction to the strategy's onHovered method if present,
	 * otherwise translates the wrapped node by it; then marks the wrapped
	 * node's parent for update.
	 *
	 * @param pointer the pointer that caused the movement (sets lastHitTurn)
	 * @param mode    the button mode
	 * @param vB      the direction vector
	 */
	protected void moveAlong(Pointer pointer, int mode, VecF3D vB) {
		app.scene5.SceneNode content = getWrappedNode();
		InteractionListener listener = this.strategy;
		if (listener != null) {
			listener.onHovered(content, vB);
		} else {
			content.getTransformSynced().translateByVec(1, vB);
		}
		// The parent is marked so the moved content gets updated.
		content.getParent().markNeedsUpdate();
		this.lastHitTurn = pointer.getId();
	}

	/**
	 * Get the strategy.
	 *
	 * @return the InteractionListener, or null if using default behavior
	 */
	public final InteractionListener getStrategy() {
		return this.strategy;
	}

	/**
	 * Return the last hit turn (pointer ID).
	 *
	 * @return the id of the pointer that last moved this node, or -1
	 */
	protected final int getLastHitTurn() {
		return this.lastHitTurn;
	}

	/**
	 * Tells whether the pointer differs from the one that last activated
	 * this node.
	 */
	protected boolean isNewTurn(Pointer pointer) {
		// This compares with the activating pointer from getLastTurn, not with lastHitTurn.
		return (pointer.getId() != getLastTurn());
	}
}
