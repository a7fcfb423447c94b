/*
 * Launch body that, once launched, requests a pathing trail into its own slot controller. In mode
 * 2 it can be accepted at a point, which despawns it and sets mode 1. When unregistered it
 * releases the trail slot and relaunches itself through the TowerBase section at its stored speed:
 * as a heavy unit when second() is 0, otherwise as a regular unit.
 */
package game.launcher;

import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.effects.RotateToVelocityBehavior;
import app.slot.SlotController;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

public class Pod extends LaunchBody implements PointPredicate {
  private final SlotController trail;
  private int hitLimit;
  private float speed;

  /**
   * Copy constructor
   *
   * @param src Source
   */
  public Pod(Pod src) {
    super(src);
    // Each Pod gets its own new trail controller; the source's trail is not shared.
    trail = new SlotController();
    hitLimit = src.hitLimit;
    speed = src.speed;
  }

  protected Pod(final WorldScene world, final int block, int image, final DecorAttachment parent,
      final SceneNode position) {
    super(world, block, image, parent, position);
    trail = new SlotController();
    // With Integer.MAX_VALUE as the limit, the mode 2 timeout in onStateChanged never fires unless
    // setHitLimit lowers it.
    setHitLimit(Integer.MAX_VALUE);

    float range;
    // Images 0 and 2 get speed 1 and range 4.5; any other image gets speed 1.5 and range 6.
    switch (image) {
      case 0:
      case 2: {
        setSpeed(1f);
        range = 4.5f;
        break;
      }

      default: {
        setSpeed(1.5f);
        range = 6f;
        break;
      }
    }

    setRange(range);
    addBehavior(new RotateToVelocityBehavior());
  }

  public final float getSpeed() {
    return speed;
  }

  public void setHitLimit(int ms) {
    hitLimit = ms;
  }

  public void setSpeed(float amount) {
    speed = amount;
  }

  @Override
  protected void onStateChanged(int delta) {
    super.onStateChanged(delta);

    if (getMode() == 2) {
      if (getElapsed() >= hitLimit) {
        setMode(1);
      }
    }
  }

  @Override
  public boolean isAutoTarget() {
    return getMode() == 2;
  }

  @Override
  public void onLaunched(final AmmoLauncher launcher, final PhysicsActor target,
      final VecF3D intersection, final float strength) {
    super.onLaunched(launcher, target, intersection, strength);
    getSection().getPathing().request(13, -1, 2, true, trail);
  }

  @Override
  public final boolean accepts(final VecF3D position) {
    if (getMode() == 2) {
      TowerBase tower = (TowerBase) getSection();
      tower.despawnUnit(this);
      setMode(1);
      return true;
    }

    return false;
  }

  @Override
  protected void unregisterFromWorld() {
    super.unregisterFromWorld();
    TowerBase tower = (TowerBase) getSection();
    trail.releaseSlot();

    if (second() == 0) {
      tower.launchHeavy(this, true, speed);
    } else {
      tower.launchUnit(this, true, speed);
    }
  }

  @Override
  public Object copy() {
    return new Pod(this);
  }

}
