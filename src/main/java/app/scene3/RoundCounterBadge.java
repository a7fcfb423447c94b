/*
 * Scene node with eight child slots: an optional background (0), a list layout of segment nodes
 * (1), three sprites cut from part2 (2 to 4), an object that setRoundInfo treats as a
 * CountdownBadge (5), a title label (6) and a count label (7). setRoundInfo fills these slots.
 * While a round is active, onStateChanged pulses the whole node's scale and then wobbles each
 * segment. sortByStage lays out matching children of many badges together, one stage at a time.
 * The dark and title text styles are static, so every instance shares them.
 */
package app.scene3;

import ads.auction.AbstractLevelScene;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.slot.SpriteManager;
import app.transform.Transform;
import game.launcher.ClipPickup;
import game.launcher.WorldScene;
import strutil.TextUtils;
import text.layout.FontCache;
import text.layout.TextLayout;
import ui.layout.ListLayout;
import ui.layout.LayoutUtils;
import ads.loader.UiScene;

public class RoundCounterBadge extends SceneNode {
   private static TextLayout darkTextStyle, titleTextStyle;
   private float[] angles;
   private boolean roundActive;
   private int mode2;
   private float scale = 1f;

   public RoundCounterBadge(LevelScene scene, int width, int height, RasterImage image, ImageFragment part,
                            ImageFragment part2) {
      super(scene, width, height);
      initCapacity(8, false);
      setAt(2, 128);

      if (part != null) {
         QuadSprite sprite = scene.newLayerBuffer();

         sprite.drawFragment(image, part, scene.getScale(1));
         setChildAt(0, sprite);
      }

      ListLayout layout = (ListLayout) scene.newObject(23);

      layout.initCapacity(8, true);
      layout.setListAxis(0, 0f, 36);
      layout.getTransformSynced().setScale3(0.8f, 0.8f, 1);
      setChildAt(1, layout);

      FontCache cache = scene.getFactory();

      // The shared styles are created once, by the first instance, from that scene's font cache;
      // later instances reuse them even if their scene differs.
      if (darkTextStyle == null) {
         darkTextStyle = scene.createTextStyle(cache.findGlyph("P2DLTextDark"), -4, 65.28f);
         titleTextStyle = scene.createTextStyle(cache.findGlyph("P2DLTitle"), -4, 65.28f);
         darkTextStyle.ensureLoaded();
         titleTextStyle.ensureLoaded();
      }

      TextLabel label = scene.getText();

      label.attach(darkTextStyle);
      setChildAt(6, label);

      // Unlike the shared styles, the default style is created and loaded for each instance.
      TextLayout style = scene.createTextStyle(cache.findGlyph("P2DLTextDefault"), -4, 61.44f);
      style.ensureLoaded();

      TextLabel label2 = scene.getText();

      label2.attach(style);
      setChildAt(7, label2);

      QuadSprite child = scene.newLayerBuffer();
      QuadSprite child2 = scene.newLayerBuffer();
      QuadSprite child3 = scene.newLayerBuffer();
      float size = scene.getScale(1);

      // Frames 2, 1 and 0 of part2 go to children 2, 3 and 4 in that order. Only child 3 gets
      // updateRect before drawing, and setRoundInfo later redraws that child as a progress bar.
      child.drawFragmentScaled(image, part2, 2, 1, size);
      child2.updateRect();
      child2.drawFragmentScaled(image, part2, 1, 1, size);
      child3.drawFragmentScaled(image, part2, 0, 1, size);
      setChildAt(2, child);
      setChildAt(3, child2);
      setChildAt(4, child3);

      SceneNode child4 = (SceneNode) scene.newObjectWith(615, 1, new Integer(0));
      child4.getTransformSynced().setScaleXY(0.25f);
      setChildAt(5, child4);
   }

   private void addStageNodes(ObjectBlockList list, int stage) {
      SceneNode node;

      // Stage 1 contributes three nodes (children 2 to 4), and stages 2 to 4 contribute children 5
      // to 7. Stage 0, and any other value, contributes the segment layout.
      switch (stage) {
      case 1:
         list.add(childAt(2));
         list.add(childAt(3));
         node = childAt(4);
         break;
      case 2:
         node = childAt(5);
         break;
      case 3:
         node = childAt(6);
         break;
      case 4:
         node = childAt(7);
         break;
      default:
         node = childAt(1);
      }

      list.add(node);
   }

   /**
    * For each stage from 0 to 4, this collects that stage's nodes from every badge and lays them
    * out in one pass, then clears the buffer. Layout therefore runs five times, each over a single
    * stage across all badges. Any element that is not a RoundCounterBadge throws
    * ClassCastException.
    */
   public static void sortByStage(ObjectBlockList list) {
      int size = list.size();
      ObjectBlockList list2 = new ObjectBlockList(32);

      for (int a = 0; a <= 4; ++a) {
         for (int b = 0; b < size; ++b) {
            ((RoundCounterBadge) list.get(b)).addStageNodes(list2, a);
         }

         app.layout.LayoutUtils.layoutTree(list2, 0, list2.size(), Integer.MAX_VALUE, null, 1, null);
         list2.clear();
      }
   }

   private void rebuildSegments(IntBlockList values) {
      AbstractLevelScene scene = (AbstractLevelScene) getGameContext();
      SceneLayerBase world = (WorldScene) scene.getSceneStates();
      SceneNode child = childAt(1);
      int size = values.size();

      angles = new float[size];

      for (int i = 0; i < size; ++i) {
         int num = values.get(i);
         SceneNode node = child.childAt(i);

         // A random phase is drawn for every value, including slots whose node already exists;
         // those nodes are reused, not rebuilt for the new value.
         angles[i] = MathUtil.nextUnitFloat();

         if (node == null) {
            SceneNode node2 = world.resolveSprite(20036, ClipPickup.getClipBonus(num));

            scene.renderElementScaled(node2, scene.getScale(1), 2);
            node = scene.wrapInGroup(node2);
            // The initial tilt is π/40 radians (about 4.5 degrees), pointing one way for phases
            // below 0.5 and the other way otherwise.
            node.getTransformSynced().setRotation(1, (angles[i] < 0.5f ? -1 : 1) * 1.5707964f / 20, 0, 0, 1);
            child.setChildAt(i, node);
         }
      }
   }

   @Override
   protected void onStateChanged(int state) {
      super.onStateChanged(state);

      if (roundActive) {
         // The animation clock starts 500 units after the node's elapsed time, so a negative value
         // means the delay is still running.
         int elapsed = getElapsed() - 500;
         float value;

         // Scale pulse during the first second after a 500 ms delay
         if (elapsed >= 0 && elapsed < 1000) {
            TextLabel label = (TextLabel) childAt(6);
            TextLayout style = label.getRenderer();

            // The style check switches the label to the title style once, on the first frame
            // inside the pulse window. When mode2 is 0, sprite slot 1 is stopped at that same
            // moment.
            if (style != titleTextStyle) {
               label.attach(titleTextStyle);

               if (mode2 == 0) {
                  SpriteManager manager = getGameContext().getContext().getController().getSceneController();

                  if (manager != null) {
                     manager.stopSlot(1);
                  }
               }
            }

            // The pulse is half a sine wave. Example: elapsed 500 gives sin(π/2) = 1 and a scale
            // of 1.25, while elapsed 0 and 1000 give 1.
            value = (float) (1f + 0.25f * Math.sin(((float) elapsed / 1000) * 3.1415927f));
         } else {
            value = 1;
         }

         // The pulse multiplies the base scale set by setScale, so a base of 0.8 peaks at 1.0.
         getTransformSynced().setScaleXY(scale * value);

         // Wobble each segment once the pulse is over
         if (elapsed >= 1000) {
            SceneNode child = childAt(1);
            int count = child.getChildrenCount();
            // value2 cycles from 0 to 1 every 500 units. Each segment's phase, (angle - 0.5) * 2,
            // lies between -1 and 1 and is added before wrapping into 0 to 1. The cosine then
            // swings the segment between -π/40 and π/40, the same magnitude as its initial tilt.
            float value2 = (float) (getElapsed() % 500) / 500;

            for (int a = 0; a < count; ++a) {
               SceneNode node = child.childAt(a);
               float value3 = (float) Math.cos(MathUtil.wrapValue((angles[a] - 0.5f) * 2 + value2, 0, 1) * 6.2831855f);

               node.getTransformSynced().setVector4(value3 * 1.5707964f / 20, 0, 0, 1);
            }
         }
      }
   }

   public void setRoundInfo(IntBlockList values, FormatPart changeStory, int playerCount, int computerCount,
                            boolean roundChanged, int mode2) {
      // roundChanged alone decides whether onStateChanged animates anything; mode2 is also read
      // later for layout and for stopping slot 1.
      this.roundActive = roundChanged;
      this.mode2 = mode2;
      rebuildSegments(values);

      TextLabel label = (TextLabel) childAt(6);

      label.setPart(changeStory);

      // The string from the table is a format taking two arguments, the player count and then the
      // computer count.
      String input = ((UiScene) getGameContext()).getStringTable().getString(2020566649);
      String value = TextUtils.formatArgs(input, new Object[] {new Integer(playerCount), new Integer(computerCount)});

      ((TextLabel) childAt(7)).setPart(new LiteralPart(value));

      // Float division, clamped to 0 to 1 for the bar. Example: 3 of 4 draws 0.75, and 5 of 4
      // draws a full bar.
      float value2 = (float) playerCount / computerCount;
      ((QuadSprite) childAt(3)).drawScaled(MathUtil.clampFloat(value2, 0, 1), 1);

      // The badge gets a target only for a positive mode2, which becomes its use count.
      if (mode2 > 0) {
         ((CountdownBadge) childAt(5)).setTarget("IAC_DEFAULT", mode2);
      }
   }

   /**
    * The new scale takes effect on the next state change, where onStateChanged applies it.
    */
   public void setScale(float s) {
      scale = s;
   }

   @Override
   protected void onBoundsChanged(BoundingBox bb) {
      UiScene scene = (UiScene) getGameContext();
      // All offsets scale with the scene's scale factor. Example: factor 1 gives size2 2749.44 and
      // x about 22.
      float size2 = scene.getScale(1) * 1536 * 1.79f;
      float x = size2 * 0.008f;
      float x2 = 0.0f * size2;
      SceneNode child = childAt(0);

      SceneNode child3 = childAt(2);
      float dimension = child3.getBoundsNode().getSizeX();

      if (child != null) {
         child.getTransformSynced().setTranslationAxis(1, x + x2);
      }

      childAt(1).getTransformSynced().setTranslationAxis(1, x - 0.041f * size2);

      SceneNode child2 = childAt(6);
      Transform transform = child2.getTransformSynced();
      float dimension2 = child2.getBoundsNode().getSizeX();
      float maxSize = dimension * 1.75f;

      transform.setTranslation(0, x - 0.0075f * size2, 0);

      // The title label is shrunk only when it is wider than 1.75 times child 2. Example: child 2
      // is 100 wide and the label 250 wide, so it scales to 0.7.
      if (dimension2 > maxSize) {
         transform.setScaleXY(maxSize / dimension2);
      }

      child3.getTransformSynced().setTranslationAxis(1, x + x);
      childAt(3).getTransformSynced().setTranslationAxis(1, x + x);
      childAt(4).getTransformSynced().setTranslationAxis(1, x + x);

      SceneNode child4 = childAt(5);

      child4.getTransformSynced().setTranslation(0.0525f * size2, x + 0.005f * size2, 0);

      TextLabel label = (TextLabel) childAt(7);

      // The count label is placed relative to the badge in child 5, slightly higher when mode2 is
      // non-zero.
      LayoutUtils.placePair(label, child4, 0, x + size2 * ((mode2 == 0) ? 0.025f : 0.027f),
               label.getRenderer().charWidth('0') * 0);
   }
}
