/*
 * Static helpers over flat float arrays of points: nearest-point search, remapping coordinates
 * from one box into another, and in-place order reversal. The remapping helpers take bounds from
 * pooled boxes and release them again before returning.
 */
package app.geom3d;

public abstract class PointArrays {
  private static final FloatVertexSwapper scratch;

  /**
   * Returns the index of the point closest to (x, y), scanning pointCount points from point
   * sourceIndex.
   */
  public static int findNearestIndex(float[] positions, int sourceIndex, int pointCount, float x, float y) {
    // Compares squared distances, so no square root is needed. The strict < keeps the earlier
    // point on ties, and the result is -1 when pointCount is zero or less.
    var found = -1;
    var nearest = Float.MAX_VALUE;
    var index = sourceIndex * 2;
    var i = 0;
    while (i < pointCount) {
      var px = positions[index++] - x;
      var py = positions[index++] - y;
      var dist = px * px + py * py;
      if (dist < nearest) {
        found = sourceIndex + i;
        nearest = dist;
      }
      ++i;
    }
    return found;
  }

  public static float[] transformPointsToBounds(float[] in, float[] out, int offset, int count, int dimensions,
      int stride, BoundingBox target) {
    // Bounds of the given points are gathered into a pooled box and used as the source frame;
    // recyclePool runs after the mapping.
    var source = BoundingBox.obtainPooled();
    source.reset();
    source.addIndexedPoints(null, in, offset, count, dimensions, stride);
    var result = transformPoints(in, out, dimensions, stride, source, target);
    BoundingBox.recyclePool();
    return result;
  }

  public static float[] transformPoints(float[] in, float[] out, int dimensions, int stride, BoundingBox s1,
      BoundingBox s2) {
    if (out == null) {
      out = new float[in.length];
    }
    // Each coordinate keeps its relative place. Example: source X 0..10 and target X 0..5 map 4 to
    // 2. A 2D array or a zero source depth gives scaleZ 0, which puts every z at s2.minZ.
    var scaleX = s2.getSizeX() / s1.getSizeX();
    var scaleY = s2.getSizeY() / s1.getSizeY();
    var scaleZ = dimensions == 2 || s1.getSizeZ() == 0 ? 0.0f : s2.getSizeZ() / s1.getSizeZ();
    var extra = stride - dimensions;
    var i = 0;
    // Walks the whole array regardless of any offset or count. The stride-dimensions extra floats
    // of each point are skipped and not written to out.
    while (i < in.length) {
      out[i] = s2.minX + (in[i] - s1.minX) * scaleX;
      i++;
      out[i] = s2.minY + (in[i] - s1.minY) * scaleY;
      i++;
      if (dimensions == 3) {
        out[i] = s2.minZ + (in[i] - s1.minZ) * scaleZ;
        i++;
      }
      i += extra;
    }
    return out;
  }

  public static float[] transformPointsByBox(float[] in, float[] out, int stride, BoundingBox s1, BoundingBox s2) {
    // Converts both 3D boxes into pooled 2D boxes before mapping, then passes 2 to setPoolSize.
    var result = transformPointsBetweenBoxes(in, out, stride, BoundingBox2.fromBounds(s1), BoundingBox2.fromBounds(s2));
    BoundingBox2.setPoolSize(2);
    return result;
  }

  public static float[] transformPointsBetweenBoxes(float[] in, float[] out, int dimensions, BoundingBox2 original,
      BoundingBox2 transformed) {
    if (out == null) {
      out = new float[in.length];
    }
    var scaleX = transformed.getWidth() / original.getWidth();
    var scaleY = transformed.getHeight() / original.getHeight();
    var extra = dimensions - 2;
    var index = 0;
    // Only x and y are written; the remaining floats of each point are skipped.
    while (index < in.length) {
      out[index] = transformed.minX + (in[index] - original.minX) * scaleX;
      index++;
      out[index] = transformed.minY + (in[index] - original.minY) * scaleY;
      index++;
      index += extra;
    }
    return out;
  }

  public static void reversePointOrder(float[] data, int start, int count, int elementStride) {
    int h = start * elementStride;
    int i = h + (count - 1) * elementStride;
    // Swaps from both ends inward count/2 times, so the middle point of an odd count stays put.
    // Example: count 5 swaps 0↔4 and 1↔3. Only the first two floats of each element move.
    count /= 2;
    while (count-- > 0) {
      var tempX = data[h + 0];
      var tempY = data[h + 1];
      data[h + 0] = data[i + 0];
      data[h + 1] = data[i + 1];
      data[i + 0] = tempX;
      data[i + 1] = tempY;
      h += elementStride;
      i -= elementStride;
    }
  }

  static {
    scratch = new FloatVertexSwapper();
  }
}
