/*
 * Keeps an axis-aligned 2D rectangle as four public floats and offers the operations other shapes
 * need: growing it by points, circles, polygons and transformed boxes, projecting it onto axes,
 * and computing push-out offsets to another box or point. Instances come from a static ShapePool
 * through obtain and the factory helpers that call it, while constructors and copy make unpooled
 * boxes. An empty box is marked by reset, which sets min to +Float.MAX_VALUE and max to
 * -Float.MAX_VALUE, so the first point added sets both ends and hasBounds turns true. The shared
 * static arrays and scratch vectors are used by every instance.
 */
package app.geom3d;

import app.math.MathUtil;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

public class BoundingBox2 extends Shape2D implements HasAspectRatio {
  /**
   * Backing store for getCenterArray, shared by all boxes, so each call overwrites what the
   * previous one returned.
   */
  private static final float[] corners;
  /**
   * Outward edge normals (0,-1), (1,0), (0,1), (-1,0) for the bottom, right, top and left edges,
   * in the same order as UNIT_CORNERS. It is returned as is by getSeparatingAxis, so a change to
   * it reaches every box.
   */
  static final float[] AXES;
  private static final float[] UNIT_CORNERS;
  private static final Polygon2D UNIT_POLYGON;
  private static ShapePool pool;
  private static final VecF3D scratchA;
  /**
   * Temporaries for includeTransformed: scratchB holds the center and scratchC the half extents.
   */
  private static final VecF3D scratchB;
  private static final VecF3D scratchC;
  /**
   * After reset the min fields hold Float.MAX_VALUE and the max fields hold its negative.
   * hasBounds and isInfinite test for those values.
   */
  public float minX;
  public float minY;
  public float maxX;
  public float maxY;

  public BoundingBox2() {
  }

  public BoundingBox2(float minX, float minY, float maxX, float maxY) {
    this.setBounds(minX, minY, maxX, maxY);
  }

  /**
   * Copies only the X and Y bounds; the Z bounds of the 3D box are dropped.
   */
  public BoundingBox2(BoundingBox original) {
    this.minX = original.minX;
    this.minY = original.minY;
    this.maxX = original.maxX;
    this.maxY = original.maxY;
  }

  public BoundingBox2(BoundingBox2 source) {
    this.minX = source.minX;
    this.minY = source.minY;
    this.maxX = source.maxX;
    this.maxY = source.maxY;
  }

  /**
   * Returns null for null input instead of throwing.
   */
  public static BoundingBox2 copyOf(BoundingBox2 source) {
    return source == null
        ? null
        : new BoundingBox2(source);
  }

  public static BoundingBox2 enclosing(Shape2D[] shapes) {
    // obtain does not clear the fields, so reset must run before addAll to start from an empty
    // box.
    BoundingBox2 obtain = BoundingBox2.obtain();
    obtain.reset();
    obtain.addAll(shapes);
    return obtain;
  }

  public static BoundingBox2 obtain() {
    // When acquire returns null, a new box is made and handed to register, and that result is
    // returned.
    Shape obtain = pool.acquire();
    if (obtain == null)
      obtain = pool.register(new BoundingBox2());
    return (BoundingBox2) obtain;
  }

  public static BoundingBox2 fromBounds(BoundingBox b) {
    BoundingBox2 b2 = BoundingBox2.obtain();
    b2.setFromBounds(b);
    return b2;
  }

  public static BoundingBox2 obtainCopy(BoundingBox2 source) {
    BoundingBox2 obtain = BoundingBox2.obtain();
    obtain.copyFrom(source);
    return obtain;
  }

  /**
   * Writes the offset that moves point p onto the nearest edge of box into out.
   * Returns false when p lies inside the box.
   */
  public static boolean offsetToBox(VecF3D p, BoundingBox2 box, VecF3D out) {
    // Each flag marks the side of the box that p lies beyond. Example: box (0,0)-(10,10),
    // p=(12,-3) sets east and south, so out becomes (10-12, 0+3) = (-2, 3). A point on an edge
    // sets no flag and counts as inside.
    float right = box.maxX;
    float x = p.x;
    int east = right < x ? 1 : 0;
    float left = box.minX;
    int west = x < left ? 1 : 0;
    float top = box.maxY;
    float y = p.y;
    int north = top < y ? 1 : 0;
    float bottom = box.minY;
    int south = y < bottom ? 1 : 0;
    // The four diagonal cases must be tested before the single-side cases, or a corner point would
    // get only one axis of offset.
    if (south != 0 && east != 0) {
      out.x = right - x;
      out.y = bottom - y;
    } else if (east != 0 && north != 0) {
      out.x = right - x;
      out.y = top - y;
    } else if (north != 0 && west != 0) {
      out.x = left - x;
      out.y = top - y;
    } else if (west != 0 && south != 0) {
      out.x = left - x;
      out.y = bottom - y;
    } else if (east != 0) {
      out.x = right - x;
      out.y = 0.0f;
    } else if (west != 0) {
      out.x = left - x;
      out.y = 0.0f;
    } else if (north != 0) {
      out.x = 0.0f;
      out.y = top - y;
    } else {
      if (south == 0)
        return false;
      out.x = 0.0f;
      out.y = bottom - y;
    }
    out.z = 0.0f;
    return true;
  }

  public static void clearPool() {
    pool.release();
  }

  public static void setPoolSize(int i) {
    pool.releaseMany(i);
  }

  static {
    // Corner order is min, (max,min), max, (min,max), the same order fillCorners writes.
    UNIT_CORNERS = new float[] { -1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f };
    corners = new float[8];
    UNIT_POLYGON = new Polygon2D(UNIT_CORNERS);
    UNIT_POLYGON.getEdgeNormals();
    AXES = new float[] { 0.0f, -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f };
    pool = new ShapePool(8);
    scratchA = new VecF3D();
    scratchB = new VecF3D();
    scratchC = new VecF3D();
  }

  @Override
  public final float getArea() {
    return this.getWidth() * this.getHeight();
  }

  @Override
  public int getFeatureCount() {
    return 4;
  }

  @Override
  public float[] getCenterArray() {
    // Fills the shared static array with the four corners, not the center.
    return this.fillCorners(corners);
  }

  /**
   * Swaps each axis whose min exceeds its max, for example after mirror or a negative scale.
   */
  public final void normalize() {
    float min = this.minX;
    float max = this.maxX;
    if (min > max) {
      this.minX = max;
      this.maxX = min;
    }
    min = this.minY;
    max = this.maxY;
    if (min > max) {
      this.minY = max;
      this.maxY = min;
    }
  }

  public final void expandBy(float newMinX, float newMinY, float newMaxX, float newMaxY) {
    if (newMinX < this.minX)
      this.minX = newMinX;
    if (newMinY < this.minY)
      this.minY = newMinY;
    if (newMaxX > this.maxX)
      this.maxX = newMaxX;
    if (newMaxY > this.maxY)
      this.maxY = newMaxY;
  }

  public final void unionWith(BoundingBox2 o) {
    float l = o.minX;
    if (l < this.minX)
      this.minX = l;
    l = o.minY;
    if (l < this.minY)
      this.minY = l;
    l = o.maxX;
    if (l > this.maxX)
      this.maxX = l;
    l = o.maxY;
    if (l > this.maxY)
      this.maxY = l;
  }

  /**
   * With no transform flags the box is merged as is. Otherwise the center goes through
   * transformVector, and the half extents go through applyToVector only when bit 2 or 4 is set.
   * The two corners center ± half extents are then added.
   */
  public final void includeTransformed(BoundingBox2 box, Transform transform) {
    int transformFlags = transform.getFlags();
    if (transformFlags == 0) {
      this.unionWith(box);
      return;
    }
    VecF3D c = scratchB;
    box.getCenter(c);
    VecF3D v2 = scratchC;
    box.getHalfExtents(v2);
    transform.transformVector(c, 1);
    if ((transformFlags & 6) != 0)
      transform.applyToVector(v2);
    this.addPoint(c.x - v2.x, c.y - v2.y, 0.0f);
    this.addPoint(c.x + v2.x, c.y + v2.y, 0.0f);
  }

  @Override
  public final float getAspectRatio() {
    // Height over width; a zero width gives an infinite or NaN float result instead of an
    // exception.
    return this.getHeight() / this.getWidth();
  }

  public final void includeCenterRadius(float x, float y, float a) {
    this.expandBy(x - a, y - a, x + a, y + a);
  }

  public final void includeCircle(Circle sphere) {
    this.includeCenterRadius(sphere.centerX, sphere.centerY, sphere.radius);
  }

  public final void includeXY(float x, float y) {
    if (x < this.minX)
      this.minX = x;
    if (y < this.minY)
      this.minY = y;
    if (x > this.maxX)
      this.maxX = x;
    if (y > this.maxY)
      this.maxY = y;
  }

  /**
   * offset and numPoints count points, not floats. Example: offset 1 with numPoints 2 reads
   * indices 2 to 5.
   */
  public void includePoints(float[] points, int offset, int numPoints) {
    int low = offset * 2;
    int high = low + numPoints * 2;
    while (low < high) {
      float x = points[low++];
      float y = points[low++];
      if (x < this.minX)
        this.minX = x;
      if (y < this.minY)
        this.minY = y;
      if (x > this.maxX)
        this.maxX = x;
      if (y > this.maxY)
        this.maxY = y;
    }
  }

  /**
   * Axis 0 swaps the X bounds and axis 1 the Y bounds; any other index does nothing. The box is
   * left with min above max until normalize runs.
   */
  public final void mirror(int axisIndex) {
    float low;
    if (axisIndex == 0) {
      low = this.minX;
      this.minX = this.maxX;
      this.maxX = low;
    } else if (axisIndex == 1) {
      low = this.minY;
      this.minY = this.maxY;
      this.maxY = low;
    }
  }

  /**
   * Reflects through the origin, so X [1,3] becomes [-3,-1]. minX is saved because it is
   * overwritten before maxX is computed.
   */
  public void negate() {
    float oldMinX = this.minX;
    float oldMinY = this.minY;
    this.minX = -this.maxX;
    this.maxX = -oldMinX;
    this.minY = -this.maxY;
    this.maxY = -oldMinY;
  }

  /**
   * For each axis, MathUtil.minPositive picks between the parameters at which the ray meets that
   * axis's min and max lines. A zero velocity uses Float.MAX_VALUE so that axis does not decide t.
   * Example: box (0,0)-(10,10), ray from (5,5) with velocity (1,0) gives candidates -5 and 5. If 5
   * is chosen, out is (10,5).
   */
  public void clipRay(float rayX, float rayY, float rayVX, float rayVY, VecF3D out) {
    float tPositiveX = rayVX != 0.0f
        ? MathUtil.minPositive((this.minX - rayX) / rayVX, (this.maxX - rayX) / rayVX)
        : Float.MAX_VALUE;
    float tPositiveY = rayVY != 0.0f
        ? MathUtil.minPositive((this.minY - rayY) / rayVY, (this.maxY - rayY) / rayVY)
        : Float.MAX_VALUE;
    float t = MathUtil.minPositive(tPositiveX, tPositiveY);
    out.x = rayX + rayVX * t;
    out.y = rayY + rayVY * t;
    out.z = 0.0f;
  }

  public final void getHalfExtents(VecF3D out) {
    out.x = (this.maxX - this.minX) / 2.0f;
    out.y = (this.maxY - this.minY) / 2.0f;
    out.z = 0.0f;
  }

  public final void getCenter(VecF3D out) {
    out.x = (this.minX + this.maxX) * 0.5f;
    out.y = (this.minY + this.maxY) * 0.5f;
    out.z = 0.0f;
  }

  public final float getCenterX() {
    return (this.minX + this.maxX) * 0.5f;
  }

  public final float getCenterY() {
    return (this.minY + this.maxY) * 0.5f;
  }

  public void getAnchor(int anchorIndex, VecF3D out) {
    float x;
    float y;
    // Index 0 and any unlisted index give the min corner. 1 to 3 are the other corners, 4 and 5
    // the left and right edge midpoints, and 6 and 7 both the top midpoint.
    switch (anchorIndex) {
    case 1:
      x = this.maxX;
      y = this.minY;
      break;
    case 2:
      x = this.minX;
      y = this.maxY;
      break;
    case 3:
      x = this.maxX;
      y = this.maxY;
      break;
    case 4:
      x = this.minX;
      y = this.getCenterY();
      break;
    case 5:
      x = this.maxX;
      y = this.getCenterY();
      break;
    case 6:
    case 7:
      x = this.getCenterX();
      y = this.maxY;
      break;
    default:
      x = this.minX;
      y = this.minY;
      break;
    }
    out.set(x, y, 0.0f);
  }

  @Override
  public void project(float axisX, float axisY, float axisZ, float[] rangeResult) {
    // The range starts empty at (+MAX, -MAX) and is widened by the dot product of each corner with
    // the axis; axisZ is not used.
    rangeResult[0] = Float.MAX_VALUE;
    rangeResult[1] = -3.4028235E38f;
    ShapeMath.expandRange(rangeResult, this.minX * axisX + this.minY * axisY);
    ShapeMath.expandRange(rangeResult, this.maxX * axisX + this.minY * axisY);
    ShapeMath.expandRange(rangeResult, this.maxX * axisX + this.maxY * axisY);
    ShapeMath.expandRange(rangeResult, axisX * this.minX + axisY * this.maxY);
  }

  /**
   * Writes the offset that moves this box until it touches box into out.
   * Returns false when the boxes overlap.
   */
  public boolean separationToBox(BoundingBox2 box, VecF3D out) {
    // Flags mark which side of this box the other box lies on, entirely apart. Example: this
    // (0,0)-(2,2) and box (5,0)-(7,2) set east, giving out (3,0), which moves this box's maxX onto
    // box.minX. Touching edges set no flag and count as overlap.
    float otherMaxX = box.maxX;
    float left = this.minX;
    int west = otherMaxX < left ? 1 : 0;
    float right = this.maxX;
    float otherMinX = box.minX;
    int east = right < otherMinX ? 1 : 0;
    float otherMaxY = box.maxY;
    float bottom = this.minY;
    int south = otherMaxY < bottom ? 1 : 0;
    float top = this.maxY;
    float otherMinY = box.minY;
    int north = top < otherMinY ? 1 : 0;
    if (north != 0 && west != 0) {
      out.x = otherMaxX - left;
      out.y = otherMinY - top;
    } else if (west != 0 && south != 0) {
      out.x = otherMaxX - left;
      out.y = otherMaxY - bottom;
    } else if (south != 0 && east != 0) {
      out.x = otherMinX - right;
      out.y = otherMaxY - bottom;
    } else if (east != 0 && north != 0) {
      out.x = otherMinX - right;
      out.y = otherMinY - top;
    } else if (west != 0) {
      out.x = otherMaxX - left;
      out.y = 0.0f;
    } else if (east != 0) {
      out.x = otherMinX - right;
      out.y = 0.0f;
    } else if (south != 0) {
      out.x = 0.0f;
      out.y = otherMaxY - bottom;
    } else {
      if (north == 0)
        return false;
      out.x = 0.0f;
      out.y = otherMinY - top;
    }
    out.z = 0.0f;
    return true;
  }

  @Override
  public final float getInverseAspectRatio() {
    return this.getWidth() / this.getHeight();
  }

  @Override
  public final void add(Shape shape) {
    // Boxes are merged, circles add their center ± radius, and polygons add their point array. Any
    // other shape type leaves the box unchanged.
    if (shape instanceof BoundingBox2)
      this.unionWith((BoundingBox2) shape);
    else if (shape instanceof Circle)
      this.includeCircle((Circle) shape);
    else if (shape instanceof Polygon2D) {
      Polygon2D polygon = (Polygon2D) shape;
      this.includePoints(polygon.getCenterArray(), 0, polygon.getFeatureCount());
    }
  }

  public final float getWidth() {
    return this.maxX - this.minX;
  }

  public final float getHeight() {
    return this.maxY - this.minY;
  }

  @Override
  public final void addPoint(float x, float y, float z) {
    if (x < this.minX)
      this.minX = x;
    if (y < this.minY)
      this.minY = y;
    if (x > this.maxX)
      this.maxX = x;
    if (y > this.maxY)
      this.maxY = y;
  }

  /**
   * Maps minX to 0 and maxX to 1. Example: X 2..6 maps x=5 to 0.75. lerpX is its inverse.
   */
  public final float toUnitX(float x) {
    float min = this.minX;
    return (x - min) / (this.maxX - min);
  }

  public final float toUnitY(float y) {
    float min = this.minY;
    return (y - min) / (this.maxY - min);
  }

  /**
   * A null argument gets a new 8-float array; otherwise the caller's array is written and
   * returned.
   */
  public final float[] fillCorners(float[] corners) {
    if (corners == null)
      corners = new float[8];
    corners[0] = this.minX;
    corners[1] = this.minY;
    corners[2] = this.maxX;
    corners[3] = this.minY;
    corners[4] = this.maxX;
    corners[5] = this.maxY;
    corners[6] = this.minX;
    corners[7] = this.maxY;
    return corners;
  }

  public final float lerpX(float t) {
    float min = this.minX;
    return min + (this.maxX - min) * t;
  }

  @Override
  public int getKind() {
    return 4;
  }

  public final float lerpY(float t) {
    float min = this.minY;
    return min + (this.maxY - min) * t;
  }

  @Override
  public boolean randomPoint(VecF3D out) {
    out.x = this.lerpX(MathUtil.nextUnitFloat());
    out.y = this.lerpY(MathUtil.nextUnitFloat());
    out.z = 0.0f;
    return true;
  }

  /**
   * Exact float equality, with no tolerance.
   */
  public final boolean matches(float minMatchX, float minMatchY, float maxMatchX, float maxMatchY) {
    return this.minX == minMatchX && this.minY == minMatchY && this.maxX == maxMatchX
        && this.maxY == maxMatchY;
  }

  @Override
  public float[] getSeparatingAxis(Shape other2) {
    return AXES;
  }

  public final boolean equalsBox(BoundingBox2 o) {
    return this.minX == o.minX && this.minY == o.minY && this.maxX == o.maxX && this.maxY == o.maxY;
  }

  @Override
  public Shape transformedCopy(Transform transform) {
    // With bit 4 set, the copy is a pooled Polygon2D filled from this box; otherwise it is a
    // pooled box copy. The copy is transformed and this box is left unchanged.
    Shape2D copy;
    if ((transform.getFlags() & 4) != 0) {
      Polygon2D polygon = Polygon2D.obtain();
      copy = polygon;
      polygon.setFromBuffer(this);
    } else {
      copy = BoundingBox2.obtainCopy(this);
    }
    copy.transform(transform);
    return copy;
  }

  public final boolean isZero() {
    return this.minX == 0.0f && this.minY == 0.0f && this.maxX == 0.0f && this.maxY == 0.0f;
  }

  @Override
  public void getBoundingSphere(BoundingSphere result) {
    // Center plus half-diagonal radius. Example: a 6 by 8 box gives radius sqrt(9+16) = 5.
    float right = this.maxX;
    float left = this.minX;
    float extentX = (right - left) / 2.0f;
    float top = this.maxY;
    float bottom = this.minY;
    float extentY = (top - bottom) / 2.0f;
    result.centerX = left + extentX;
    result.centerY = bottom + extentY;
    result.centerZ = 0.0f;
    result.radius = (float) Math.sqrt(extentX * extentX + extentY * extentY);
  }

  /**
   * Index 0 checks X and 1 checks Y, only against +Float.MAX_VALUE; a reset box reports true
   * because its min holds that value.
   */
  public final boolean isInfinite(int index) {
    switch (index) {
    case 0:
      return this.minX == Float.MAX_VALUE || this.maxX == Float.MAX_VALUE;
    case 1:
      return this.minY == Float.MAX_VALUE || this.maxY == Float.MAX_VALUE;
    }
    return false;
  }

  @Override
  public final void reset() {
    this.minX = Float.MAX_VALUE;
    this.minY = Float.MAX_VALUE;
    this.maxX = -3.4028235E38f;
    this.maxY = -3.4028235E38f;
  }

  public final void scale(float factor) {
    this.scaleXY(factor, factor);
  }

  public final void scaleXY(float scaleX, float scaleY) {
    this.minX *= scaleX;
    this.minY *= scaleY;
    this.maxX *= scaleX;
    this.maxY *= scaleY;
  }

  @Override
  public final boolean hasBounds() {
    return this.minX != Float.MAX_VALUE;
  }

  /**
   * Scales each side's distance from the center. Example: X 2..6 with scale 2 becomes 0..8.
   */
  public final void scaleAboutCenter(float scaleX, float scaleY) {
    float x = this.getCenterX();
    float y = this.getCenterY();
    this.minX = (this.minX - x) * scaleX + x;
    this.minY = (this.minY - y) * scaleY + y;
    this.maxX = x + (this.maxX - x) * scaleX;
    this.maxY = y + (this.maxY - y) * scaleY;
  }

  @Override
  public void refresh() {
    // Clears the static pool, which affects every box, not just this one.
    BoundingBox2.clearPool();
  }

  /**
   * The parameters named top and bottom are stored as minY and maxY.
   */
  public final void setBounds(float left, float top, float right, float bottom) {
    this.minX = left;
    this.minY = top;
    this.maxX = right;
    this.maxY = bottom;
  }

  @Override
  public final void transformFrom(Shape shape, BoundingBox original, BoundingBox modified) {
    BoundingBox2 source = (BoundingBox2) shape;
    // Maps this box from the frame of original into the frame of modified, scaled by their size
    // ratios. Example: original X 0..10 and modified X 100..120 give sw=2, so a source minX of 5
    // becomes 110.
    float sw = modified.getSizeX() / original.getSizeX();
    float sh = modified.getSizeY() / original.getSizeY();
    float targetMinX = modified.minX;
    float originMinX = original.minX;
    this.minX = (source.minX - originMinX) * sw + targetMinX;
    float targetMinY = modified.minY;
    float originMinY = original.minY;
    this.minY = (source.minY - originMinY) * sh + targetMinY;
    this.maxX = targetMinX + (source.maxX - originMinX) * sw;
    this.maxY = targetMinY + (source.maxY - originMinY) * sh;
  }

  public final void setFromBounds(BoundingBox original) {
    this.minX = original.minX;
    this.minY = original.minY;
    this.maxX = original.maxX;
    this.maxY = original.maxY;
  }

  @Override
  public final void assign(Shape shape) {
    if (shape instanceof BoundingBox2)
      this.copyFrom(((BoundingBox2) shape));
    else
      super.assign(shape);
  }

  public final void copyFrom(BoundingBox2 source) {
    this.minX = source.minX;
    this.minY = source.minY;
    this.maxX = source.maxX;
    this.maxY = source.maxY;
  }

  @Override
  public Object copy() {
    return new BoundingBox2(this);
  }

  @Override
  public void transform(Transform transform) {
    // Scale is applied before translation, so the offset is not scaled. Example: X [1,2] with
    // scale 2 and offset 1 becomes [2,4] and then [3,5].
    if ((transform.getFlags() & 2) != 0) {
      float scaleX = transform.getScaleAxis(0);
      float scaleY = transform.getScaleAxis(1);
      this.scaleXY(scaleX, scaleY);
    }
    if ((transform.getFlags() & 1) != 0) {
      float x = transform.getAxis(0);
      float y = transform.getAxis(1);
      float z = transform.getAxis(2);
      this.translate(x, y, z);
    }
  }

  public void setZero() {
    this.minX = 0.0f;
    this.minY = 0.0f;
    this.maxX = 0.0f;
    this.maxY = 0.0f;
  }

  /**
   * Orders each axis so that min ≤ max. Equal values take the else branch, which gives the same
   * result.
   */
  public final void setFromCorners(float startX, float startY, float endX, float endY) {
    if (startX < endX) {
      if (startY < endY)
        this.setBounds(startX, startY, endX, endY);
      else
        this.setBounds(startX, endY, endX, startY);
    } else if (startY < endY)
      this.setBounds(endX, startY, startX, endY);
    else
      this.setBounds(endX, endY, startX, startY);
  }

  /**
   * z is accepted but ignored.
   */
  public void translate(float x, float y, float z) {
    this.minX += x;
    this.minY += y;
    this.maxX += x;
    this.maxY += y;
  }

  @Override
  public void expandBounds(BoundingBox2 bounds) {
    bounds.unionWith(this);
  }
}
