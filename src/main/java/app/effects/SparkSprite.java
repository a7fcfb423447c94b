/*
 * Animates spark particles by frame. On each step, a live particle's frame number is its timer
 * divided by the time scale of 66. The particle is removed once that frame reaches the frame count
 * of the emitter for its group. Spawning resets the particle's first angle entry to zero.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import particles.SizedItem;

public class SparkSprite extends BaseRingEntity {
   public SparkSprite(AbstractEntityFactoryScene activity, int start, int end, RasterImage sheet,
      ImageFragment[] texFrags, float nominalSize) {
      super(activity, start, end, 799, SizedItem.wrapAll(nominalSize, 1, texFrags), sheet, -1, -1);
      setTimeScale(66);
   }

   @Override
   protected void spawnEmit(float elapsed) {
      int[] timers = getTimers();
      byte[] groupIds = getGroups();
      short[] frameNums = getCounters();
      int scale = getTimeScale();
      int sum = getLiveCount();
      for (int m = 0, i = 0, n; m < sum; i++) {
         n = timers[i];
         if (n != Integer.MIN_VALUE) {
            m++;
            // Integer division: a timer of 200 with scale 66 gives frame 3.
            n /= scale;
            frameNums[i] = (short)n;
            if (n >= getEmitter(groupIds[i]).getCount()) {
               removeParticle(i);
            }
         }
      }
   }

   @Override
   public int spawnAt(float x, float y, float z, float ax, float ay, float az,
      float sizeScale, int parentIndex, int parentGroup, int particleFlags, int v2) {
      int n = super.spawnAt(x, y, z, ax, ay, az, sizeScale, parentIndex, parentGroup,
         particleFlags, v2);
      if (n != -1) {
         // The angle array is strided, so the particle's first entry is at stride·n.
         getAngles()[getAngleStride() * n] = 0;
      }
      return n;
   }
}
