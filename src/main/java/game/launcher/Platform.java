/*
 * Rope-body platform that redraws its decor into its root node whenever its bounds change, using a
 * BoundingBox2 built from the new outer bounds.
 */
package game.launcher;

import ads.item.ProgressBar;
import app.effects.DecorAttachment;
import app.effects.RopeBody;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneNode;

public class Platform extends RopeBody {
   public Platform(WorldScene factor, int decorKind, int decorId, DecorAttachment decor, SceneNode sfx) {
      super(factor, decorKind, decorId, decor, sfx);
      this.clearAt(2, 128);
   }

   @Override
   protected void onBoundsChanged(BoundingBox outerBounds) {
      WorldScene factor = (WorldScene)this.getWorld();
      BoundingBox2 bounds = BoundingBox2.fromBounds(outerBounds);
      factor.drawSpriteDefault(this.getDecorInfo(), null, (ProgressBar)this.getRootNode(), bounds, null, true);
      // clearPool runs after drawing, so the BoundingBox2 made here must not be kept once this
      // method returns.
      BoundingBox2.clearPool();
   }
}
