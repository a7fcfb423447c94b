/*
 * Supplies particle sizes by stepping through sampleCount evenly spaced points of the emitter's
 * size curve, then wrapping back to the first.
 */
package game.launcher;

import app.effects.DistanceEmitter;

public class SampleCycler extends DistanceEmitter
{
   private final int sampleCount;
   private int sampleIndex;

   public SampleCycler(int c)
   {
      sampleCount = c;
   }

   public SampleCycler(final SampleCycler m)
   {
      super(m);
      sampleCount = m.sampleCount;
      sampleIndex = m.sampleIndex;
   }

   @Override
   protected float nextParticleSize()
   {
      // With sampleCount 3, successive calls give r of 0, 0.5 and 1, then 0 again.
      float r = sampleIndex / (float)(sampleCount-1);

      if (++sampleIndex == sampleCount)
         sampleIndex = 0;
      return sizeAt(r);
   }

   @Override
   public Object copy()
   {
      return new SampleCycler(this);
   }
}
