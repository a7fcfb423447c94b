/*
 * Spawns particles at a fixed spacing along the straight line the source transform moves each
 * step, carrying the leftover distance into the next step. The remainder field starts at
 * Float.MAX_VALUE as a marker meaning that no previous position exists yet.
 */
package app.effects;

import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF2Util;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.ParticleEmitter;

/**
 * Emits particles at even spacing along the path travelled by the source.
 */
public class DistanceEmitter extends ParticleEmitter
{
   /**
    * One scratch vector is shared by every instance and is overwritten on each onStep.
    */
   private static final VecF3D tempPosition = new VecF3D();

   private float spacing;
   private float remainder;
   private VecF3D lastPosition;

   public DistanceEmitter()
   {
      spacing = 5.0f;
      remainder = Float.MAX_VALUE;
      lastPosition = new VecF3D();
   }

   public DistanceEmitter(DistanceEmitter rhs)
   {
      super(rhs);

      spacing = rhs.spacing;
      remainder = rhs.remainder;
      lastPosition = new VecF3D();
      lastPosition.set(rhs.lastPosition);
   }

   @Override
   public Object copy()
   {
      return new DistanceEmitter(this);
   }

   protected float nextParticleSize()
   {
      // Passed as the size of every spawned particle; subclasses can override it to vary the size.
      return Float.MAX_VALUE;
   }

   public void setSpacing(float s)
   {
      spacing = s;
      // Resets the carried distance, so the next step only records the position and emits nothing.
      remainder = Float.MAX_VALUE;
   }

   @Override
   protected void onStep(int time)
   {
      Transform gun = getSource();

      gun.getTranslation(tempPosition);
      float remaining;
      if (remainder == Float.MAX_VALUE)
      {
         // On the first step there is no segment yet, so the next particle is placed one full
         // spacing ahead.
         remainder = spacing;
      }
      else
      {
         float dx = tempPosition.x-lastPosition.x;
         float dy = tempPosition.y-lastPosition.y;
         float length = VecF2Util.length(dx, dy);

         // With spacing 5, remainder 2 and a segment 12 long, particles spawn at distances 2 and
         // 7, and the loop stops at 12, leaving remainder 0.
         for (remaining = remainder; remaining < length; remaining += spacing)
         {
            float t = remaining/length;
            float x = lastPosition.x+dx*t;
            float y = lastPosition.y+dy*t;
            // Only x and y are interpolated along the segment; z is taken from the current
            // position.
            float z = tempPosition.z;
            spawn(x, y, z, nextParticleSize());
         }

         remainder = remaining-length;
      }

      lastPosition.set(tempPosition);
   }
}
