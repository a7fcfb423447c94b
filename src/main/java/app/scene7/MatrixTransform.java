/*
 * Transform that keeps its four vectors in one 16-float array, four floats per vector, starting at
 * the offsets in COLUMN_OFFSETS. The rotation is stored in matrix[7], which lies inside vector 1's
 * block. Channels are packed from and unpacked into that block through ColorUtil.
 */
package app.scene7;

import ads.util.ArrayOps;

import app.element.RenderContext;
import app.layout.ColorUtil;

public class MatrixTransform extends TransformNode {

   /**
    * Vector i starts at 4 * i; an index outside 0..3 throws ArrayIndexOutOfBoundsException here.
    */
   protected static final int[] COLUMN_OFFSETS = {0, 4, 8, 12};

   protected final float[] matrix = new float[16];


   protected MatrixTransform(RenderContext renderContext)
   {
      super(renderContext);
      resetDefaults();
   }


   protected MatrixTransform(MatrixTransform item)
   {
      super(item);
      // All 16 values are copied, so the copy owns its own array.
      System.arraycopy(item.matrix, 0, matrix, 0, matrix.length);
   }


   @Override
   public boolean sameAs(TransformNode other)
   {
      if (!super.sameAs(other)) return false;
      MatrixTransform src = (MatrixTransform) other;
      // firstMismatch returns -1 when no index differs.
      if (ArrayOps.firstMismatch(matrix, src.matrix) != -1) return false;
      return true;
   }


   @Override
   public void setRotation(float angle)
   {
      matrix[7] = angle;
   }


   @Override
   public void setVector(int index, float x, float y, float w)
   {
      int tempIndex = COLUMN_OFFSETS[index];
      // For vector 1 the rotation already in matrix[7] is passed as the first value so it is
      // written back; the other vectors pass 1.
      float tempValue = index == 1 ? matrix[7] : 1;
      ColorUtil.writeFloats(tempValue, x, y, w, 2, matrix, tempIndex);
   }


   @Override
   public final int getChannel(int index)
   {
      return ColorUtil.packFloats(2, matrix, COLUMN_OFFSETS[index]);
   }


   @Override
   public Object copy()
   {
      return new MatrixTransform(this);
   }
}
