package game.launcher;

import app.effects.DecorAttachment;
import app.physics.joint.Kinematics;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF2Util;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Launch body that is sent to a tapped target position and turns toward it.
 */
public class SpinningProjectile extends LaunchBody implements PointPredicate {
  /** Temp vectors for the steering calculation */
  private static VecF3D tmpPos = new VecF3D(),
    tmpVel = new VecF3D(),
    tmpDir = new VecF3D(),
    tmpOffset = new VecF3D();
  /** Target position in world coordinates */
  private VecF3D target6 = new VecF3D();

  private boolean turning;

  /**
   * A limit of 2π places no restriction on turning.
   */
  private float turnRate, maxAngle = (float) Math.PI * 2f;

  /**
   * Only the parent state is copied; the target, turn rate and turning flag start at their
   * defaults.
   */
  public SpinningProjectile(SpinningProjectile other) {
    super(other);
  }

  protected SpinningProjectile(WorldScene stage, int typeX, int typeY,
                               DecorAttachment body, SceneNode node) {
    super(stage, typeX, typeY, body, node);
    set((1 << 24) + (1 << 23));
    setRange(3);
  }

  /**
   * Detaches the launch controller
   */
  private void disarm() {
    ((TowerBase) getSection()).getLaunchController().releaseAll();
  }

  /**
   * Returns true
   * @return true
   */
  @Override
  public boolean isDetachable() {
    return true;
  }

  /**
   * Launches toward the target position
   */
  protected void launch() {
    // A non-zero turn rate enables steering in onStateChanged.
    turnRate = getBody().getMass() * 75;
    TowerBase stage = (TowerBase) getSection();
    stage.getLaunchController().grab(this, target6);
    stage.sweepQuery(this, null, getBody().getExtent(), 20008, null);
    getWorld2().moveToEntity(5);
    // Mode 102 makes canLaunch false, so a projectile launches only once.
    setMode(102);
    ((TowerBase) getSection()).despawnUnit(this);
  }

  /**
   * Returns true if not blocked and the mode is neither 1 nor 102
   * @return true if launch is possible
   */
  protected boolean canLaunch() {
    int mode = getMode();
    return !containsAny(1 << 21) && (mode != 1 && mode != 102);
  }

  /*
   * Steers toward the target and turns in the direction of movement
   */
  @Override
  protected void onStateChanged(int mode) {
    super.onStateChanged(mode);
    PhysicsBody body = getBody();
    if (body.getWorld() != null) {
      body.getPosition(tmpVel);
      float vX, vY;
      if (turnRate != 0) {
        getWorldTransform().getTranslation(tmpPos);
        Kinematics.intersectSphere(tmpPos, tmpVel, target6, VecF3D.ZERO,
          turnRate, tmpDir, tmpOffset);
        float dot = tmpVel.x * tmpOffset.x + tmpVel.y * tmpOffset.y;
        // Steering starts on the first positive dot product. Once turning, a negative one clears
        // the turn rate and detaches the controller.
        if (dot < 0 && turning) {
          turnRate = 0;
          disarm();
        }
        else {
          if (dot > 0)
          turning = true;
          float r = VecF2Util.length(tmpOffset.x, tmpOffset.y);
          // Scales the offset to length turnRate × mode / tickRate; e.g. 150 × 2 / 60 gives 5.
          float v = turnRate * mode / getWorld().getContext().getFrameRate() / r;
          tmpOffset.x *= v;
          tmpOffset.y *= v;
          body.getLinearVelocity(tmpOffset);
        }
        vX = target6.x - tmpPos.x;
        vY = target6.y - tmpPos.y;
      }
      else {
        vX = tmpVel.x;
        vY = tmpVel.y;
      }

      // Faces the target while steering, otherwise along tmpVel.
      turnTowards(vX, vY, maxAngle, mode);
    }
  }

  /**
   * Returns true if launch is possible.
   */
  @Override
  public boolean isAutoTarget() {
    return canLaunch();
  }

  /**
   * Launches toward the given position if possible
   * @param from	target position
   * @return true if launched
   */
  @Override
  public final boolean accepts(VecF3D from) {
    if (canLaunch() && from != null) {
      target6.set(from);
      launch();
      // The phase is set only after launch has run.
      playAnimation(1);
      return true;
    }
    return false;
  }

  /**
   * Registers and detaches the launch controller
   */
  @Override
  protected void unregisterFromWorld() {
    super.unregisterFromWorld();
    // Registration always ends with the controller detached.
    disarm();
  }

  @Override
  public Object copy() {
    return new SpinningProjectile(this);
  }
}
