/*
 * Scene node that plays a sprite on one line keyframe, switches it to a second one, and then
 * credits units of a store item. The constructor applies primaryTimer first. onStateChanged swaps
 * in secondaryTimer once 500 elapsed units pass and uses remain, stopping sprite slot 2. When that
 * curve reports Integer.MAX_VALUE and slot 1 is empty, it attaches timerSprite and adds usesLeft
 * units to target4. setTarget must run before that last step, because it sets target4 and the use
 * count.
 */
package app.scene3;

import ads.auction.AbstractLevelScene;
import ads.item.QuadSprite;
import app.anim.CurveFactory;
import app.anim.InterpolatedTrack;
import app.anim.KeyframeTrack;
import app.effects.BaseRingEntity;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import app.slot.SpriteManager;
import app.store.CountedStoreItem;
import app.store.PurchaseManager;
import com.nornetor.jmes.math.vec.VecF3D;

public class CountdownBadge extends SceneNode {
   private int usesLeft;
   private CountedStoreItem target4;
   private final PurchaseManager profile;
   private InterpolatedTrack primaryTimer, secondaryTimer;
   private QuadSprite quadSprite;
   BaseRingEntity timerSprite;

   public CountdownBadge(AbstractLevelScene scene, int tag1, int tag2, PurchaseManager profile,
                         QuadSprite sprite) {
      super(scene, tag1, tag2);
      setAt(2, 128);
      this.profile = profile;
      initCapacity(2, false);

      sprite.setBehavior(CurveFactory.createCurveSet(10));

      primaryTimer = CurveFactory.createLine(589505315, 1, 500, 0);
      // Both tracks are built with the same arguments except the second, which is 1 for the
      // primary track and the sprite's count for the secondary track.
      secondaryTimer = CurveFactory.createLine(589505315, sprite.getCount(), 500, 0);
      sprite.applyKeyframe(primaryTimer);
      quadSprite = sprite;
      setChildAt(0, sprite);

      BaseRingEntity child = scene.createSprite(20042, 0);

      child.setAt(2, 4);
      timerSprite = child;
   }

   @Override
   protected void onStateChanged(int state) {
      super.onStateChanged(state);

      QuadSprite sprite = quadSprite;
      int elapsed = getElapsed();
      KeyframeTrack track = sprite.getActiveKeyframe();

      if (track == primaryTimer) {
         // usesLeft is 0 only before setTarget runs, so until then the sprite stays on the primary
         // track.
         if (elapsed >= 500 && usesLeft > 0) {
            track = sprite.getActiveKeyframe();

            if (track != secondaryTimer) {
               sprite.applyKeyframe(secondaryTimer);

               SpriteManager manager = getGameContext().getContext().getController().getSceneController();

               if (manager != null) {
                  manager.stopSlot(2);
               }
            }
         }
      } else if (track == secondaryTimer && sprite.getBehavior().getLastResult() == Integer.MAX_VALUE
               && childAt(1) == null) {
         AbstractLevelScene scene = (AbstractLevelScene) getGameContext();

         timerSprite.removeAll();
         scene.moveSprite(timerSprite, VecF3D.ZERO, 10, 2);
         setChildAt(1, timerSprite);
         target4.addUnits(profile, usesLeft);
      }
   }

   public void setTarget(String key, int v) {
      // The cast throws ClassCastException if the item stored under the key is not a
      // CountedStoreItem.
      target4 = (CountedStoreItem) profile.getProducts().getItemByKey(key);

      // A count of 0 is raised to 1, so at least one unit is credited and shown; negative counts
      // pass through unchanged.
      if (v == 0) {
         v = 1;
      }

      usesLeft = v;
      timerSprite.resizeFor(2, v);
   }

   @Override
   protected void onBoundsChanged(BoundingBox bb) {
      super.onBoundsChanged(bb);
   }
}
