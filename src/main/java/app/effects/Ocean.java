/*
 * Ring particle entity that fills its bounds with a row of wave particles drifting toward -x and
 * wrapping around. When the state changes while no particles are live, onStateChanged sets default
 * wave sizes from the bounds width and default speeds from the actor's value, where none were set.
 * It then spawns evenly spaced waves with random radius, jitter and speed. spawnEmit moves each
 * live wave every step and wraps it around once it has fully left either edge.
 */
package app.effects;

import app.geom3d.BoundingBox;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import app.math.MathUtil;
import particles.SizedItem;

public class Ocean extends BaseRingEntity
{
   private int waterColor = 105500;
   /**
    * NEGATIVE_INFINITY marks a range as unset; only the min is checked, so passing it as min
    * through a setter also counts as unset.
    */
   private float waveAmplitudeMin = Float.NEGATIVE_INFINITY;
   private float waveAmplitudeMax;
   private float waveSpeedMin = Float.NEGATIVE_INFINITY;
   private float waveSpeedMax;

   public Ocean(AbstractEntityFactoryScene section,int domain,
                int col,RasterImage image,ImageFragment wave1,
                float maxDimension)
   {
      this(section,domain,col,new SizedItem[]{new SizedItem(maxDimension,0,wave1)},
           image,-1,-1);
   }
   
   public Ocean(AbstractEntityFactoryScene section,int domain,int col,
                SizedItem[] children,RasterImage image,int duration,
                int delayRate)
   {
      super(section,domain,col,179,children,image,duration,delayRate);
      setAt(3,128);
   }

   public void setWaveSize(float min,float max)
   {
      waveAmplitudeMin = min;
      waveAmplitudeMax = max;
   }
   
   public void setWaveSpeed(float min,float max)
   {
      waveSpeedMin = min;
      waveSpeedMax = max;
   }
 
   @Override
   protected void onStateChanged(int newState)
   {
      // Waves are spawned only when none are live, so repeated state changes do not pile up waves.
      if (getLiveCount() == 0x00)
      {
         ActorBase scene = getActor();
         BoundingBox bounds = getBoundsNode();
         float dx = bounds.getSizeX();
         float dt = scene.getValue();
         
         if(waveAmplitudeMin == Float.NEGATIVE_INFINITY)
         {
            // A bounds width of 14 gives radii between 1 and 2.
            setWaveSize(dx / 7.0f / 2.0f,dx / 7.0f);
         }
         
         if(waveSpeedMin == Float.NEGATIVE_INFINITY)
         {
            setWaveSpeed(0.5f * dt, 2.0f * dt);
         }
         
         float xRange = dx + 2 * waveAmplitudeMax;
         float maxDepth = 0;

         // spread the waves evenly across the bounds plus one wave on each side
         int waveCount = (int)(xRange / (waveAmplitudeMax * 2.25));
         float waveStep = xRange / waveCount;
         // The lerp at 1 yields half a step, so with minX 0 the first wave sits at -2 + 2.25 =
         // 0.25.
         float offsetX = bounds.minX - waveAmplitudeMax + MathUtil.lerp(0.0f,waveStep / 2.0f,1.0f);
         
         for(int i=0;i<waveCount;i++)
         {
            float radius = MathUtil.lerp(waveAmplitudeMin,
                   waveAmplitudeMax,MathUtil.nextUnitFloat());
            // Scaled below by 0.7 times the radius, this jitters each wave around its slot.
            float centerX = MathUtil.nextSignedFloat();
            // Negated so every wave moves toward -x.
            float speedX = -MathUtil.lerp(waveSpeedMin,waveSpeedMax,
                  MathUtil.nextUnitFloat());
            float positionX = waveStep * i + offsetX + 0.7f * radius * centerX;
            
            spawnWave(positionX,maxDepth,radius,speedX);
         }
         
      }
      super.onStateChanged(newState);
   }

   private void spawnWave(float x,float y,float size,float velocityX)
   {
      // Waves start at y 0, the maxDepth chosen above, with no vertical or z velocity.
      spawnAt(x, y, 0, velocityX, 0, 0, size,-1,0,0,0);
   }

   @Override
   protected void spawnEmit(float dt)
   {
      BoundingBox bounds = getBoundsNode();
      int[] timers = getTimers();
      float[] positionBuffer = getPositions();
      float[] velocityBuffer = getVelocities();
      float[] spriteBuffer = getLifetimes();
      
      int total = getLiveCount();
      int offset = 0;
      int off3 = 0;
      int stride = 3;
      
      // Walks slots until getLiveCount live ones are seen, skipping empty slots marked by
      // Integer.MIN_VALUE. off3 still advances for empty slots, so it stays at i times 3.
      for(int i=0;offset<total;i++)
      {
         if(timers[i] != Integer.MIN_VALUE)
         {
            offset++;
            int ix = off3 + 0;
            
            float vx = velocityBuffer[ix];
            float nx = positionBuffer[ix] + vx * dt;
            
            // The per-slot value in the lifetimes buffer serves as the wave's size for the wrap
            // test.
            float baseSize = spriteBuffer[i];
            
            // wrap waves that leave the bounds around to the other side
            if (vx < 0 && nx + baseSize < bounds.minX)
            {
               // With bounds 0 to 10 and size 2, a wave reaching -2.1 reappears at 12, fully
               // outside the right edge.
               nx = bounds.maxX + baseSize;
               
            }
            else if (vx > 0 && nx - baseSize > bounds.maxX)
            {
               nx = bounds.minX - baseSize;
            }
            
            positionBuffer[ix] = nx;
            
            ix++;
            // The second component is integrated without any wrapping.
            positionBuffer[ix] += velocityBuffer[ix] * dt;
         }
         
         off3 += stride;
         
      }
   }

}
