/*
 * Scene visitor that removes duplicate attached objects. For each node, every stroke, color,
 * transform and text style is replaced by one shared instance from a per-kind pool of equal
 * values. Stroke and text styles equal to the engine's defaults are detached instead (set to
 * null). Equality comes from each type's compareTo, which returns 0 only when its sameAs holds.
 */
package app.scene7;

import ads.sort.ComparisonUtil;
import ads.sort.Orderable;
import ads.util.ObjectBlockList;
import ads.view.Element;

import app.element.AbstractGroup;
import app.element.SceneVisitor;

public class SceneMerger extends SceneVisitor {

   private final StrokeStyle strokeStyle;
   private final LineStyle textStyle;
   private ObjectBlockList strokePool;
   private ObjectBlockList colorPool;
   private ObjectBlockList transformPool;
   private ObjectBlockList textPool;


   public SceneMerger(SceneEngine context)
   {
      super(context);
      this.strokeStyle = context.getStrokeStyle();
      this.textStyle = context.getTextStyle();
      this.strokePool = new ObjectBlockList(16, 16);
      this.colorPool = new ObjectBlockList(16, 16);
      this.transformPool = new ObjectBlockList(16, 16);
      this.textPool = new ObjectBlockList(16, 16);
   }


   // Returns null when the style equals the default, else the shared pooled instance.
   private static Orderable mergeStyle(ObjectBlockList pool, Orderable styl, Orderable defaultStyle)
   {
      // Color styles and transforms are passed with a null default, so they are only pooled and
      // never dropped.
      if (defaultStyle != null && styl.compareTo(defaultStyle) == 0) return null;
      Orderable existing = ComparisonUtil.findOrAdd(pool, styl);
      // When the pool hands back styl itself, styl is the first of its value, and set(8) marks it.
      if (existing == styl) ((Element) styl).set(8);
      return existing;
   }


   @Override
   public void visit(AbstractGroup parent)
   {
      // The superclass visit runs before this node's attached objects are merged.
      super.visit(parent);
      BaseSceneNode tn = (BaseSceneNode) parent;
      StrokeStyle styl = tn.strokeStyle;
      if (styl != null) {
         styl = (StrokeStyle) mergeStyle(strokePool, styl, strokeStyle);
         // The setter, and with it swapItem, runs only when the instance actually changes. A style
         // equal to the default changes to null and is detached.
         if (styl != tn.strokeStyle) tn.setStrokeStyle(styl);
      }
      ColorStyle colr = tn.colorStyle;
      if (colr != null) {
         colr = (ColorStyle) mergeStyle(colorPool, colr, null);
         if (colr != tn.colorStyle) tn.setColorStyle(colr);
      }
      TransformNode tnod = tn.transformNode;
      if (tnod != null) {
         tnod = (TransformNode) mergeStyle(transformPool, tnod, null);
         if (tnod != tn.transformNode) tn.setTransformNode(tnod);
      }
      LineStyle tstyl = tn.textStyle;
      if (tstyl != null) {
         tstyl = (LineStyle) mergeStyle(textPool, tstyl, textStyle);
         if (tstyl != tn.textStyle) tn.setTextStyle(tstyl);
      }
   }
}
