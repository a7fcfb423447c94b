/*
 * Effect widget whose images come from one asset cut into four grid frames, which are registered
 * as a single track group keyed 508/18. addBonusLayer builds that group, and bindEntry later reads
 * its four parts back by index to build the effect layers. addBonusFrame binds a text style to
 * render layer 17, sized from the height of the same 508/18 image. pickVariant maps a level to a
 * variant by reducing its screen index modulo the primary cache's card total.
 */
package app.scene3;

import ads.auction.AbstractLevelScene;
import ads.auction.EffectWidget;
import ads.collections.PairHandlers;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.TrackGroup;
import ads.loader.ItemData;
import ads.request.GameLevel2;
import ads.request.LevelSetManager;
import ads.util.ObjectBlockList;
import app.scene2.TutorialScene;
import game.launcher.ScriptedLevel;
import text.layout.FontGlyph;

public class BonusSlotView extends EffectWidget {
   public BonusSlotView(LevelScene scene, int tag1, int tag2) {
      super(scene, tag1, tag2);
      set(524288);
   }

   public static void addBonusFrame(TutorialScene scene, FontGlyph part, FontGlyph part2) {
      // Layout preparation runs before the render callback is bound, so layer 17 is set up on top
      // of the prepared layout.
      EffectWidget.prepareLayout(scene, part, part2);
      // Layer 17 uses 65% of the height of the 508/18 image.
      scene.bindRenderCallback(17, scene.createTextStyle(part2, -4, scene.findTile(508, 18).getHeight() * 0.65f));
   }

   public static void addBonusLayer(AbstractLevelScene scene, String name, int assetId) {
      GridFrame p1 = new GridFrame(0f, 0f, 370f, 510f, 4, 1, 36);
      GridFrame p2 = new GridFrame(1850f, 0f, 198f, 230f, 1, 1, 36);
      GridFrame p3 = new GridFrame(0f, 510f, 270f, 270f, 1, 4, 36);
      GridFrame p4 = new GridFrame(1480f, 0f, 370f, 510f, 1, 1, 36);

      // The order of fragments is significant: bindEntry passes parts 0 to 3 by index, so
      // reordering this array changes which frame feeds each effect layer.
      PairHandlers delta = new TrackGroup(508, 18, name,
               new ImageFragment[] { new ImageFragment(p1, assetId).setScale(0.60f),
                        new ImageFragment(p2, assetId).setScale(0.80f), new ImageFragment(p3, assetId).setScale(0.19f),
                        new ImageFragment(p4, assetId).setScale(0.60f) });

      delta.setRange(524, 5);
      // The group is added only when no layer with the same identity exists, so repeated calls do
      // not stack duplicates.
      scene.addLayerIfAbsent(delta);
   }

   @Override
   protected void bindEntry(TrackGroup group, ItemData info) {
      buildEffectLayers(info.anchor.valueAt(0), group.firstTypedValue(), group.getPart(0), group.getPart(1),
               group.getPart(2), group.getPart(3), null, -0.05f, 0.345f, -0.075f);
   }

   @Override
   public void handleEvent(ObjectBlockList list) { }

   @Override
   protected int pickVariant(GameLevel2 level) {
      // Example: screen index 7 with 5 cards gives variant 2. A card total of zero makes the
      // modulo throw ArithmeticException.
      int setId = LevelSetManager.getLevelSetFactory().toScreenIndex(level.getId())
               % ScriptedLevel.getPrimaryCache().getCardTotal();

      return setId;
   }
}
