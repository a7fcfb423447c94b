package game.launcher;

import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.effects.ViewNode;
import app.physics.joint.JointState;
import app.physics.joint.MultiPointJoint;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF3D;

public class Magnet  extends PhysicsActor {
  /**
   * Scratch vector shared by all magnets and overwritten on each collision.
   */
  private final static VecF3D tmpVel = new VecF3D();
  private float pullStrength;
  private int releaseTime;

  /**
   * Copy constructor
   *
   * @param src Source
   */
  public Magnet(Magnet src) {
    super(src);
    pullStrength = src.pullStrength;
    releaseTime = src.releaseTime;
  }

  public Magnet(WorldScene world, int block, int image, final DecorAttachment parent,
      final SceneNode position) {
    super(world, block, image, parent, position);
    // Range 0 and the 4194304 flag are set before the pull strength is derived.
    setRange(0f);
    set(4194304);
    // Must run after super, since it reads the section and body. Example: getVolume() = 4 at time scale 1
    // gives 2 * 2.6 = 5.2; at time scale 2 it is a quarter of that, 1.3.
    computePullStrength(2.6f);
    setReleaseTime(500);
  }

  @Override
  protected JointState createBodyDef(DecorAttachment parent, ViewNode position) {
    JointState rc = super.createBodyDef(parent, position);
    rc.scale = 0f;
    rc.offsetX = 1f;
    return rc;
  }

  @Override
  public void onStateChanged(int delta) {
    super.onStateChanged(delta);

    // The mode 100 set in resolveCollision ends once elapsed time reaches releaseTime, returning
    // to mode 0.
    if (getMode() == 100) {
      if (getElapsed() >= releaseTime) {
        setMode(0);
      }
    }
  }

  @Override
  public float resolveCollision(MultiPointJoint contact, PhysicsActor target) {
    // Always returns 0, whether or not a pull was applied.
    float rc = 0f;

    // A pull strength of 0 skips everything: no velocity change, path move or mode change.
    if (pullStrength != 0f) {
      PhysicsBody controller = target.getBody();
      controller.getPosition(tmpVel);
      float len = tmpVel.length();
      tmpVel.scaleLocal(pullStrength / len);
      controller.setLinearVelocity(tmpVel);
      getWorld2().moveToEntity(12);
      setMode(100);
    }

    return rc;
  }

  /**
   * Gets the time after which the magnet returns to its initial state.
   *
   * @return Release time
   */
  public final int getReleaseTime() {
    return releaseTime;
  }

  /**
   * Sets the time after which the magnet returns to its initial state.
   *
   * @param newVal Release time
   */
  public void setReleaseTime(int newVal) {
    releaseTime = newVal;
  }

  @Override
  public Object copy() {
    return new Magnet(this);
  }

  /**
   * Sets the pull strength.
   *
   * @param newVal Pull strength
   */
  public void setPullStrength(float newVal) {
    pullStrength = newVal;
  }

  /**
   * Computes the pull strength from the body volume and the time scale.
   *
   * @param secondsBound Multiplier
   */
  public final void computePullStrength(float secondsBound) {
    float timeScale = getSection().getScaledSpeed();
    // The strength is sqrt(getVolume()) divided by the square of the time scale, times secondsBound.
    setPullStrength((float) Math.sqrt(getBody().getVolume()) / (timeScale * timeScale) * secondsBound);
  }
}
