/*
 * Ring particle entity that emits radial bursts of sparks. pickSpawnSlot turns each spawn request
 * into a burst of getMaxCount sparks and returns -1 instead of a slot index. emitSparks scatters
 * the sparks in a small disc around the origin, each with a random direction, a speed derived from
 * range through Kinematics.speedFromRange, and a random sprite. spawnEmit fades them and
 * integrates them in 3D, bounded by radiusLimit.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import app.math.MathUtil;
import app.physics.joint.Kinematics;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.SizedItem;

public class SparkEmitter2 extends  BaseRingEntity
{
   private final float radiusLimit;
   private int emitCount = 600;
   private int emitRadius = 1200;

   public SparkEmitter2(AbstractEntityFactoryScene section,int domain,
                        int col,RasterImage image,ImageFragment sprites2,
                        ImageFragment flares,ImageFragment burst,float maxDimension)
   {
      super(section,domain,col,671,SizedItem.wrapAll(maxDimension,0,new ImageFragment[]{sprites2,
            flares,burst}),image,-1,-1);
      this.radiusLimit = clampRadius(Float.POSITIVE_INFINITY);
      setCutoff(-Float.MAX_VALUE);
      setAngleRange(-4.712389f,4.712389f,false);
   }
   
   public SparkEmitter2(AbstractEntityFactoryScene section,int domain,int col,
                        RasterImage image,ImageFragment[] children,
                        float maxDimension)
   {
      super(section,domain,col,671,SizedItem.wrapAll(maxDimension,0,children),
            image,-1,-1);
      this.radiusLimit = clampRadius(Float.POSITIVE_INFINITY);
      setCutoff(-Float.MAX_VALUE);
      setAngleRange(-4.712389f,4.712389f,false);
   }

   public void emitSparks(int domainID,VecF3D origin,float range,int count)
   {
      // Sparks start within 10% of range from the origin: a range of 50 gives a disc of radius 5.
      float spread = range * 0.1f;
      float velScalar = Kinematics.speedFromRange((float)Math.PI / 4.0f,
                                                  Math.abs(2.0f * radiusLimit),
                                                  range);
      // Domain 2 uses 7.5% of range, others 20%: a range of 50 gives 3.75 or 10.
      float dimensionScale = range * ((domainID == 2) ? 0.075f : 0.2f);
      float kx = 1.0f;
      float ky = 1.0f;
      int spacing = count / 6;
      int cap = count / spacing;

      int emitterTotal = getEmitterTotal();

      for (int i = 0;i < count;i++)
      {
         // Directions are spread uniformly over the full circle.
         double angle = 2.0f * (float)Math.PI * MathUtil.nextUnitFloat();
         float dirX = (float)Math.cos(angle);
         float dirY = (float)Math.sin(angle);
         float radius = MathUtil.nextUnitFloat() * spread;
         
         // Maps a unit random value onto a factor from 0.1 to 1, so no spark is launched at zero
         // speed.
         float speedVariance = 0.9f * MathUtil.nextUnitFloat() + 0.1f;

         float positionX = origin.x + radius * dirX;
         float positionY = origin.y + radius * dirY;
         float size = dimensionScale;

         // Picks a sprite uniformly from the emitters; sprite 2 gets half the size.
         int spriteIDA = MathUtil.nextInt(emitterTotal);

         if (spriteIDA == 2)
         {
            size *= 0.5f;
         }

         float velX = speedVariance * dirX * velScalar;
         float velY = speedVariance * dirY * velScalar;

         float velZ = 0;

         int colorId = -1;
         int groupID = 0;
         int spriteIDB = 0;

         spawnAt(positionX,positionY,0,velX * kx,velY * ky,velZ,size,
                 colorId,spriteIDA,groupID,spriteIDB);
      }

   }

   @Override
   public int getMaxCount(int spriteIDA)
   {
      // Burst size per group as passed by pickSpawnSlot: 100 sparks for group 2, 20 otherwise.
      return (spriteIDA == 2) ? 100 : 20;
   }

   @Override
   protected void spawnEmit(float dt)
   {
      fadeColors(dt,emitCount,emitRadius);
      // Integration uses a third of radiusLimit's magnitude together with radiusLimit itself.
      integrate3D(dt,0.33f * Math.abs(radiusLimit),radiusLimit);
   }

   @Override
   public int pickSpawnSlot(int groupID,VecF3D location,float range)
   {
      emitSparks(groupID,location,range,getMaxCount(groupID));
      return -1;
   }
}
