/*
 * HUD panel that adds an optional info page and lays out its children at fixed fractions of the
 * root's bounds. The info page is created only when the scene attribute HANDRANK_INFO_PAGE_ENABLED
 * is true. onStateChanged activates it at most once, in mode 2 and state 0. createExtraNode fills
 * the extra node's labels from the current level set, and onBoundsChanged positions children 0 to
 * 5 of the root.
 */
package app.scene3;

import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import app.effects.FlockAgent;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene.DualRangeGroup;
import app.scene2.HudPanel;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import game.launcher.AbstractWeapon;
import game.launcher.ScriptedLevel;

public class HandRankInfoScreen extends HudPanel {
   private static final IntPairSet DEFAULT_PAIRS = new IntPairSet(
            new int[] {603, -2, 508, 134});

   private boolean infoShown;
   private final CounterOverlay infoPage;

   public HandRankInfoScreen(LevelScene scene, int tag1, int tag2, ItemRef info) {
      super(scene, tag1, tag2, info, true, true);
      setSlotBuffer(0, DEFAULT_PAIRS);
      setPrimaryIds(512, 5);

      // When the attribute is false, infoPage stays null and onStateChanged never tries to show
      // it.
      infoPage = scene.getAttributes().getBoolean("HANDRANK_INFO_PAGE_ENABLED")
               ? (CounterOverlay) createChild(612, 0,
                        ItemRef.wrap(getLevelSet()))
               : null;

      setCountEnabled(false);
      // This multiplies whatever step the superclass constructor set, so a step of 1 becomes 100.
      setScoreStep(getScoreStep() * 100);
   }

   @Override
   protected void onStateChanged(int state) {
      super.onStateChanged(state);

      if (getMode() == 2 && getState() == 0) {
         // infoShown latches only after a successful activation. If canDismiss refuses, later
         // state changes try again.
         if (!infoShown && getElapsed() > 0 && infoPage != null) {
            AppScreen screen = getRootHandler();

            if (screen.canDismiss(infoPage)) {
               screen.activate(infoPage);
               infoShown = true;
            }
         }
      }
   }

   @Override
   public void setRampLevel(int v) {
      super.setRampLevel(v);
   }

   @Override
   protected SceneNode createExtraNode() {
      SlotHolder item = (SlotHolder) super.createExtraNode();
      SceneNode node = item.getAltItem();
      SceneLayerBase layer = getSceneContext();
      FlockAgent set = getLevelSet();
      // When describeResult returns null, the minimum label of child 3 keeps its existing part.
      FormatPart part = ScriptedLevel.getSecondaryCache().describeResult(layer.getStringTable(), set.getFilter(), 2);

      if (part != null) {
         ((DualRangeGroup) node.childAt(3)).getMinLabel().setPart(part);
      }

      DualRangeGroup group = (DualRangeGroup) node.childAt(4);
      // Child 4 is offset by the width of one space in its minimum label's font.
      group.setOffset(group.getMinLabel().getRenderer().charWidth(' '));
      return item;
   }

   @Override
   protected SceneNode createBlankGroup() {
      return null;
   }

   /**
    * The level set is the world data's current ammo; the cast fails if the world data is not an
    * AbstractWeapon.
    */
   protected final FlockAgent getLevelSet() {
      return ((AbstractWeapon) getWorldData()).getCurrentAmmo();
   }

   @Override
   protected void onBoundsChanged(BoundingBox bb) {
      SceneNode body = getRoot();
      SceneNode child = body.childAt(0);
      SceneNode child3 = body.childAt(2);
      SceneNode child4 = body.childAt(3);
      SceneNode child5 = body.childAt(4);
      SceneNode child6 = body.childAt(5);
      BoundingBox rb = body.getBoundsNode();
      float x = rb.getCenterX();
      float y1 = rb.minY, y2 = rb.maxY;
      
      // Children 2 to 4 are used without null checks, so they must exist. Example: with minY 0 and
      // maxY 100 they sit at heights 30, 78 and 97.
      child3.getTransformSynced().setTranslation(x, MathUtil.lerp(y1, y2, 0.3f), 0);
      child4.getTransformSynced().setTranslation(x, MathUtil.lerp(y1, y2, 0.78f), 0);
      child5.getTransformSynced().setTranslation(x, MathUtil.lerp(y1, y2, 0.97f), 0);
      
      if (child != null) {
         child.getTransformSynced().setTranslation(x, MathUtil.lerp(y1, y2, 0.83f), 0);
      }

      if (child6 != null) {
         // Child 5 is placed at 27.5% across the new bounds rather than at the root's centre x.
         child6.getTransformSynced().setTranslation(bb.lerpX(0.275f), MathUtil.lerp(y1, y2, 0.85f), 0);
      }

      SceneNode child2 = body.childAt(1);

      if (child2 != null) {
         BoundingBox cb = child2.getBoundsNode();

         // This aligns child 1's own minimum corner with the bounds' minimum corner. Example:
         // bb.minX 10 and cb.minX -5 give x 15.
         child2.getTransformSynced().setTranslation(bb.minX - cb.minX, bb.minY - cb.minY, 0);
      }
   }
}
