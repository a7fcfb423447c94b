/*
 * Text line attributes that a scene node can attach: size, weight and style numbers plus bold,
 * italic and underline flags. A new instance starts from resetDefaults, and copy duplicates all
 * six fields. sameAs compares every field, and compareTo returns 0 only when sameAs holds, so the
 * class is used for equality and not for sorting.
 */
package app.scene7;

import ads.sort.Orderable;
import ads.view.Element;

import app.element.RenderContext;

public class LineStyle extends Element implements Orderable {

   protected int size;
   protected int weight;
   protected int style;
   protected boolean bold;
   protected boolean italic;
   protected boolean underline;


   protected LineStyle(RenderContext renderContext)
   {
      super(renderContext, 410);
      // Unlike ColorStyle and TransformNode, this constructor applies the defaults itself: size 1,
      // with the other numbers 0 and the flags false.
      resetDefaults();
   }


   protected LineStyle(LineStyle item)
   {
      super(item);
      style = item.style;
      weight = item.weight;
      size = item.size;
      bold = item.bold;
      italic = item.italic;
      underline = item.underline;
   }


   public boolean sameAs(LineStyle src)
   {
      // All six fields must match; no field is ignored.
      if (style != src.style) return false;
      if (weight != src.weight) return false;
      if (size != src.size) return false;
      if (bold != src.bold) return false;
      if (italic != src.italic) return false;
      if (underline != src.underline) return false;
      return true;
   }


   public void setStyle(int form)
   {
      style = form;
   }


   public void resetDefaults()
   {
      setStyle(0);
      setSize(1);
      setWeight(0);
      setBold(false);
      setItalic(false);
      setUnderline(false);
   }


   public void setItalic(boolean flag)
   {
      italic = flag;
   }


   public void setUnderline(boolean flag)
   {
      underline = flag;
   }


   public void setSize(int units)
   {
      size = units;
   }


   public void setBold(boolean flag)
   {
      bold = flag;
   }


   public void setWeight(int width)
   {
      weight = width;
   }


   // Orderable:

   @Override
   public int compareTo(Object other)
   {
      if (other instanceof LineStyle && sameAs((LineStyle) other)) return 0;
      // Any field mismatch or any object that is not a LineStyle gives -1, never a positive value.
      return -1;
   }


   @Override
   public Object copy()
   {
      return new LineStyle(this);
   }
}
