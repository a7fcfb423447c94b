/*
 * Scene group node that can hold four attached objects: a stroke style, a color style, a transform
 * node and a text style. Each is attached and released through RefUtil.swapItem, which receives
 * the new object and the old one. The stroke style and the transform are created on demand when
 * something reads or writes them, while the color and text styles are only set from outside. A
 * copied node shares the source's attached objects rather than cloning them, and onDestroy
 * releases all four.
 */
package app.scene7;

import ads.sort.ComparisonUtil;

import app.element.AbstractGroup;
import app.element.BaseDrawable;

import app.refs.RefUtil;

public abstract class BaseSceneNode extends AbstractGroup {

   /**
    * These static defaults come from the first engine that builds a node, and later engines never
    * replace them, because both are guarded by the null check on defaultStrokeStyle.
    */
   protected static StrokeStyle defaultStrokeStyle;
   protected static LineStyle defaultTextStyle;

   protected TransformNode transformNode;
   protected ColorStyle colorStyle;
   protected StrokeStyle strokeStyle;
   protected LineStyle textStyle;

   protected BaseSceneNode(BaseSceneNode item)
   {
      super(item);
      // Null is passed as the previous value because the new node holds nothing yet; the same
      // objects as item are attached, not copies.
      strokeStyle = (StrokeStyle) RefUtil.swapItem(this, item.strokeStyle, null);
      colorStyle = (ColorStyle) RefUtil.swapItem(this, item.colorStyle, null);
      transformNode = (TransformNode) RefUtil.swapItem(this, item.transformNode, null);
      textStyle = (LineStyle) RefUtil.swapItem(this, item.textStyle, null);
   }


   protected BaseSceneNode(SceneEngine engine)
   {
      super(engine);
      if (defaultStrokeStyle == null) {
         defaultStrokeStyle = engine.getStrokeStyle();
         defaultTextStyle = engine.getTextStyle();
      }
   }


   @Override
   public int evaluate(int original)
   {
      // The result is the lowest of the group value, the transform value and the color value. For
      // example, 5, 3 and 7 give 3. Stroke and text styles are not consulted.
      int evaluate = super.evaluate(original);
      final BaseDrawable tn = transformNode;
      if (tn != null) {
         int value = tn.evaluate(original);
         if (value < evaluate) evaluate = value;
      }
      final BaseDrawable cs = colorStyle;
      if (cs != null) {
         int value = cs.evaluate(original);
         if (value < evaluate) evaluate = value;
      }
      return evaluate;
   }


   @Override
   protected void onDestroy()
   {
      // The superclass is torn down first, and then each attached object is released through its
      // setter, so swapItem sees each old object.
      super.onDestroy();
      if (strokeStyle != null) setStrokeStyle(null);
      if (colorStyle != null) setColorStyle(null);
      if (transformNode != null) setTransformNode(null);
      if (textStyle != null) setTextStyle(null);
   }


   @Override
   public boolean hasSortKeyProvider()
   {
      // True if the group itself, the color style or the transform reports a provider; stroke and
      // text styles are not checked.
      if (super.hasSortKeyProvider()) return true;
      BaseDrawable cs = colorStyle;
      if (cs != null && cs.hasSortKeyProvider()) return true;
      BaseDrawable tn = transformNode;
      return tn != null && tn.hasSortKeyProvider();
   }


   @Override
   public final void updateState()
   {
      // A copy takes its own transform node; one never made (getChildState makes it on demand)
      // stays to be made.
      if (transformNode != null) setTransformNode((TransformNode) transformNode.copy());
   }


   @Override
   public final int getChildState(int index)
   {
      // Because of ensureTransform, transformNode is never null on the next line.
      ensureTransform();
      return transformNode.getChannel(index);
   }


   @Override
   public final boolean isRenderable()
   {
      ensureTransform();
      return transformNode.isEnabled();
   }


   @Override
   public boolean isEqualTo(AbstractGroup obj)
   {
      // The cast below requires obj to be a BaseSceneNode. Each attached object is then compared
      // with ComparisonUtil.equalsOrdered, in a fixed order.
      if (!super.isEqualTo(obj)) return false;
      BaseSceneNode cn = (BaseSceneNode) obj;
      if (!ComparisonUtil.equalsOrdered(strokeStyle, cn.strokeStyle)) return false;
      if (!ComparisonUtil.equalsOrdered(colorStyle, cn.colorStyle)) return false;
      if (!ComparisonUtil.equalsOrdered(transformNode, cn.transformNode)) return false;
      if (!ComparisonUtil.equalsOrdered(textStyle, cn.textStyle)) return false;
      return true;
   }


   @Override
   public void setParamFloat(int param, float value)
   {
      // param becomes the stroke width and value the alpha, e.g. (3, 0.5f) gives width 3 and alpha
      // 0.5; a filtered texture at index 0 gives the round cap. The node needs a child at index 0.
      getStrokeStyle().setStroke(param, value, getChildAt(0).isFilterEnabled());
   }


   @Override
   public void setParamInt(int param, int value)
   {
      // The param value is the channel index passed to the transform, which is created first if it
      // is missing.
      ensureTransform();
      transformNode.setChannel(param, value);
   }


   protected void ensureTransform()
   {
      // The transform comes from getContext().newObject, while getStrokeStyle uses getOwner().
      if (transformNode == null) setTransformNode((TransformNode) getContext().newObject(411));
   }


   // public:

   public final StrokeStyle getStrokeStyle()
   {
      // The stroke style is created on first read, so this getter never returns null, unlike
      // getColorStyle and getTransformNode.
      if (strokeStyle == null) setStrokeStyle((StrokeStyle) getOwner().newObject(409));
      return strokeStyle;
   }


   public final ColorStyle getColorStyle()
   {
      return colorStyle;
   }


   public final TransformNode getTransformNode()
   {
      return transformNode;
   }


   public boolean hasTransform()
   {
      // False until a transform has been attached or created on demand by getChildState,
      // isRenderable or setParamInt.
      return transformNode != null;
   }


   public void setStrokeStyle(StrokeStyle styl)
   {
      // swapItem receives the new style and the old one, and its result becomes the stored style;
      // passing null detaches the style.
      strokeStyle = (StrokeStyle) RefUtil.swapItem(this, styl, strokeStyle);
   }


   public void setColorStyle(ColorStyle colr)
   {
      colorStyle = (ColorStyle) RefUtil.swapItem(this, colr, colorStyle);
   }


   public void setTransformNode(TransformNode nod)
   {
      transformNode = (TransformNode) RefUtil.swapItem(this, nod, transformNode);
   }


   public void setTextStyle(LineStyle textStyle)
   {
      this.textStyle = (LineStyle) RefUtil.swapItem(this, textStyle, this.textStyle);
   }
}
