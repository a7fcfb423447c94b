/*
 * Holds a primitive type, an index buffer created through the owning RenderContext, and optional
 * strip lengths, and passes all three to Renderer3D.drawVertices in applyState. updateStrip
 * rewrites strip index data as independent three-vertex primitives. expandStrip first reads the
 * current buffer contents, then the old buffer is destroyed and replaced, and finally the strip
 * list is cleared. The buffer is destroyed in onDestroy and whenever setMaterial installs another.
 */
package app.element;

import ads.sort.CloneUtil;
import ads.util.ArrayOps;
import ads.view.RefCountedElement;
import log.Log;

public class DrawPrimitiveController extends RefCountedElement {
   private static final int[] STRIP_INDEX_A;
   private static final int[] STRIP_INDEX_B;
   protected int primitiveType;
   protected IndexArray material;
   protected short stride;
   protected short[] stripIndices;

   public static short[] newShortArray(int size) {
      return new short[size * 1];
   }

   private static int countPrimitives(short[] strips, int type) {
      return Util3D.sumIndexDeltas(strips, Util3D.primitiveVertexCount(type));
   }

   private void convertStripsToSingles() {
      int vertexCount = Util3D.primitiveVertexCount(this.primitiveType);
      int newType = 3;
      short[] indices;
      // Only three-vertex primitives can be unrolled; any other type is logged and left with type
      // -1 and no buffer.
      if (vertexCount == 3) {
         IndexArray material = this.material;
         if (material != null) {
            indices = expandStrip(this.stripIndices, (short[])material.getCurrentData(), this.primitiveType);
         } else {
            indices = null;
         }
      } else {
         Log.unimplemented("DrawPrimitiveController", "stripToSinglePrimitives");
         newType = -1;
         indices = null;
      }

      // This must come after expandStrip, because setMaterial destroys the buffer whose data
      // expandStrip reads.
      this.setPrimitiveType(newType);
      this.setMaterial(indices);
      this.setStrip(0, null);
      this.set(2);
   }

   // Unrolls each strip into separate primitives, repeating the shared vertices of every further triangle.
   private static short[] expandStrip(short[] strips, short[] source, int type) {
      int vertexCount = Util3D.primitiveVertexCount(type);
      int primitiveCount = countPrimitives(strips, type);
      int stripCount = strips.length;
      short[] result = newShortArray(primitiveCount * vertexCount);
      int sourcePos = 0;
      int resultPos = 0;

      for(int strip = 0; strip < stripCount; ++strip) {
         short stripLength = strips[strip];

         for(int vertex = 0; vertex < vertexCount; ++vertex) {
            result[resultPos] = source[sourcePos];
            ++resultPos;
            ++sourcePos;
         }

         // Example for a strip of length 5 with indices a b c d e: the first three are copied,
         // step 0 appends c b d and step 1 appends c d e, giving a b c c b d c d e. Swapping the
         // first two indices on even steps keeps each triangle's winding the same as the first.
         int extra = stripLength - vertexCount;

         for(int step = 0; step < extra; ++step) {
            int parity = step & 1;
            // Each offset is taken from the slot being written. Parity 0 therefore copies the last
            // and then the second-to-last output entries, and parity 1 copies the third-to-last
            // and then the last.
            result[resultPos] = result[STRIP_INDEX_A[parity] + resultPos];
            ++resultPos;
            result[resultPos] = result[STRIP_INDEX_B[parity] + resultPos];
            ++resultPos;
            result[resultPos] = source[sourcePos];
            ++resultPos;
            ++sourcePos;
         }
      }

      return result;
   }

   protected DrawPrimitiveController(DrawPrimitiveController source) {
      super(source);
      this.primitiveType = source.primitiveType;
      this.material = (IndexArray)CloneUtil.cloneItem(source.material);
      this.stride = source.stride;
      this.stripIndices = (short[])ArrayOps.deepCopy(source.stripIndices);
   }

   protected DrawPrimitiveController(RenderContext context) {
      super(context, 407);
      // Starts at -1, the same value convertStripsToSingles assigns to types it cannot unroll.
      this.primitiveType = -1;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (this.material != null) {
         this.material.destroy();
      }

   }

   public void applyState(Renderer3D renderer) {
      renderer.drawVertices(this.primitiveType, this.material, this.stripIndices);
   }

   public void updateStrip() {
      if (this.stripIndices != null) {
         this.convertStripsToSingles();
      }

   }

   @Override
   public Object copy() {
      return new DrawPrimitiveController(this);
   }

   public void setPrimitiveType(int type) {
      this.primitiveType = type;
   }

   public void setMaterial(Object data) {
      // The current buffer is destroyed before a new one named after this element is built from
      // data; null data leaves no buffer.
      if (this.material != null) {
         this.material.destroy();
      }

      this.material = data == null ? null : ((RenderContext)this.getOwner()).createNamedBuffer(data, this.getName());
   }

   public void setStrip(int stride, short[] strips) {
      this.stride = (short)stride;
      this.stripIndices = (short[])ArrayOps.deepCopy(strips);
   }

   static {
      STRIP_INDEX_A = new int[]{-1, -3};
      STRIP_INDEX_B = new int[]{-3, -2};
   }
}
