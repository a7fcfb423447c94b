/*
 * Launch body with flag 8388608 set, a range of 3 and a rotate-to-velocity behavior. The flag
 * keeps LaunchBody.onPhysicsStateChanged from removing it from the section's slots after launch.
 */
package game.launcher;

import app.effects.DecorAttachment;
import app.effects.RotateToVelocityBehavior;
import app.scene5.SceneNode;

public class PassiveBody extends LaunchBody {

  /**
   * Copy constructor
   *
   * @param src Source
   */
  public PassiveBody(PassiveBody src) {
    super(src);
  }

  protected PassiveBody(final WorldScene world, int block, int image, final DecorAttachment parent,
      final SceneNode position) {
    super(world, block, image, parent, position);
    set(8388608);
    setRange(3f);
    addBehavior(new RotateToVelocityBehavior());
  }

  @Override
  public Object copy() {
    return new PassiveBody(this);
  }
}
