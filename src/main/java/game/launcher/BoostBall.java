/*
 * Launch body that bounces when a point is tested against it. accepts checks canBounce, then
 * applyBounce builds an upward force in the static scratch vector and counts the bounce; the
 * second bounce despawns the ball through the TowerBase section. The scratch vector is shared by
 * every instance, so its contents only hold until the next call.
 */
package game.launcher;

import app.effects.DecorAttachment;
import app.effects.RotateToVelocityBehavior;
import app.effects.ViewNode;
import app.physics.joint.JointState;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

public class BoostBall extends LaunchBody implements PointPredicate {

  private static VecF3D tmpForce = new VecF3D();
  /** Number of bounces */
  private int bounceCount;
  /** Force scale setting */
  private float forceScale;

  /**
   * Copy constructor
   *
   * @param src Source
   */
  public BoostBall(BoostBall src) {
    super(src);
    // bounceCount is not carried over, so a copy starts with no bounces.
    forceScale = src.forceScale;
  }

  protected BoostBall(final WorldScene world, int block, int image, final DecorAttachment parent,
      final SceneNode position) {
    super(world, block, image, parent, position);
    set(25165824);
    setRange(3f);
    setForceScale(1f);
    addBehavior(new RotateToVelocityBehavior());
  }

  private void applyForce(VecF3D vOut) {
    PhysicsBody controller = getBody();
    float mass = controller.getMass();

    // The y component is gravity times mass times forceScale times 1040 (52 * 4 * 5), scaled by 33
    // over the frame time; a 33 ms frame gives a factor of 1, a 66 ms frame halves it.
    vOut.set(0f,
        getSection().getGravity() * mass * forceScale * 52f * 4f * 5f * (33f / getSection().getFrameMs()), 0f);
  }

  /**
   * Sets force scale setting, a multiplier of the bounce force.
   *
   * @param amount Multiplier value
   */
  protected void setForceScale(float amount) {
    forceScale = amount;
  }

  protected void applyBounce() {
    PhysicsBody controller = getBody();
    applyForce(tmpForce);
    controller.getLinearVelocity(tmpForce);

    // Pre-increment leaves the count at 1 after the first bounce, and the second bounce reaching 2
    // despawns; any later bounce passes 2 and does not despawn again.
    if (++bounceCount == 2) {
      ((TowerBase) getSection()).despawnUnit(this);
    }

    getWorld2().moveToEntity(8);
  }

  /**
   * Checks whether the ball can bounce.
   */
  protected boolean canBounce() {
    return !containsAny(2097152);
  }

  @Override
  protected JointState createBodyDef(DecorAttachment parent, ViewNode position) {
    JointState rc = super.createBodyDef(parent, position);
    rc.infinite = 4f;
    return rc;
  }

  @Override
  public boolean isAutoTarget() {
    return getMode() != 1;
  }

  @Override
  public final boolean accepts(final VecF3D position) {
    if (canBounce()) {
      applyBounce();
      playAnimation(1);
      return true;
    }

    return false;
  }

  @Override
  public Object copy() {
    return new BoostBall(this);
  }
}
