/*
 * Launch body that, when accepted at a point while not flagged 2097152 and not already spinning,
 * sets a mass-based spin speed and a spin timer of 100000, then despawns through the TowerBase
 * section. On each state change while the timer is positive, it writes a frame-scaled x value into
 * the shared scratch vector before the velocity call. Any sustained contact zeroes the timer,
 * which is the only reset in this class.
 */
package game.launcher;

import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.physics.joint.MotorJoint;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

public class Spinner extends LaunchBody implements PointPredicate {

  private static VecF3D tmpVel = new VecF3D();
  private int spinTimer;
  private float spinSpeed;

  /**
   * Copy constructor
   *
   * @param src Source
   */
  public Spinner(Spinner src) {
    // Only LaunchBody state is copied; spinTimer and spinSpeed start at zero, so a copy can spin.
    super(src);
  }

  protected Spinner(final WorldScene world, int block, int image, final DecorAttachment parent,
      final SceneNode position) {
    super(world, block, image, parent, position);
    set(8388608);
    setRange(3f);
  }

  protected void startSpin() {
    PhysicsBody controller = getBody();
    controller.getPosition(tmpVel);
    // spinSpeed is 50 times controller.getMass(). Its sign is flipped when tmpVel.c is positive after
    // the read.
    spinSpeed = controller.getMass() * 50f;

    if (tmpVel.x > 0f) {
      spinSpeed = -spinSpeed;
    }

    spinTimer = 100 * 1000;
    ((TowerBase) getSection()).despawnUnit(this);
  }

  protected boolean canSpin() {
    return !containsAny(2097152) && (spinTimer == 0);
  }

  @Override
  protected void onStateChanged(int delta) {
    super.onStateChanged(delta);

    if (spinTimer > 0) {
      PhysicsBody controller = getBody();
      // Example: spinSpeed 100, delta 33 and a 33 ms frame give an x value of 100.
      tmpVel.x = (spinSpeed * delta) / getSection().getFrameMs();
      controller.getLinearVelocity(tmpVel);
    }
  }

  @Override
  protected void onContactSustain(MotorJoint contact, PhysicsActor other) {
    super.onContactSustain(contact, other);

    if (spinTimer > 0) {
      spinTimer = 0;
    }
  }

  @Override
  public void onLaunched(final AmmoLauncher launcher, final PhysicsActor target,
      final VecF3D intersection, final float strength) {
    super.onLaunched(launcher, target, intersection, strength);
    PhysicsBody controller = getBody();
    controller.setDensity(-6.2831855f);
  }

  @Override
  public final boolean accepts(final VecF3D position) {
    if (canSpin()) {
      startSpin();
      playAnimation(1);
      return true;
    }

    return false;
  }

  @Override
  public Object copy() {
    return new Spinner(this);
  }

}
