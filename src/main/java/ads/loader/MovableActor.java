/*
 * Positions an actor from fling scroller parts: part 0 drives x and part 1 drives y, and
 * subclasses must fill them with setPart before any state step. On each step updateParts passes
 * the offsets plus part positions to layoutParts when either part can still scroll. A pointer
 * release event feeds the pointer's positions and velocities into both parts. alignToTarget
 * settles the parts so that another node's center is placed relative to the target actor's minimum
 * corner.
 */
package ads.loader;

import com.nornetor.jmes.math.vec.VecF3D;
import app.pool.PooledItem;
import app.geom3d.BoundingBox;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.layout.FlingScroller;
import app.layout.PagedScroller;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;

/**
 * Abstract scene actor whose position is driven by fling scroller parts.
 */
public abstract class MovableActor extends SceneNode {
	private float offsetX, offsetY;
	private ChildContainer listener;
	/**
	 * Three slots, of which parts 0 and 1 are used here; getPart returns null until setPart fills
	 * a slot.
	 */
	private FlingScroller parts[] = new FlingScroller[3];
	private int lastEventType = 0;
	private float duration;

	public MovableActor(UiScene context, int id, int counter) {
		super(context, id, counter);

		// Converts seconds to milliseconds: 0.25 s gives 250.
		duration = context.getAnimationSeconds() * 1000;
		this.getOrCreateGroup().setDefaultFlags(0x1BFF);
	}

	@Override
	protected void onStateChanged(int passed) {
		super.onStateChanged(passed);
		// With moved false, layout only happens while a part can still scroll.
		updateParts(getBoundsNode(), false);
	}

	protected FlingScroller createPart() {
		// Subtype 1 pages; every other subtype flings.
		if (second() == 1) {
			return new PagedScroller();
		}

		return new FlingScroller();
	}

	/**
	 * Get the part with the given id.
	 *
	 * @param partId The part id.
	 */
	public final FlingScroller getPart(int partId) {
		return parts[partId];
	}

	/**
	 * Layout the parts for the given bounds.
	 *
	 * @param bb The bounds.
	 */
	protected abstract void layoutParts(BoundingBox bb, float refX, float refY);

	@Override
	public void onEvent(PooledItem event) {
		int t = event.index;

		// Events whose type shares no bit with 0x1BF0 are ignored, so they set neither the payload
		// nor lastEventType.
		if ((t & 0x1BF0) != 0) {
			// On type 128 the pointer's position and velocity are passed to both
			// axis parts.
			if (t == 128) {
				Pointer details = ((QueuedEvent) event).getPointer();

				for (int i = 0; i < 2; i++) {
					getPart(i).onFlingReleased(details.getPosition(i), //
							details.getVelocity(i, 1), details.getVelocity(i, 1));
				}
			}

			event.setPayload(this);
			lastEventType = event.index;
		}
	}

	protected void setOffsetX(float refX) {
		offsetX = refX;
	}

	protected void setOffsetY(float refY) {
		offsetY = refY;
	}

	public void setListener(ChildContainer listener) {
		this.listener = listener;
	}

	public abstract boolean canAttach(SceneNode child);

	public abstract SceneNode getTargetActor();

	public final float getDuration() {
		return duration;
	}

	public final ChildContainer getListener() {
		return listener;
	}

	protected void setPart(int partId, FlingScroller part) {
		parts[partId] = part;
	}

	public void setPartPositions(float x, float y, float z) {
		// z is ignored; x and y settle over the animation duration.
		getPart(0).settleIntoBounds(x, duration);
		getPart(1).settleIntoBounds(y, duration);
	}

	public void alignToTarget(SceneNode target) {
		SceneNode targetActor = getTargetActor();
		VecF3D position3D = VecF3D.getTemp();

		BoundingBox cursorBounds = targetActor.getBoundsNode(), mBounds = target.getBoundsNode();
		// The target's center is converted into the target actor's space and then measured from
		// the actor's minimum corner.
		position3D.set(mBounds.getCenterX(), mBounds.getCenterY(), 0);
		target.computeRelativePosition(targetActor, position3D);
		setPartPositions(position3D.x - cursorBounds.minX, position3D.y - cursorBounds.minY, 0);
		// Must pair with getTemp above to release the temporary vector.
		VecF3D.popTemp();
	}

	protected void updateParts(BoundingBox bb, boolean moved) {
		FlingScroller part0 = getPart(0), part1 = getPart(1);

		if (moved || part0.canScroll() || part1.canScroll()) {
			// Example: offsetX 10 and part 0 at 5 give a reference x of 15.
			layoutParts(bb, offsetX + part0.getPosition(), //
					offsetY + part1.getPosition());
		}
	}
}
