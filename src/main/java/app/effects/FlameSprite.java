/*
 * Flame effect whose emit step advances its animation counters using the frame count of emitter 0
 * and whether that emitter contains 1.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import particles.ParticleSpawner;
import particles.SizedItem;

public class FlameSprite extends ShootingActor {
   public FlameSprite(AbstractEntityFactoryScene scene, int startFrame, int animFrames,
      RasterImage sheet, ImageFragment texFrags, float nominalSize) {
      // SizedItem gets 0 as its second argument when several fragments are supplied, and 1 for a
      // single one.
      super(scene, startFrame, animFrames, 529, new SizedItem(
         nominalSize, (texFrags.getCount() > 1 ? 0 : 1), texFrags), sheet, -1, -1);
   }

   @Override
   protected void spawnEmit(float elapsed) {
      ParticleSpawner system = getEmitter(0);
      final int aniFrames = system.getCount();
      boolean repeatCount = system.containsAny(1);
      advanceCounters(elapsed, aniFrames, repeatCount);
   }
}
