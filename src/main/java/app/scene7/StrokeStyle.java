/*
 * Stroke settings that a scene node can attach: width, alpha, x and y offsets, a line cap and
 * join, and visible, stroke, fill and shadow flags. The defaults are cap 1, join 0, width 7, alpha
 * 0, offsets 0 and all four flags true. setStroke sets width, alpha, cap and join in one call, and
 * setDefaultStroke does the same with width 7 and alpha 0. Equality runs through sameAs over all
 * ten fields, and copy duplicates them.
 */
package app.scene7;

import ads.sort.Orderable;
import ads.view.Element;

import app.element.RenderContext;

public class StrokeStyle extends Element implements Orderable {

   protected int width;
   protected float alpha;
   protected boolean visible;
   protected float offsetX;
   protected float offsetY;
   protected boolean strokeEnabled;
   protected boolean fillEnabled;
   protected boolean shadowEnabled;
   protected int lineCap;
   protected int lineJoin;


   protected StrokeStyle(RenderContext renderContext)
   {
      super(renderContext, 409);
      // The defaults are applied on construction, so a new style already equals the engine's
      // default style.
      resetDefaults();
   }


   protected StrokeStyle(StrokeStyle item)
   {
      super(item);
      strokeEnabled = item.strokeEnabled;
      fillEnabled = item.fillEnabled;
      shadowEnabled = item.shadowEnabled;
      visible = item.visible;
      lineCap = item.lineCap;
      lineJoin = item.lineJoin;
      width = item.width;
      alpha = item.alpha;
      offsetX = item.offsetX;
      offsetY = item.offsetY;
   }


   public boolean sameAs(StrokeStyle src)
   {
      if (strokeEnabled != src.strokeEnabled) return false;
      if (fillEnabled != src.fillEnabled) return false;
      if (shadowEnabled != src.shadowEnabled) return false;
      if (visible != src.visible) return false;
      if (lineCap != src.lineCap) return false;
      if (lineJoin != src.lineJoin) return false;
      if (width != src.width) return false;
      // Alpha and the offsets are floats compared with !=, so a NaN value never matches.
      if (alpha != src.alpha) return false;
      if (offsetX != src.offsetX) return false;
      if (offsetY != src.offsetY) return false;
      return true;
   }


   public void setStroke(int strokeWidth, float strokeAlpha, boolean enabled)
   {
      // The flag selects cap 1 when true and cap 4 when false, with join 5 either way. For
      // example, setStroke(3, 0.5f, false) gives cap 4, join 5, width 3 and alpha 0.5.
      setCap(enabled ? 1 : 4, 5);
      setWidth(strokeWidth);
      setAlpha(strokeAlpha);
   }


   public final void setDefaultStroke(boolean enabled)
   {
      // Width 7 and alpha 0 match resetDefaults, but the join becomes 5 rather than the reset
      // value 0.
      setStroke(7, 0, enabled);
   }


   public void setWidth(int thickness)
   {
      width = thickness;
   }


   public void setAlpha(float strkAlpha)
   {
      alpha = strkAlpha;
   }


   public void setVisible(boolean flag)
   {
      visible = flag;
   }


   public void setCap(int cap, int size)
   {
      // The first argument goes to lineCap and the second to lineJoin.
      lineCap = cap;
      lineJoin = size;
   }


   public void setShadowEnabled(boolean flag)
   {
      shadowEnabled = flag;
   }


   public void resetDefaults()
   {
      setCap(1, 0);
      setWidth(7);
      setAlpha(0);
      setOffset(0, 0);
      setStrokeEnabled(true);
      setFillEnabled(true);
      setShadowEnabled(true);
      setVisible(true);
   }


   public void setOffset(float offsetX, float offsetY)
   {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }


   public void setStrokeEnabled(boolean flag)
   {
      strokeEnabled = flag;
   }


   // public:

   public final int getWidth()
   {
      return width;
   }


   public final float getAlpha()
   {
      return alpha;
   }


   public final boolean isVisible()
   {
      return visible;
   }


   @Override
   public int compareTo(Object other)
   {
      // Returns 0 only for a StrokeStyle whose ten fields match, and -1 otherwise.
      if (other instanceof StrokeStyle && sameAs((StrokeStyle) other)) return 0;
      return -1;
   }


   public void setFillEnabled(boolean flag)
   {
      fillEnabled = flag;
   }


   @Override
   public Object copy()
   {
      return new StrokeStyle(this);
   }


   public void disableStrokeAndFill()
   {
      // Shadow and visibility are left as they are.
      setStrokeEnabled(false);
      setFillEnabled(false);
   }
}
