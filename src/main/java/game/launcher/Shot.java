/*
 * Moves a view along a rail constraint, driven by an integer mode that launcher callbacks and
 * onRemove switch. Mode 100 drifts and sinks freely, 102 sweeps, 104 starts a glide, 105 and 107
 * glide to a point, and 106 and 108 follow a node. onStateChanged advances the current mode each
 * tick. onModeChanged records startPos, which lerpToward eases away from. Position updates either
 * keep or cancel these motions and feed the rail's update, which decides whether further moves are
 * allowed.
 */
package game.launcher;

import app.effects.Camera;
import app.effects.PhysicsActor;
import app.effects.ScrollView;
import app.geom3d.BoundingBox2;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;
import app.math.MathUtil;
import app.scene5.SceneNode;

import com.nornetor.jmes.math.vec.VecF3D;

public class Shot extends ScrollView implements ProjectileListener, ApplyListener {

	/**
	 * End point of the mode-105 glide. Mode 104 sets it to the rail start, and mode 106 sets it to
	 * the position at the time.
	 */
	private VecF3D targetPos;
	private VecF3D startPos;
	private VecF3D launchDir;

	private PhysicsActor launcher;
	private float slopeFactor;
	private int ticksElapsed;

	/**
	 * Horizontal speed in units per second, used by modes 100, 102 and 106. Drag input clamps it
	 * to [-20, 20].
	 */
	private float velocity;
	/**
	 * Glide and sink speed in units per second. It is set to 20 on entering modes 100, 105 and
	 * 107.
	 */
	private float speed;
	private float xThreshold = .6f;
	private float yThreshold = .8f;
	/**
	 * Height to sink back to after pullToward raised the view; 0 means no raise is pending.
	 */
	private float restY;
	private boolean allowMoveX = true;
	private boolean dragging;
	private boolean gravityOn = true;
	private boolean movable = true;
	/**
	 * Focus used on release; the rail's own value while unset
	 */
	private float minY = Float.NEGATIVE_INFINITY;

	public Shot(WorldScene w, int id0, int global) {
		super(w, id0, global);
		targetPos = new VecF3D();
		startPos = new VecF3D();
		launchDir = new VecF3D();
	}

	/**
	 * Returns false when offsetPosition left x unchanged, meaning the move had no effect.
	 */
	private boolean tryMoveX(float deltaX) {
		VecF3D position = VecF3D.getTemp();
		getLocalTransform().getTranslation(position);

		float oldX = position.x;
		offsetPosition(deltaX, 0, 0);
		getLocalTransform().getTranslation(position);
		float newX = position.x;
		VecF3D.popTemp();
		return oldX != newX;
	}

	/**
	 * Moves along x toward the node and raises z while it is outside the thresholds.
	 */
	private void pullToward(SceneNode ln, int ms) {
		// The view's half width comes from the layout at the current height, and its half height
		// from the aspect ratio. The node counts as in view within 60% and 80% of these halves.
		VecF3D cameraPos = VecF3D.getTemp();
		VecF3D p2 = VecF3D.getTemp();
		getLocalTransform().getTranslation(cameraPos);
		ln.getLocalTransform().getTranslation(p2);

		Camera c = getLayout();
		float cdX = cameraPos.z - c.getCenterY();
		float cw = c.scaleToWidth(cdX);
		float halfX = cw / 2;
		float halfY = halfX / getCamera().getInverseAspectRatio();

		float dx = p2.x - cameraPos.x, dy = p2.y - cameraPos.y;
		float absX = Math.abs(dx), absY = Math.abs(dy);
		float maxX = halfX * xThreshold, maxY = halfY * yThreshold;

		// The step is velocity × ms / 1000, capped at the remaining gap. For example, velocity 10
		// over 16 ms gives 0.16, but a gap of -0.1 limits the step to -0.1.
		float deltaX = velocity * ms / 1000, deltaY = 0;
		if(dx < 0) {
			deltaX = Math.max(dx, -deltaX);
		} else {
			deltaX = Math.min(dx, deltaX);
		}
		if(absX > maxX || absY > maxY || restY != 0) {
			float dY = 0, dZ = cameraPos.z;
			dZ -= c.getCenterY();
			if(absX > maxX) {
				// raise only while the view can still pan toward the node
				BoundingBox2 cb = c.getBody();
				if((dx < 0 && cameraPos.x - halfX > cb.minX) || (dx > 0 && cameraPos.x + halfX < cb.maxX)) {
					dY = absX - maxX;
					// The overshoot, as a share of the allowed span, scales the height above
					// center. For example, maxX 4, absX 6 and dZ 10 give dY 5.
					dY = dY / maxX * dZ;
				}
			}
			float dY2 = 0;
			if(absY > maxY) {
				float dY3 = absY - maxY;
				dY2 = dY3 / maxY * dZ;
			}
			dY = Math.max(dY, dY2);
			// The raise ramps in over the first 1500 ms of following, so at 750 ms only half of it
			// applies.
			if(ticksElapsed < 1500) {
				dY *= (float) ticksElapsed / 1500;
			}
			dY += cameraPos.z;
			// Keeps the height between the rest height and center plus focal height.
			if(dY < restY) {
				dY = restY;
			} else {
				float maxY2 = c.getCenterY() + c.getFocalHeight();
				if(dY > maxY2) {
					dY = maxY2;
				}
			}
			dY -= cameraPos.z;
			deltaY = dY;
			// The first raise remembers the starting height as the rest height, which mode 100
			// sinks back to.
			if(restY == 0) {
				restY = cameraPos.z;
			}
			movable = false;
			ticksElapsed += ms;
		}
		offsetPosition(deltaX, 0, deltaY);
		VecF3D.popTemps(2);
	}

	/**
	 * Moves from the start position toward the given position at the current speed.
	 * @return fraction of the way covered
	 */
	private float lerpToward(VecF3D targetPos) {
		VecF3D p = VecF3D.getTemp();
		p.setDifference(targetPos, startPos);
		// Duration in seconds is distance / speed. For example, 10 units at speed 20 take 0.5 s,
		// so 250 ms elapsed gives a frac of 0.5.
		float totalTime = p.length() / speed;
		float frac = Math.min((float) getElapsed() / 1000 / totalTime, 1);
		p.x = MathUtil.easeInOutCos(startPos.x, targetPos.x, frac);
		p.y = MathUtil.easeInOutCos(startPos.y, targetPos.y, frac);
		p.z = MathUtil.easeInOutCos(startPos.z, targetPos.z, frac);
		setPosition(p);
		VecF3D.popTemp();
		return frac;
	}

	/**
	 * Stops horizontal drift and drops any pending sink back to the rest height.
	 */
	private void resetSpeed() {
		velocity = 0;
		restY = 0;
	}


	@Override
	protected void applyTransform(VecF3D p) {
		super.applyTransform(p);

		slopeFactor = ((RailConstraint) getLayout()).fractionAt(p.x);
	}

	@Override
	public void onEnter(AmmoLauncher ammo, PhysicsActor launcher0, boolean carrier) {
		// no op
	}

	@Override
	protected void updatePosition(float deltaX, float deltaY, float deltaZ) {
		// While following, only a move made under direct launcher control (not auto-target, flag
		// 0x200000 set) returns to free mode. Any move cancels the 104 and 105 glides.
		if(getMode() == 106) {
			if(launcher.isAutoTarget() || !launcher.containsAny(0x200000)) {
				// ignore x/y moves while the launcher is not under direct control
				deltaX = 0;
				deltaY = 0;
			} else {
				setMode(100);
			}
		} else if(getMode() == 105 || getMode() == 104) {
			setMode(100);
		}
		if(deltaX != 0 || deltaY != 0 || deltaZ != 0) {
			if(deltaX != 0) {
				if(getMode() == 100 && dragging) {
					// Turns a per-frame drag into units per second. For example, 0.5 over a 16 ms
					// frame gives 31.25, which is clamped to 20.
					velocity = 1000 * deltaX / getHost().getFrameMs();
					velocity = MathUtil.clampFloat(velocity, -20, 20);
				} else {
					resetSpeed();
				}
			}
			// While dragging with gravity off, only upward z moves stop motion; with gravity on,
			// any z change does.
			if((!gravityOn && deltaZ > 0) || (gravityOn && deltaZ != 0)) {
				movable = false;
				resetSpeed();
			}
			// Scrolling and zooming are recorded as progress only in free mode.
			if(getMode() == 100) {
				LaunchStats stats = (LaunchStats) getHost().getProgress();
				if(deltaX != 0) {
					stats.setCameraScrolled(true);
				}
				if(deltaZ != 0) {
					stats.setCameraZoomed(true);
				}
			}
			super.updatePosition(deltaX, deltaY, deltaZ);
		}
	}

	@Override
	public boolean canApply(ApplyTarget strategy, int win, int lose) {
		return true;
	}

	@Override
	protected void onPositionChanged(VecF3D p) {
		RailConstraint l = (RailConstraint) getLayout();
		if(getMode() == 101) {
			l.update(p, false, false, false, false);
			movable = false;
		} else {
			// The rail's answer decides whether later moves may continue.
			movable = l.update(p, allowMoveX, gravityOn, movable, true);
		}
	}
	/**
	 * Enables dragging mode
	 */
	public void startDragging() {
		dragging = true;
		gravityOn = false;
	}

	@Override
	public void apply(ApplyTarget s, int player, int opponent) {
		if(player == 100 && getMode() == 104) {
			setMode(105);
		}
	}

	/**
	 * Releases the shot toward the given position.
	 */
	public boolean releaseAt(VecF3D p) {
		allowMoveX = false;
		movable = false;
		gravityOn = true;
		launchDir.set(p);

		RailConstraint rl = (RailConstraint) getLayout();
		// A minY of negative infinity means no focus was set, so the rail's distance is used.
		float bestY = minY == Float.NEGATIVE_INFINITY ? rl.getDistance() : minY;
		launchDir.z = bestY;
		rl.setDepth(bestY);
		// Raises y to at least a quarter of the rail's x offset.
		float edgeX = rl.getOffsetX() * .25f;
		if(launchDir.y < edgeX) {
			launchDir.y = edgeX;
		}
		// Mode 107 glides to launchDir and then switches to mode 103.
		setMode(107);

		return true;
	}

	@Override
	public void onExit(AmmoLauncher penalty, PhysicsActor hardware) {
		// Returns to free mode if the launcher is ready, otherwise glides back.
		setMode(penalty.isReady() ? 100 : 105);
	}
	/**
	 * @param yMin new release focus
	 */
	public void setMinY(float yMin) {
		this.minY = yMin;
	}

	@Override
	protected void onStateChanged(int ms) {
		super.onStateChanged(ms);

		switch(getMode()) {
			// Sweeps at the current velocity and reverses direction whenever a move is blocked.
			case 102:
				if(tryMoveX(velocity * ms / 1000))
					break;
				velocity = -velocity;
				break;
			case 100:
				if(ms > 0) {
					if(restY != 0) {
						// sink back down, no lower than the rest height
						VecF3D p = VecF3D.getTemp();
						getLocalTransform().getTranslation(p);
						// Sinks at the current speed, for example 1 unit per 50 ms at speed 20. On
						// reaching the rest height it stops there and clears restY.
						float maxDeltaY = -speed * ms / 1000;
						float dY = p.z + maxDeltaY;
						float rest = restY;
						if(dY < rest) {
							restY = 0;
							dY = rest;
						}
						offsetPosition(0, 0, dY - p.z);
						VecF3D.popTemp();
					}
					if(velocity != 0) {
						if(!tryMoveX(velocity * ms / 1000)) {
							velocity = 0;
						}
						// Friction applies only below a magnitude of 20, keeping 95% each tick (10
						// becomes 9.5). Faster speeds keep their value.
						if(Math.abs(velocity) < 20)
							velocity -= .05f * velocity;
					}
				}
				break;
			case 105:
				if(ms > 0) {
					if(lerpToward(targetPos) == 1)
						setMode(100);
				}
				break;
			case 106:
				pullToward(launcher, ms);
				break;
			case 107:
				if(ms > 0) {
					if(lerpToward(launchDir) == 1)
						setMode(103);
				}
				break;
			case 108:
				pullToward(((TowerBase) getHost()).getLaunchController(), ms);
				break;
			default:
				break;
		}
	}

	@Override
	public void onStay(AmmoLauncher penalty, PhysicsActor hardware, boolean movable) {
		if(movable) {
			// arrest shot at current location
			resetSpeed();
		}
	}

	@Override
	public void onLaunched(AmmoLauncher penalty, PhysicsActor hardware, VecF3D center, float impact) {
		setMode(106);
		launcher = hardware;
		// For example, impact 3 on a sprite scaled 1.5 gives velocity 3 / 1.5 × 2 = 4.
		velocity = impact / hardware.getSpriteInfo().getScaleFactor() * 2;
		restY = 0;
		ticksElapsed = 0;
	}

	@Override
	public void onRemove(AmmoLauncher w) {
		// Changes mode only when the launcher still has items available and the host has points
		// queued for it.
		if(w.countAvailable() > 0) {
			if(((TowerBase) getHost()).hasPointsQueued(w)) {
				int nextMode;
				if(w.isReady()) {
					nextMode = 100;
				} else {
					nextMode = 105;
				}
				setMode(nextMode);
			}
		}
	}

	@Override
	protected void onModeChanged(int oldMode, int mode) {
		super.onModeChanged(oldMode, mode);
		if(mode != 0) {
			RailConstraint l = (RailConstraint) getLayout();
			VecF3D railStart = l.getEnd();
			boolean center = false;
			// Mode 101, or mode 104 on a rail with no end, places the view at the center.
			if(mode == 101 || (railStart == null && mode == 104)) {
				center = true;
			} else if(mode == 104) {
				// Mode 104 jumps to the rail's end and targets its start for the following glide.
				setPosition(railStart);
				targetPos.set(l.getStart());
				resetSpeed();
			} else if(mode == 105 || mode == 107) {
				speed = 20;
			} else if(mode == 100) {
				resetSpeed();
				speed = 20;
			} else if(mode == 106) {
				getLocalTransform().getTranslation(targetPos);
			} else if(mode == 102) {
				setPosition(railStart);
				velocity = -3;
			}
			if(center) {
				// place at the center of the bounds, scaled to the focal height
				BoundingBox2 bb = l.getBody();
				VecF3D p = VecF3D.getTemp();
				float largerY = l.getFocalHeight();
				// Bound coordinates are converted to world units at the focal height before
				// placing the view.
				float ratio = l.toWorldUnits(largerY);
				p.set(bb.getCenterX() * ratio, bb.getCenterY() * ratio, largerY);
				setPosition(p);
				VecF3D.popTemp();
			}
		}
		// the next move starts from here
		getLocalTransform().getTranslation(startPos);
	}

}
