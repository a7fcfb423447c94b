/*
 * A node that places itself at a given point, pulled back along z by a quarter of the camera zoom,
 * and fills a pooled bounding box from the camera at that distance; a weapon shape is stored
 * through setWeapon.
 */
package app.effects;

import app.geom3d.BoundingBox2;
import app.math.MathUtil;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

public class HeadSprite extends SceneNode {
   private CompositeShape weapon;

   public HeadSprite(AbstractEntityFactoryScene activity, int start, int end) {
      super(activity, start, end);
      initCapacity(16, true);
   }

   protected void drawHead(VecF3D point, float zBase, float temp, Camera offscreen) {
      float z = offscreen.getZoom();
      final float FUDGE = 0.25f;
      // With a zoom of 2 the node sits at point.z - 0.5.
      float distance = FUDGE*z;
      MathUtil.clampFloat(temp / z, 0, 1);
      getTransformSynced().setTranslation(point.x, point.y, point.z-distance);
      BoundingBox2 source = BoundingBox2.obtain();
      VecF3D.getTemp();
      VecF3D.getTemp();
      offscreen.fillBoundsAt(distance, zBase, source);
      if (getChildrenCount() > 0) {
         childAt(0);
         weapon.getPart(0);
         throw null;
      }
      // Releases the pooled box and the two temporary vectors taken above, matching the two
      // getTemp calls.
      BoundingBox2.clearPool();
      VecF3D.popTemps(2);
   }

   /**
    * @param weapon the weapon to set
    */
   public void setWeapon(CompositeShape weapon) {
      this.weapon = weapon;
   }
}
