/*
 * Color parameters that a scene node can attach: a mode, a scale, an x and y offset and a packed
 * int color. fill first lets the superclass take a parameter code and otherwise maps four codes to
 * setters. Two styles are equal only when sameAs finds every field the same, and compareTo reports
 * only that equality. copy builds a new instance field by field.
 */
package app.scene7;

import ads.sort.Orderable;

import app.element.BaseDrawable;
import app.element.RenderContext;
import app.layout.ColorUtil;

public class ColorStyle extends BaseDrawable implements Orderable {

   protected float scale;
   protected float offsetX;
   protected float offsetY;
   protected int color;
   protected int mode;


   protected ColorStyle(RenderContext renderContext)
   {
      // resetDefaults is not called here, so a new instance starts with every field zero, for
      // example scale 0 rather than the scale 1 that resetDefaults sets.
      super(renderContext, 408);
      set(32);
   }


   protected ColorStyle(ColorStyle item)
   {
      super(item);
      mode = item.mode;
      scale = item.scale;
      offsetX = item.offsetX;
      offsetY = item.offsetY;
      color = item.color;
   }


   @Override
   public boolean fill(int paramType, float[] params)
   {
      // Codes the superclass handles never reach the switch, and unknown codes return false. Every
      // case reads only params[0] or the first values of params.
      boolean res = super.fill(paramType, params);
      if (!res) {
         res = true;
         switch (paramType)
         {
            case 18 :
               // keeps the alpha byte of the current color
               setColor(color & 0xff000000 | ColorUtil.packFloats(0, params, 0));
               break;

            case 101 :
               setScale(params[0]);
               break;

            // Code 104 changes only offsetY and code 108 changes only offsetX; the other offset
            // keeps its current value.
            case 104 :
               setOffset(offsetX, params[0]);
               break;

            case 108 :
               setOffset(params[0], offsetY);
               break;

            default:
               res = false;
         }
      }
      return res;
   }


   public final int getMode()
   {
      return mode;
   }


   public boolean sameAs(ColorStyle src)
   {
      // Floats are compared with !=, so a NaN scale or offset makes even sameAs(this) false.
      if (mode != src.mode) return false;
      if (scale != src.scale) return false;
      if (offsetX != src.offsetX) return false;
      if (offsetY != src.offsetY) return false;
      if (color != src.color) return false;
      return true;
   }


   public void setColor(int colr)
   {
      color = colr;
   }


   public void resetDefaults()
   {
      setMode(0);
      setScale(1);
      // Defaults are mode 0, scale 1, offset (0, 1) and color 0.
      setOffset(0, 1);
      setColor(0);
   }


   public void setScale(float scale)
   {
      this.scale = scale;
   }


   public void setOffset(float offsetX, float offsetY)
   {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }


   public void setMode(int colorMode)
   {
      mode = colorMode;
   }


   // Orderable:

   @Override
   public int compareTo(Object other)
   {
      // Returns 0 only for a ColorStyle with equal fields and -1 for everything else, including
      // other types. It tests equality and does not give an order.
      if (other instanceof ColorStyle && sameAs((ColorStyle) other)) return 0;
      return -1;
   }


   @Override
   public Object copy()
   {
      return new ColorStyle(this);
   }
}
