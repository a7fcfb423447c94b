/*
 * Launch body that sets a fixed state flag, takes a range of 7.5 and turns to face its velocity
 * through a RotateToVelocityBehavior; copy builds a new Tank from this one.
 */
package game.launcher;

import app.effects.DecorAttachment;
import app.effects.RotateToVelocityBehavior;
import app.scene5.SceneNode;

public class Tank extends LaunchBody {
   public Tank(Tank from) {
      super(from);
   }

   protected Tank(WorldScene factor, int decorKind, int decorId, DecorAttachment decor, SceneNode sfx) {
      super(factor, decorKind, decorId, decor, sfx);
      this.set(8388608);
      this.setRange(7.5F);
      this.addBehavior(new RotateToVelocityBehavior());
   }

   @Override
   public Object copy() {
      return new Tank(this);
   }
}
