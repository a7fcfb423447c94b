/*
 * A ring-shaped burst effect. Each spawn request emits ten particles evenly around a circle, each
 * with a color from a fixed palette. Each step fades their colors and integrates them in 2D with a
 * radius taken from the actor's gravity.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import app.math.MathUtil;
import app.physics.joint.Kinematics;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.SizedItem;

public class RingBurst extends BaseRingEntity
{
   /**
    * Six fully opaque ARGB colors.
    */
   private static final int[] RING_COLORS = new int[] {
      0xFFFF0000,
      0xFF00FF00,
      0xFF0000FF,
      0xFFFFFF00,
      0xFFFF00FF,
      0xFF00FFFF
   };

   private int width;
   private int height;
   private final float ringRadius;

   public RingBurst(AbstractEntityFactoryScene app, int type, int flags, RasterImage source, ImageFragment fragment,
      ImageFragment flbImage, float radius)
   {
      this(app, type, flags, source, new ImageFragment[] {fragment, flbImage}, radius);
   }

   public RingBurst(AbstractEntityFactoryScene app, int type, int flags, RasterImage source,
      ImageFragment[] fragments, float radius)
   {
      // Subtype 671 is fixed, and -1 is passed for both the frame rate and the lifetime.
      super(app, type, flags, 671, SizedItem.wrapAll(radius, 0, fragments), source, -1, -1);

      this.width = 800;
      this.height = 1200;
      // POSITIVE_INFINITY selects the diameter; with a gravity of -10 the ring radius is 20.
      this.ringRadius = clampRadius(Float.POSITIVE_INFINITY);

      // Particles are cut off at the bottom (minY) of the actor's physics body, and the angle
      // range is ±3π/2.
      setCutoff(getActor().getPhysicsShape().getBody().minY);
      setAngleRange(-4.712389f, 4.712389f, false);
   }

   @Override
   protected void spawnEmit(float deltaT)
   {
      // The fixed 800 by 1200 area is passed to the color fade on every step.
      fadeColors(deltaT, width, height);

      integrate2D(deltaT, ringRadius);
   }

   @Override
   public int pickSpawnSlot(int id, VecF3D worldPosition, float initialVelocity)
   {
      emitRing(worldPosition, initialVelocity, 10);
      // Always emits a ring of 10 and returns -1, so no single slot is reported.
      return -1;
   }

   // spawns n particles spread evenly around a full circle, each with a random palette color
   public void emitRing(VecF3D worldPosition, float initialVelocity, int n)
   {
      float units = getActor().getUnitSize();
      int[] palette = RING_COLORS;

      // The launch speed is derived from a π/4 angle, the absolute ring radius and the given
      // velocity, then scaled into world units.
      float speed = Kinematics.speedFromRange(0.7853982f, Math.abs(ringRadius), initialVelocity);
      for (int i = 0; i < n; i++)
      {
         float r = speed*units;
         // The step is 2π/n. With n = 10 the step is 2π/10, about 0.628
         // rad.
         float angle = ((float)i)/n*6.2831855f;
         float dx = r*(float)Math.cos(angle);
         // Every particle also gets a downward offset of half the ring radius, so the ring is
         // biased toward negative y.
         float dy = r*(float)Math.sin(angle)-ringRadius/2;
         spawnAt(worldPosition.x, worldPosition.y, worldPosition.z, dx, dy, 0.0f, 0.15f*initialVelocity,
            (palette == null) ? -1 : palette[MathUtil.nextInt(palette.length)], 0, 0, 0);
      }
   }

}
