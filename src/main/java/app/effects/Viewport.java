/*
 * Holds a view transform with its X and Y ranges and two ItemSets, fixed at construction.
 * createTransform builds such a transform from a range, an offset and view ratios.
 */
package app.effects;

import app.transform.Matrix4;
import app.transform.Transform;

public class Viewport
{
   private final Transform matrix;
   private final float rangeX;
   private final float rangeY;
   private final ItemSet width;
   private final ItemSet height;
   
   public Viewport(Transform matrix,float rangeX,float rangeY,ItemSet w,
                   ItemSet h)
   {
      this.matrix = matrix;
      this.rangeX = rangeX;
      this.rangeY = rangeY;
      this.width = w;
      this.height = h;
   }

   public static Transform createTransform(float range,float offsetX,
                                           float offsetY,float viewRatioX,
                                           float viewRatioY)
   {
      Matrix4 matrix = new Matrix4();
      // Shifts by the negated offset so the offset point goes to the origin, then by 1000 times
      // range in y.
      matrix.translateBy(1,-offsetX,-offsetY,0.0f);
      matrix.translateBy(1,0,1000.0f * range,0);
      // With range 2 and viewRatioX 1, an x of 2 scales to 1; y is scaled by a negative factor,
      // which flips its direction.
      matrix.scaleBy(1,1.0f / (viewRatioX * range),1.0f / 
                (-viewRatioY * range),1.0f);
      return matrix;
   }
   
   public final ItemSet getWidth()
   {
      return width;
   }
   
   public final ItemSet getHeight()
   {
      return height;
   }

   public final float getRangeY()
   {
      return rangeY;
   }

   public final float getRangeX()
   {
      return rangeX;
   }

   public final Transform getMatrix()
   {
      return matrix;
   }
}
