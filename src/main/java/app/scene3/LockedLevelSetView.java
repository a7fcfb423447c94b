/*
 * Level-set card view built from two track groups, 508/16 and 508/17, that share one grid frame.
 * Its static block overwrites inherited JumpOffsets layout values when the class loads. paint
 * builds text layers from parts 0 and 1, and adds a purchase widget from buildLockIcon when a
 * matching product exists. createPortrait stacks a base sprite and, for the active entry, a lock
 * badge taken from part 2. onBoundsChanged then shifts that badge down by a fraction of child 0's
 * height.
 */
package app.scene3;

import ads.auction.AbstractLevelScene;
import ads.collections.PairHandlers;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TrackGroup;
import ads.loader.IndexedItemData;
import ads.loader.ItemData;
import ads.request.LevelGroup;
import ads.sort.ValueHolder;
import ads.trajectory.StoreProducts;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.scene.SlotPairGroup;
import app.scene.ToggleOptionScene;
import app.scene2.JumpOffsets;
import app.scene2.TutorialScene;
import app.scene4.CardHolder;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import game.launcher.DimensionedEntity;
import text.layout.FontGlyph;

public class LockedLevelSetView extends JumpOffsets {
   static {
      // These are static fields read through JumpOffsets, so loading this class changes the values
      // every JumpOffsets user sees.
      bowDrop = -0.065f;
      tailDrop = -0.36f;
      hullOffsetX = 0;
      hullOffsetY = 0.25f;
      mastOffsetX = 0;
      sailLift = 0.38f;
      gaffeOffsetX = 0;
      gaffeLift = 0.22f;
      boomOffset = .1f;
   }

   /**
    * The badge offset is a fraction of child 0's height; negative values move it down.
    */
   private static float lockedOffset = -.025f;

   private SceneNode lockBadge;

   public LockedLevelSetView(LevelScene scene, int id1, int id2) {
      super(scene, id1, id2, false);
   }

   private SlotPairGroup buildLockIcon(LevelGroup data) {
      AbstractLevelScene scene = getOwner3();
      PurchaseManager manager = scene.getContext().getInputSystem();

      // No widget is built without a purchase manager, or when the data reports isFirstLocked.
      if (manager != null && !data.isFirstLocked()) {
         // The product key is indexed by the data's width, so each level-set width looks up its
         // own unlock product.
         String key = StoreProducts.indexedKey("levelset_key_open", data.getWidth());
         StoreProduct product = manager.getProducts().getProduct(key);

         if (product != null) {
            ItemData info = new IndexedItemData(product, 0);
            FormatPart changeStory = ToggleOptionScene.buildToggleOptions(scene, product, 0);

            // The same formatted part serves as the item's anchor and, below, as the widget's
            // target slot text.
            info.setAnchorAndStyle(changeStory, scene.getEntry(4));

            SlotPairGroup widget = (SlotPairGroup) scene.createWidget(508, 23, info);

            widget.getTargetSlot().setPart(changeStory);
            widget.getTransformSynced().setUniformScale(0.7f);
            return widget;
         }
      }

      return null;
   }

   public static void addSideButtons(TutorialScene scene, FontGlyph main, FontGlyph shadow) {
      // boomOffset is 0.1 here, because calling this method first runs the static block above. A
      // 508/16 image 40 high gives sizes 4, 3.4 and 7.
      float size = scene.findTile(508, 16).getHeight() * JumpOffsets.boomOffset;
      scene.bindRenderCallback(14, scene.createTextStyle(shadow, -3, size));
      scene.bindRenderCallback(15, scene.createTextStyle(shadow, -3, size * 0.85f));
      scene.bindRenderCallback(16, scene.createTextStyle(shadow, -3, size * 1.75f).setScale(0.7f));
   }

   public static void addLevelSetFrames(AbstractLevelScene scene, String name, int assetId) {
      // p1 is split between the groups: 508/16 takes subFragment(0, 4) and 508/17 takes
      // subFragment(4, 1). Each group is registered under its own range, 524/6 and 524/7.
      GridFrame p1 = new GridFrame(0f, 0f, 370f, 510f, 5, 1, 36);
      GridFrame p2 = new GridFrame(1850f, 0f, 198f, 230f, 1, 1, 36);
      GridFrame p3 = new GridFrame(0f, 1820f, 215f, 226f, 4, 1, 36);

      // The part order matters: paint reads parts 0 and 1, and createPortrait uses part 2 for the
      // lock badge.
      PairHandlers group = new TrackGroup(508, 16, name,
               new ImageFragment[] { new ImageFragment(p1, assetId).subFragment(0, 4).setScale(1.15f),
                        new ImageFragment(p2, assetId).setScale(1.15f),
                        new ImageFragment(p3, assetId).setScale(1.15f) });

      group.setRange(524, 6);
      scene.addLayerIfAbsent(group);

      group = new TrackGroup(508, 17, name,
            new ImageFragment[] { new ImageFragment(p1, assetId).subFragment(4, 1).setScale(1.15f) });

      group.setRange(524, 7);
      scene.addLayerIfAbsent(group);
   }

   @Override
   public void paint(TrackGroup group, ValueHolder item) {
      CardHolder holder = (CardHolder) item;
      // Both casts throw ClassCastException if the item is not a CardHolder wrapping a
      // DimensionedEntity.
      DimensionedEntity data = (DimensionedEntity) holder.getHolder();
      SlotPairGroup widget = buildLockIcon(data);

      buildTextLayers(data, holder.holder, group, group.getPart(0), null, null, group.getPart(1), widget, false);
   }

   @Override
   protected SceneNode createPortrait(TrackGroup group, ImageFragment frame, int index,
                                       float alt, boolean active) {
      AbstractLevelScene scene = getOwner3();
      RasterImage image = group.firstTypedValue();
      ImageFragment baseFrame = group.getPart(2);
      QuadSprite s1 = scene.newBufferWith(image, frame, index, 1, alt);
      SceneNode node = scene.createGroup(2);

      node.setAt(2, 128);
      node.addChild2(s1);

      // lockBadge keeps only the most recently created active badge, and that one is the badge
      // onBoundsChanged repositions.
      if (active) {
         lockBadge = scene.newBufferWith(image, baseFrame, index, 1, alt);
         node.addChild2(lockBadge);
      }

      return node;
   }

   @Override
   protected void onBoundsChanged(BoundingBox bb) {
      super.onBoundsChanged(bb);

      if (lockBadge != null) {
         SceneNode node = childAt(0);

         // Example: a child 0 height of 200 times -0.025 moves the badge 5 units down.
         lockBadge.getTransformSynced()
                  .setTranslation(0, node.getBoundsNode().getSizeY() * lockedOffset, 0);
      }
   }
}
