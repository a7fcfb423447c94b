/*
 * Appends textured quads to the inherited vertex array. appendQuad writes corner positions at
 * vertexCursor and appendVertices writes matching texture coordinates at texCursor, each moving
 * one vertexSize stride per vertex. With kind 3 each quad becomes six vertices forming two
 * triangles. With kind 4 it becomes four strip vertices, preceded after the first quad by two
 * repeated vertices that link it to the previous one. appendRotatedQuad does both for one
 * grid-frame cell; appendBatch rewrites only texture coordinates.
 */
package app.element;

import ads.item.GridFrame;
import ads.item.RasterImage;
import app.geom3d.BoundingBox2;
import app.layout.LayoutUtils;
import com.nornetor.jmes.math.vec.VecF3D;

public class QuadBatchBuilder extends VertexBuffer {
   private static final BoundingBox2 SCRATCH_A;
   private static final BoundingBox2 SCRATCH_B;
   /**
    * Multipliers for incoming texture coordinates; 1 leaves them as given, while setTextureScale
    * mode 1 makes them one over the texture size.
    */
   private float scaleX;
   private float scaleY;
   /**
    * Bottom-right corner of the last quad from appendQuad, repeated as the first linking vertex
    * when kind is 4.
    */
   private float lastX;
   private float lastY;
   private float lastZ;

   public QuadBatchBuilder(QuadBatchBuilder source) {
      super(source);
      // The texture scale is copied along with the texture. The last corner is kept so strip
      // joining can continue.
      this.scaleX = source.scaleX;
      this.scaleY = source.scaleY;
      this.lastX = source.lastX;
      this.lastY = source.lastY;
      this.lastZ = source.lastZ;
   }

   public QuadBatchBuilder(RenderContext context, int type) {
      super(context, type);
      this.scaleX = 1.0F;
      this.scaleY = 1.0F;
   }

   // Writes the texture coordinates of one quad; a non-zero orientation places the corners in a rotated order.
   private void appendVertices(float u, float v, float width, float height, int orientation) {
      float u0 = u * this.scaleX;
      float v0 = v * this.scaleY;
      float u1 = width * this.scaleX + u0;
      float v1 = height * this.scaleY + v0;
      int cursor = this.texCursor;
      short size = this.vertexSize;
      // skip + 1 equals vertexSize, so each step moves the cursor to the same two slots of the
      // next vertex.
      int skip = size - 2 + 1;
      float[] data = this.vertexData;
      short kind = this.kind;
      if (kind == 4 && cursor > 0) {
         // two degenerate vertices join this quad to the previous strip
         data[cursor] = 0.0F;
         data[cursor + 1] = 0.0F;
         cursor += skip + 1;
         data[cursor] = 0.0F;
         data[cursor + 1] = 0.0F;
         cursor += skip + 1;
      }

      // Unrotated order is top-left, bottom-left, top-right, bottom-right, matching appendQuad's
      // positions; kind 3 repeats top-right and bottom-left before the last corner.
      if (orientation == 0) {
         data[cursor] = u0;
         data[cursor + 1] = v0;
         cursor += skip + 1;
         data[cursor] = u0;
         data[cursor + 1] = v1;
         cursor += skip + 1;
         data[cursor] = u1;
         data[cursor + 1] = v0;
         cursor += skip + 1;
         if (kind == 3) {
            data[cursor] = u1;
            data[cursor + 1] = v0;
            cursor += skip + 1;
            data[cursor] = u0;
            data[cursor + 1] = v1;
            cursor += skip + 1;
         }

         data[cursor] = u1;
         data[cursor + 1] = v1;
         this.texCursor = cursor + skip + 1;
      } else {
         // Each corner goes to the vertex slot, relative to cursor, named by this orientation's
         // QUAD_ORDERS row; the cursor then moves past four vertices.
         int[] order = QUAD_ORDERS[orientation - 0];
         int pos = order[0] * size + cursor;
         data[pos] = u0;
         data[pos + 1] = v0;
         pos = order[1] * size + cursor;
         data[pos] = u1;
         data[pos + 1] = v0;
         pos = order[2] * size + cursor;
         data[pos] = u1;
         data[pos + 1] = v1;
         pos = order[3] * size + cursor;
         data[pos] = u0;
         data[pos + 1] = v1;
         if (kind == 3) {
            // spread the four corners over two separate triangles
            int second = cursor + size;
            int third = second + size;
            int fourth = third + size;
            int fifth = fourth + size;
            int sixth = fifth + size;
            // Slots 0 to 5 end up holding the original slots 0, 1, 2, 2, 1, 3, the same layout as
            // the unrotated branch. Slot 3 must be copied to slot 5 before slot 2 overwrites it.
            data[sixth] = data[fourth];
            data[sixth + 1] = data[fourth + 1];
            data[fourth] = data[third];
            data[fourth + 1] = data[third + 1];
            data[fifth] = data[second];
            data[fifth + 1] = data[second + 1];
            cursor += size * 2;
         }

         this.texCursor = cursor + size * 4;
      }

   }

   // Writes the positions of a quad centred on (x, y, z) spanned by the scaled right and up axes.
   public void appendQuad(float x, float y, float z, float halfWidth, float halfHeight, VecF3D right, VecF3D up) {
      // Example with right (1,0), up (0,1), half sizes 2 and 1 and centre (10,10): top-left
      // (8,11), bottom-left (8,9), top-right (12,11), bottom-right (12,9).
      float rightX = right.x * halfWidth;
      float rightY = right.y * halfWidth;
      float upX = up.x * halfHeight;
      float upY = up.y * halfHeight;
      float diagX = upX - rightX;
      float diagY = upY - rightY;
      float topLeftX = x + diagX;
      float topLeftY = y + diagY;
      float[] data = this.vertexData;
      int cursor = this.vertexCursor;
      short size = this.vertexSize;
      short stride = this.stride;
      // Advancing by skip + stride moves exactly one vertex. For example, with vertexSize 5 and
      // stride 3, skip is 3 and each step is 5 floats.
      int skip = size - stride + 1;
      int end;
      // A stride of 2 writes only x and y; any other stride writes z as well.
      if (stride == 2) {
         short kind = this.kind;
         // Repeats the previous bottom-right corner and this top-left corner, giving zero-area
         // triangles; this is skipped while cursor is 0.
         if (kind == 4 && cursor > 0) {
            data[cursor] = this.lastX;
            data[cursor + 1] = this.lastY;
            cursor += skip + 1;
            data[cursor] = topLeftX;
            data[cursor + 1] = topLeftY;
            cursor += skip + 1;
         }

         data[cursor] = topLeftX;
         data[cursor + 1] = topLeftY;
         cursor += skip + 1;
         float sumX = upX + rightX;
         float sumY = upY + rightY;
         float bottomLeftX = data[cursor] = x - sumX;
         float bottomLeftY = data[cursor + 1] = y - sumY;
         cursor += skip + 1;
         float topRightX = data[cursor] = x + sumX;
         float topRightY = data[cursor + 1] = y + sumY;
         cursor += skip + 1;
         if (kind == 3) {
            data[cursor] = topRightX;
            data[cursor + 1] = topRightY;
            cursor += skip + 1;
            data[cursor] = bottomLeftX;
            data[cursor + 1] = bottomLeftY;
            cursor += skip + 1;
         }

         data[cursor] = this.lastX = x - diagX;
         data[cursor + 1] = this.lastY = y - diagY;
         end = cursor + skip + 1;
      } else {
         float rightZ = right.z * halfWidth;
         float upZ = up.z * halfHeight;
         float diagZ = upZ - rightZ;
         float topLeftZ = z + diagZ;
         short kind = this.kind;
         if (kind == 4 && cursor > 0) {
            data[cursor] = this.lastX;
            data[cursor + 1] = this.lastY;
            data[cursor + 2] = this.lastZ;
            cursor += skip + 2;
            data[cursor] = topLeftX;
            data[cursor + 1] = topLeftY;
            data[cursor + 2] = topLeftZ;
            cursor += skip + 2;
         }

         data[cursor] = topLeftX;
         data[cursor + 1] = topLeftY;
         data[cursor + 2] = topLeftZ;
         cursor += skip + 2;
         float sumX = upX + rightX;
         float sumY = upY + rightY;
         float sumZ = upZ + rightZ;
         float bottomLeftX = data[cursor] = x - sumX;
         float bottomLeftY = data[cursor + 1] = y - sumY;
         float bottomLeftZ = data[cursor + 2] = z - sumZ;
         cursor += skip + 2;
         float topRightX = data[cursor] = x + sumX;
         float topRightY = data[cursor + 1] = y + sumY;
         float topRightZ = data[cursor + 2] = z + sumZ;
         cursor += skip + 2;
         if (kind == 3) {
            data[cursor] = topRightX;
            data[cursor + 1] = topRightY;
            data[cursor + 2] = topRightZ;
            cursor += skip + 2;
            data[cursor] = bottomLeftX;
            data[cursor + 1] = bottomLeftY;
            data[cursor + 2] = bottomLeftZ;
            cursor += skip + 2;
         }

         data[cursor] = this.lastX = x - diagX;
         data[cursor + 1] = this.lastY = y - diagY;
         data[cursor + 2] = this.lastZ = z - diagZ;
         end = cursor + skip + 2;
      }

      this.vertexCursor = end;
   }

   public void appendRotatedQuad(float x, float y, float z, VecF3D right, VecF3D up, GridFrame frame, int cell, int rotation, float scale) {
      float cellWidth = frame.cellWidth;
      float cellHeight = frame.cellHeight;
      float left = frame.getLeft();
      float top = frame.getTop();
      // Cell bounds in scaled units with y negated. E.g. left 2, top 4, cell 10 by 6 and scale 0.5
      // give x 1..6 and y -5..-2, so the centre is (3.5, -3.5) and the size 5 by 3.
      float minX = left * scale;
      float minY = -(top + cellHeight) * scale;
      float maxX = (left + cellWidth) * scale;
      float maxY = -top * scale;
      float centerX;
      float centerY;
      float width;
      float height;
      if (rotation == 0) {
         centerX = (minX + maxX) / 2.0F;
         centerY = (minY + maxY) / 2.0F;
         width = maxX - minX;
         height = maxY - minY;
      } else {
         // The scratch boxes are static and shared by every instance, so these calls must not run
         // on several threads at once.
         BoundingBox2 bounds = SCRATCH_A;
         bounds.minX = minX;
         bounds.minY = minY;
         bounds.maxX = maxX;
         bounds.maxY = maxY;
         BoundingBox2 rotated = SCRATCH_B;
         LayoutUtils.transformRect(bounds, rotation, rotated);
         centerX = (rotated.minX + rotated.maxX) / 2.0F;
         centerY = -(rotated.minY + rotated.maxY) / 2.0F;
         height = rotated.maxY - rotated.minY;
         width = rotated.maxX - rotated.minX;
      }

      // The centre is offset along the right and up axes, and half the box size becomes the half
      // extents.
      this.appendQuad(x + right.x * centerX + up.x * centerY, y + right.y * centerX + up.y * centerY, z + centerX * right.z + centerY * up.z, width / 2.0F, height / 2.0F, right, up);
      // The cell origin and size in frame units are scaled by scaleX and scaleY inside
      // appendVertices.
      this.appendVertices(frame.cellX(cell), frame.cellY(cell), cellWidth, cellHeight, rotation);
   }

   public boolean isEqualTo(QuadBatchBuilder other) {
      if (super.isEquivalentTo(other)) {
         boolean same;
         // Beyond the inherited check, instances match only when their vertexSize values agree.
         if (this.vertexSize == other.vertexSize) {
            same = true;
         } else {
            same = false;
         }

         return same;
      } else {
         return false;
      }
   }

   public void setTextureScale(RasterImage texture, int mode) {
      this.setTexture(texture);
      if (mode == 1) {
         // Mode 1 turns pixel coordinates into 0..1 ones; e.g. on a 256-wide texture, u 64 becomes
         // 0.25.
         this.scaleX = 1.0F / texture.getWidth();
         this.scaleY = 1.0F / texture.getHeight();
      } else {
         this.scaleX = 1.0F;
         this.scaleY = 1.0F;
      }

   }

   public void appendBatch(float u, float v, float width, float height, int orientation) {
      // Restarts texture writing at colorSize, writes the same rectangle vertexFormat times, then
      // sets flag bit 512.
      this.texCursor = this.colorSize;

      for(int index = 0; index < this.vertexFormat; ++index) {
         this.appendVertices(u, v, width, height, orientation);
      }

      this.flags |= 512;
   }

   @Override
   public boolean isEquivalentTo(ElementNode node) {
      boolean same;
      if (node instanceof QuadBatchBuilder) {
         same = this.isEqualTo((QuadBatchBuilder)node);
      } else {
         same = false;
      }

      return same;
   }

   @Override
   public Object copy() {
      return new QuadBatchBuilder(this);
   }

   static {
      SCRATCH_A = new BoundingBox2();
      SCRATCH_B = new BoundingBox2();
   }
}
