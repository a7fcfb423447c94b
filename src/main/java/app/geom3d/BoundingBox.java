/*
 * Keeps an axis-aligned 3D box as six public float bounds and provides the box operations the
 * shape code relies on: growing by points or other shapes, clipping, scaling, interpolation, axis
 * projection and ray tests. A box is usually built by calling reset, which leaves an inverted
 * empty range, and then feeding points through addPoint, either directly or through the
 * render*Indexed methods, which call it once per vertex. The corner numbering in getCorner is
 * shared by FACE_INDICES and writeCorners, and face f's corners lie on the plane whose normal
 * writeFaceNormal gives for f. Boxes can be reused through a static ShapePool via obtainPooled and
 * copyPooled, and some methods write into static scratch vectors shared by every instance.
 */
package app.geom3d;

import app.math.MathUtil;
import app.transform.ScaleTransform;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

public class BoundingBox extends AbstractIndexedRenderer {

    /**
     * Public and unguarded, so callers can leave min above max; reset relies on that to mark an
     * empty box, and outcodeOf reports such cases.
     */
    public float minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Shared by every BoundingBox; obtainPooled, copyPooled, recyclePool, resizePool and refresh
     * all act on this one pool, not on a single instance.
     */
    private static ShapePool POOL = new ShapePool(16);

    /**
     * Holds the six outward face normals as three floats each, in the order -X, +X, -Y, +Y, -Z,
     * +Z, so face f reads entries 3f to 3f+2; face 3, for example, reads entries 9 to 11 and gets
     * (0, 1, 0).
     */
    private static final float[] CUBE_VERTICES = {
            // X axis
            -1, 0, 0, 1, 0, 0,
            // Y axis
            0, -1, 0, 0, 1, 0,
            // Z axis
            0, 0, -1, 0, 0, 1,
    };

    /**
     * The three world axes, returned as separating axes and used by getKind to get its count of 9
     * / 3 = 3.
     */
    private static final float[] AXES = {
            1, 0, 0,
            0, 1, 0,
            0, 0, 1
    };
    
    /**
     * Corner numbers for each face in the order used by CUBE_VERTICES; face 0 lists corners 0, 4,
     * 2, 6, which are the four corners where x equals minX, matching the normal (-1, 0, 0).
     */
    private static final int[][] FACE_INDICES = {
            {0, 4, 2, 6},
            {5, 1, 7, 3},
            {0, 1, 4, 5},
            {6, 7, 2, 3},
            {1, 0, 3, 2},
            {4, 5, 6, 7}
    };
    
    /**
     * Scratch vectors shared by every instance; rayIntersection writes tmpA and tmpB, so their
     * contents do not survive from one call to the next.
     */
    private static final VecF3D tmpA = new VecF3D(), tmpB = new VecF3D(), tmpC = new VecF3D(), tmpD = new VecF3D();
    /**
     * Built by the no-argument constructor, so all six bounds hold Java's default of zero.
     */
    public static final BoundingBox ZERO = new BoundingBox();
    public static final BoundingBox UNIT = unitBox();

    /**
     * Returns 3, the number of axes in AXES.
     */
    @Override
    public int getKind() {
        return AXES.length / 3;
    }

    /**
     * Acts on the whole static pool, not only on boxes obtained by one caller.
     */
    public static void recyclePool() {
        POOL.release();
    }

    /**
     * Returns null for null input; otherwise returns a new, unpooled box with the same six bounds.
     */
    public static BoundingBox copyOf(BoundingBox box) {
        return (box == null) ? null : new BoundingBox(box);
    }

    /**
     * Forwards delta unchanged to POOL.releaseMany.
     */
    public static void resizePool(int delta) {
        POOL.releaseMany(delta);
    }

    /**
     * Leaves all bounds at zero; use reset instead when the box is to be grown from points.
     */
    public BoundingBox() {
    }

    /**
     * Ignores other and returns the same static AXES array on every call, so writing into the
     * result would change it for every box.
     */
    @Override
    public float[] getSeparatingAxis(Shape other) {
        return AXES;
    }

    /**
     * Copies face's normal into dest at destPos and returns destPos + 3, which lets calls be
     * chained to fill a buffer.
     */
    public static int writeFaceNormal(int face, float[] dest, int destPos) {
        int src = face * 3;
        dest[destPos++] = CUBE_VERTICES[src];
        dest[destPos++] = CUBE_VERTICES[src + 1];
        dest[destPos++] = CUBE_VERTICES[src + 2];
        return destPos;
    }

    /**
     * Same lookup as writeFaceNormal, but writes the normal into a vector; valid faces are 0 to 5.
     */
    public static void getFaceNormal(int face, VecF3D out) {
        int src = face * 3;
        out.x = CUBE_VERTICES[src];
        out.y = CUBE_VERTICES[src + 1];
        out.z = CUBE_VERTICES[src + 2];
    }

    // Indices 0-7 are the corners, 8-19 the edge midpoints
    public void getCorner(int index, VecF3D out) {
        // For corners, bit 0 of the index picks maxX, bit 1 maxY and bit 2 maxZ, so corner 6 =
        // 0b110 gives (minX, maxY, maxZ).
        switch (index) {
            case 0:
                out.x = minX;
                out.y = minY;
                out.z = minZ;
                break;
            case 1:
                out.x = maxX;
                out.y = minY;
                out.z = minZ;
                break;
            case 2:
                out.x = minX;
                out.y = maxY;
                out.z = minZ;
                break;
            case 3:
                out.x = maxX;
                out.y = maxY;
                out.z = minZ;
                break;
            case 4:
                out.x = minX;
                out.y = minY;
                out.z = maxZ;
                break;
            case 5:
                out.x = maxX;
                out.y = minY;
                out.z = maxZ;
                break;
            case 6:
                out.x = minX;
                out.y = maxY;
                out.z = maxZ;
                break;
            case 7:
                out.x = maxX;
                out.y = maxY;
                out.z = maxZ;
                break;
            // Cases 8 to 19 put one coordinate at the box centre on that axis and the other two on
            // the bounds, which yields the midpoint of one of the twelve edges.
            case 8:
                out.x = minX;
                out.y = getCenterY();
                out.z = minZ;
                break;
            case 9:
                out.x = maxX;
                out.y = getCenterY();
                out.z = minZ;
                break;
            case 10:
                out.x = getCenterX();
                out.y = minY;
                out.z = minZ;
                break;
            case 11:
                out.x = getCenterX();
                out.y = maxY;
                out.z = minZ;
                break;
            case 12:
                out.x = minX;
                out.y = minY;
                out.z = getCenterZ();
                break;
            case 13:
                out.x = maxX;
                out.y = minY;
                out.z = getCenterZ();
                break;
            case 14:
                out.x = minX;
                out.y = maxY;
                out.z = getCenterZ();
                break;
            case 15:
                out.x = maxX;
                out.y = maxY;
                out.z = getCenterZ();
                break;
            case 16:
                out.x = minX;
                out.y = getCenterY();
                out.z = maxZ;
                break;
            case 17:
                out.x = maxX;
                out.y = getCenterY();
                out.z = maxZ;
                break;
            case 18:
                out.x = getCenterX();
                out.y = minY;
                out.z = maxZ;
                break;
            case 19:
                out.x = getCenterX();
                out.y = maxY;
                out.z = maxZ;
                break;
            // An index outside 0 to 19 leaves out unchanged, so the caller gets whatever it held
            // before.
            default:
                break;
        }
    }

    /**
     * Writes three floats per entry of idx, looking each corner up through getCorner, and returns
     * the position just past the last float written.
     */
    public int writeCornerIndices(int[] idx, float[] dest, int destPos) {
        // Takes a vector from the VecF3D temp stack; the popTemp below must stay paired with this
        // call.
        VecF3D t = VecF3D.getTemp();
        for (int i = 0; i < idx.length; i++) {
            getCorner(idx[i], t);
            dest[destPos++] = t.x;
            dest[destPos++] = t.y;
            dest[destPos++] = t.z;
        }
        VecF3D.popTemp();        
        return destPos;
    }

    /**
     * Writes the four corners of face, that is 12 floats, in FACE_INDICES order.
     */
    public int writeCorners(int face, float[] dest, int destPos) {
        return writeCornerIndices(FACE_INDICES[face], dest, destPos);
    }

    @Override
    public void getBoundingSphere(BoundingSphere out) {
        out.setFromBox(this);
    }

    /**
     * Projects all eight corners onto the axis as dot products and keeps the smallest and largest
     * in minMax[0] and minMax[1].
     */
    @Override
    public void project(float axisX, float axisY, float axisZ, float[] minMax) {
        // Seeds an empty range so that the first corner sets both ends.
        minMax[0] = Float.MAX_VALUE;
        minMax[1] = -Float.MAX_VALUE;

        // Each per-coordinate product is computed once and reused, because every corner's dot
        // product is a sum of one x, one y and one z term.
        float x0 = minX * axisX, y0 = minY * axisY, z0 = minZ * axisZ,
                x1 = maxX * axisX, y1 = maxY * axisY, z1 = maxZ * axisZ;

        ShapeMath.expandRange(minMax, x0 + y0 + z0);
        ShapeMath.expandRange(minMax, x1 + y0 + z0);
        ShapeMath.expandRange(minMax, x1 + y1 + z0);
        ShapeMath.expandRange(minMax, x0 + y1 + z0);
        ShapeMath.expandRange(minMax, x0 + y0 + z1);
        ShapeMath.expandRange(minMax, x1 + y0 + z1);
        ShapeMath.expandRange(minMax, x1 + y1 + z1);
        ShapeMath.expandRange(minMax, x0 + y1 + z1);
    }

    /**
     * Axis 1 is Y and axis 2 is Z; every other value, including 0, negatives and 3, falls back to
     * X, and getMin, setMax, setMin, getExtent and resizeAxis use the same mapping.
     */
    public final float getMax(int axis) {
        if (axis == 1)
            return maxY;
        if (axis == 2)
            return maxZ;
        return maxX;
    }

    public final float getMin(int axis) {
        if (axis == 1)
            return minY;
        if (axis == 2)
            return minZ;
        return minX;
    }

    /**
     * Scales the fraction by the box's min bound when it is negative and by its max bound
     * otherwise, using pickScaled.
     */
    public final float extentX(float x01) {
        return pickScaled(minX, maxX, x01);
    }

    public final float extentY(float y01) {
        return pickScaled(minY, maxY, y01);
    }

    /**
     * With minV = -2 and maxV = 4, t = -0.5 gives 1 and t = 0.5 gives 2; t = 0 gives 0 on either
     * branch.
     */
    protected final float pickScaled(float minV, float maxV, float t) {
        return (t < 0) ? t * minV : t * maxV;
    }

    /**
     * Classifies the ray origin against each slab, takes the candidate entry plane that is hit
     * last, then checks that the hit point lies within the other two slabs. It returns 0 with the
     * origin as the contact point when the origin is inside, the ray parameter of the hit
     * otherwise, and Float.MAX_VALUE for a miss. For a box from 0 to 1, origin (-1, 0.5, 0.5) and
     * direction (1, 0, 0), it returns 1 with contact (0, 0.5, 0.5).
     */
    public final float rayIntersection(Ray3D ray, VecF3D contactPoint) {
        final int[] ti = tempIndices;
        final VecF3D dest = tmpB;
        final float originX = ray.originX;
        final float originY = ray.originY;
        final float originZ = ray.originZ;
        boolean inside;

        // 1 below the box, 0 above it, 2 within its range
        if (originX < minX) {
            dest.x = minX;
            ti[0] = 1;
            inside = false;
        } else if (originX > maxX) {
            dest.x = maxX;
            ti[0] = 0;
            inside = false;
        } else {
            ti[0] = 2;
            inside = true;
        }

        if (originY < minY) {
            dest.y = minY;
            ti[1] = 1;
            inside = false;
        } else if (originY > maxY) {
            dest.y = maxY;
            ti[1] = 0;
            inside = false;
        } else {
            ti[1] = 2;
        }

        if (originZ < minZ) {
            dest.z = minZ;
            ti[2] = 1;
            inside = false;
        } else if (originZ > maxZ) {
            dest.z = maxZ;
            ti[2] = 0;
            inside = false;
        } else {
            ti[2] = 2;
        }

        // inside is set true only by the X test and cleared by any axis found outside, so it stays
        // true only when all three coordinates lie within range.
        if (inside) {
            if (contactPoint != null)
                contactPoint.set(originX, originY, originZ);
            return 0;
        }

        // On each axis the origin lies outside, dist is the ray parameter at which the ray reaches
        // that axis's near plane; the largest such value is the entry point, because the ray must
        // have crossed every near plane by then.
        int maxAxis = -1;
        float maxDist = Float.MAX_VALUE;

        // An axis whose direction component is zero is skipped, since the ray never reaches that
        // plane; if every outside axis is skipped, maxAxis stays -1 and the ray counts as a miss.
        if (ti[0] != 2) {
            float dx = ray.directionX;
            if (dx != 0) {
                float dist = (dest.x - originX) / dx;
                maxAxis = 0;
                maxDist = dist;
            }
        }

        if (ti[1] != 2) {
            float dy = ray.directionY;
            if (dy != 0) {
                float dist = (dest.y - originY) / dy;
                // The maxAxis == -1 check makes the first usable axis win over the Float.MAX_VALUE
                // seed.
                if (maxAxis == -1 || dist > maxDist) {
                    maxAxis = 1;
                    maxDist = dist;
                }
            }
        }

        if (ti[2] != 2) {
            float dz = ray.directionZ;
            if (dz != 0) {
                float dist = (dest.z - originZ) / dz;
                if (maxAxis == -1 || dist > maxDist) {
                    maxAxis = 2;
                    maxDist = dist;
                }
            }
        }

        // A negative distance means the entry plane lies behind the origin, so the ray points away
        // from the box.
        if (maxAxis == -1 || maxDist < 0)
            return Float.MAX_VALUE;

        // Check final candidate actually inside box 
        final VecF3D candidate = tmpA;

        // The chosen axis takes its coordinate straight from the plane, which avoids rounding;
        // each other coordinate is computed at maxDist and must fall inside its slab, otherwise
        // the ray passes beside the box.
        if (maxAxis != 0) {
            candidate.x = originX + (ray.directionX * maxDist);
            if (candidate.x < minX || candidate.x > maxX)
                return Float.MAX_VALUE;
        } else
            candidate.x = dest.x;

        if (maxAxis != 1) {
            candidate.y = originY + (ray.directionY * maxDist);
            if (candidate.y < minY || candidate.y > maxY)
                return Float.MAX_VALUE;
        } else
            candidate.y = dest.y;

        if (maxAxis != 2) {
            candidate.z = originZ + (ray.directionZ * maxDist);
            if (candidate.z < minZ || candidate.z > maxZ)
                return Float.MAX_VALUE;
        } else
            candidate.z = dest.z;

        if (contactPoint != null)
            contactPoint.set(candidate);

        // The distance is a multiple of the direction vector, so it equals the Euclidean distance
        // only when the direction has unit length.
        return maxDist;
    }

    /**
     * Maps shape's X and Y bounds from fromRegion's coordinates into toRegion's; with fromRegion X
     * from 0 to 10 and toRegion X from 100 to 200, s.minX = 2 gives 100 + 2 * 10 = 120. Z is left
     * as it was.
     */
    @Override
    public void transformFrom(Shape shape, BoundingBox fromRegion, BoundingBox toRegion) {
        final BoundingBox2 s = (BoundingBox2)shape;
        // A zero-width fromRegion makes these scales infinite or NaN under float division.
        float xScale = toRegion.getSizeX() / fromRegion.getSizeX();
        float yScale = toRegion.getSizeY() / fromRegion.getSizeY();
        minX = toRegion.minX + (s.minX - fromRegion.minX) * xScale;
        minY = toRegion.minY + (s.minY - fromRegion.minY) * yScale;
        maxX = toRegion.minX + (s.maxX - fromRegion.minX) * xScale;
        maxY = toRegion.minY + (s.maxY - fromRegion.minY) * yScale;
    }

    /**
     * Grows the box by each vertex from start up to end, reading bytes as signed values from -128
     * to 127.
     */
    @Override
    public final void renderByteIndexed(short[] indices, final byte[] vertices, int start, int end, int numComponents, int vertexSize) {
        // When numComponents is below 3, z stays 0 for every vertex, so the box gains a z range
        // that includes 0.
        float z = 0;
        for (int i = start; i < end; i++) {
            // A null indices array means vertex i is used directly; otherwise indices[i] picks the
            // vertex, and its first component sits at vertexSize times that number.
            int index = vertexSize * (indices == null ? i : indices[i]);
            float x = vertices[index++];
            float y = vertices[index++];
            if (numComponents >= 3) {
                z = vertices[index++];
            }
            addPoint(x, y, z);
        }
    }

    @Override
    public final void renderShortIndexed(short[] indices, final short[] vertices, int start, int end, int numComponents, int vertexSize) {
        float z = 0;
        for (int i = start; i < end; i++) {
            int index = vertexSize * (indices == null ? i : indices[i]);
            float x = vertices[index++];
            float y = vertices[index++];
            if (numComponents >= 3) {
                z = vertices[index++];
            }
            addPoint(x, y, z);
        }
    }

    /**
     * Treats ints as fixed-point numbers with 16 fraction bits, so 98304 becomes 98304 / 65536 =
     * 1.5.
     */
    @Override
    public final void renderIntIndexed(short[] indices, int[] vertices, int start, int end, int numComponents, int vertexSize) {
        float z = 0, coordScale = 1.0f / 0x10000;
        for (int i = start; i < end; i++) {
            int index = vertexSize * (indices == null ? i : indices[i]);
            float x = vertices[index++] * coordScale;
            float y = vertices[index++] * coordScale;
            if (numComponents >= 3) {
                z = vertices[index++] * coordScale;
            }
            addPoint(x, y, z);
        }
    }

    @Override
    public final void renderFloatIndexed(short[] indices, final float[] vertices, int start, int end, int numComponents, int vertexSize) {
        float z = 0;
        for (int i = start; i < end; i++) {
            int index = vertexSize * (indices == null ? i : indices[i]);
            float x = vertices[index++];
            float y = vertices[index++];
            if (numComponents >= 3) {
                z = vertices[index++];
            }
            addPoint(x, y, z);
        }
    }

    /**
     * After reset, the first point falls below every min and above every max, so it sets all six
     * bounds; later points only widen them.
     */
    @Override
    public final void addPoint(float x, float y, float z) {
        if (x < minX)
            minX = x;
        if (y < minY)
            minY = y;
        if (z < minZ)
            minZ = z;
        if (x > maxX)
            maxX = x;
        if (y > maxY)
            maxY = y;
        if (z > maxZ)
            maxZ = z;
    }

    /**
     * Sets this box to a sub-box of box given as fractions per axis; with box X from 10 to 20,
     * lerpX1 = 0.2 and lerpX2 = 0.5 give X from 12 to 15.
     */
    public final void lerpFrom(BoundingBox box,
                               float lerpX1, float lerpY1, float lerpZ1,
                               float lerpX2, float lerpY2, float lerpZ2) {

        minX = box.lerpX(lerpX1);
        minY = box.lerpY(lerpY1);
        minZ = box.lerpZ(lerpZ1);
        maxX = box.lerpX(lerpX2);
        maxY = box.lerpY(lerpY2);
        maxZ = box.lerpZ(lerpZ2);
    }

    /**
     * Compares with ==, so a NaN bound never matches and -0 matches 0.
     */
    public final boolean equalsBox(BoundingBox b) {

        return
                minX == b.minX &&
                        minY == b.minY &&
                        minZ == b.minZ &&
                        maxX == b.maxX &&
                        maxY == b.maxY &&
                        maxZ == b.maxZ;

    }

    /**
     * Takes X and Y from left, top, width and height, and gives the box a fixed depth from 0 to
     * 0.1.
     */
    public final void setFromIntRect(Rect2D q) {
        minX = q.left;
        minY = q.top;
        minZ = 0;
        maxX = q.left + q.width;
        maxY = q.top + q.height;
        maxZ = 0.1f;
    }

    /**
     * Same thin 0 to 0.1 depth as setFromRect2D; setFromRect below differs only in giving the box
     * zero depth.
     */
    public final void setFromRectUnitZ(BoundingBox2 r) {
        minX = r.minX;
        minY = r.minY;
        minZ = 0;
        maxX = r.maxX;
        maxY = r.maxY;
        maxZ = 0.1f;
    }

    public final void setFromRect(BoundingBox2 r) {
        minX = r.minX;
        minY = r.minY;
        minZ = 0;
        maxX = r.maxX;
        maxY = r.maxY;
        maxZ = 0;
    }

    public final void setZero() {
        minX = minY = minZ = maxX = maxY = maxZ = 0;
    }

    /**
     * Exact float comparisons, so a box that is only close to the unit box fails.
     */
    public final boolean isUnit() {
        return minX == 0 && minY == 0 && minZ == 0 && maxX == 1 && maxY == 1 && maxZ == 1;
    }

    public final boolean isZero() {
        return minX == 0 && minY == 0 && minZ == 0 && maxX == 0 && maxY == 0 && maxZ == 0;
    }

    public final void setUnit() {
        this.set(0, 0, 0, 1, 1, 1);
    }


    /**
     * Builds a 2D box with the same thin 0 to 0.1 depth that setFromRect2D gives.
     */
    public BoundingBox(float minX, float minY, float maxX, float maxY) {
        setFromRect2D(minX, minY, maxX, maxY);
    }

    public BoundingBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.set(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public final void setFromRect2D(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = 0;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = 0.1f;
    }

    /**
     * Gives X and Y an inverted empty range ready for addPoint while keeping Z at the fixed 0 to
     * 0.1 slab.
     */
    public final void setEmpty2D() {
        minX = minY = Float.MAX_VALUE;
        minZ = 0;
        maxX = maxY = -Float.MAX_VALUE;
        maxZ = 0.1f;
    }

    public final void resetDepth() {
        minZ = 0;
        maxZ = 0.1f;
    }

    public BoundingBox(BoundingBox source) {
        this.copyFrom(source);
    }

    public static BoundingBox unitBox() {
        BoundingBox b = new BoundingBox();
        b.setUnit();
        return b;
    }

    /**
     * Adds the four points center ± axis ± perpendicular, the corners of a parallelogram centred
     * on center.
     */
    private final void addBilinearPoints(VecF3D center, VecF3D axis, VecF3D perpendicular) {
        VecF3D t = VecF3D.getTemp();
        t.setDifference(center, axis);
        t.setDifference(t, perpendicular);
        addPointVec(t);
        t.setSum(center, axis);
        t.setDifference(t, perpendicular);
        addPointVec(t);
        t.setDifference(center, axis);
        t.setSum(t, perpendicular);
        addPointVec(t);
        t.setSum(center, axis);
        t.setSum(t, perpendicular);
        addPointVec(t);
        VecF3D.popTemp();
    }

    /**
     * Grows the box by a strip of half-width width swept from a to b: it adds the four corner
     * points at a and the four at b, offset along the normalised d and along the cross of the
     * a-to-b direction with d.
     */
    public final void addCurve(VecF3D a, VecF3D b, VecF3D d, float width) {
        VecF3D axis = VecF3D.getTemp();
        VecF3D perp = VecF3D.getTemp();
        VecF3D side = VecF3D.getTemp();

        axis.setDifference(b, a);
        axis.normalizeAndGetLength();
        side.set(d);
        side.normalizeAndGetLength();
        // The cross uses the unnormalised d, so perp's length is width times |d| times the sine of
        // the angle between d and the a-to-b direction.
        perp.setCross(axis, d); // Find a line perpendicular to both
        perp.scaleLocal(width);
        side.scaleLocal(width);
        addBilinearPoints(a, perp, side);
        addBilinearPoints(b, perp, side);
        VecF3D.popTemps(3);
    }

    public final void setMax(int axis, float value) {
        if (axis == 1)
            maxY = value;
        else if (axis == 2)
            maxZ = value;
        else
            maxX = value;
    }

    // Returns 0 if disjoint from b, otherwise 1 or 2 depending on containment
    public int classifyAgainst(BoundingBox b) {
        // The axes are tested in turn, so a gap on any axis returns 0 before later axes are read.
        if (maxX < b.minX || b.maxX < minX)
            return 0;
        // result starts at 1 when this box's X range lies within b's and at 2 otherwise; the Y and
        // Z tests below can only change it to 1.
        int result = (b.minX <= minX && b.maxX >= maxX) ? 1 : 2;
        if (maxY < b.minY || b.maxY < minY)
            return 0;
        if (b.minY <= minY && b.maxY >= maxY)
            result = 1;
        if (maxZ < b.minZ || b.maxZ < minZ)
            return 0;
        return (b.minZ <= minZ && b.maxZ >= maxZ) ? 1 : result;
    }

    public final void setMin(int axis, float value) {
        if (axis == 1)
            minY = value;
        else if (axis == 2)
            minZ = value;
        else
            minX = value;
    }
    
    /**
     * Height over width, so a box 200 wide and 100 high gives 0.5; zero width gives an infinite or
     * NaN result.
     */
    public final float aspectRatio() {
        return getSizeY() / getSizeX();
    }

    /**
     * Inverse of lerpX: with X from 10 to 20, x = 15 gives 0.5; a flat range returns 0 rather than
     * dividing by zero.
     */
    public final float normalizedX(float x) {
        return (minX == maxX) ? 0 : (x - minX) / (maxX - minX);
    }

    public final float normalizedY(float y) {
        return (minY == maxY) ? 0 : (y - minY) / (maxY - minY);
    }

    /**
     * Uses only its arguments and never reads the box.
     */
    public final float volumeOf(float x, float y, float z) {
        return x * y * z;
    }

    public final float area() {
        return getSizeX() * getSizeY();
    }

    /**
     * Uses strict comparisons, so boxes that only touch on a face, edge or corner still count as
     * overlapping.
     */
    public final boolean overlaps(BoundingBox b) {
        return !((minX > b.maxX || maxX < b.minX) ||
                (minY > b.maxY || maxY < b.minY) ||
                (minZ > b.maxZ || maxZ < b.minZ));
    }

    /**
     * Maps 0 to minX and 1 to maxX; values outside 0 to 1 extrapolate beyond the box.
     */
    public final float lerpX(float x) {
        return minX + (maxX - minX) * x;
    }

    public final float lerpY(float y) {
        return minY + (maxY - minY) * y;
    }

    public final float lerpZ(float z) {
        return minZ + (maxZ - minZ) * z;
    }

    /**
     * Keeps the centre on that axis fixed; an extent of 4 and a target of 6 give delta 1, moving
     * each side out by 1.
     */
    public final void resizeAxis(int axis, float targetSize) {
        float delta = (targetSize - getExtent(axis)) / 2;
        if (axis == 1) {
            minY -= delta;
            maxY += delta;
        } else if (axis == 2) {
            minZ -= delta;
            maxZ += delta;
        } else {
            minX -= delta;
            maxX += delta;
        }
    }

    /**
     * Mirrors X and Y through the origin, swapping roles so min stays below max: minX 1 and maxX 3
     * become -3 and -1. Z is not changed.
     */
    public void negate() {
        float t = minX;
        minX = -maxX;
        maxX = -t;
        t = minY;
        minY = -maxY;
        maxY = -t;
    }

    /**
     * Leaves this box unchanged and returns false when the boxes do not overlap; otherwise clips
     * it to the shared region, which has zero thickness when the boxes only touch.
     */
    public final boolean intersectWith(BoundingBox b) {
        if (!overlaps(b))
            return false;

        minX = (minX > b.minX) ? minX : b.minX;
        minY = (minY > b.minY) ? minY : b.minY;
        minZ = (minZ > b.minZ) ? minZ : b.minZ;
        maxX = (maxX < b.maxX) ? maxX : b.maxX;
        maxY = (maxY < b.maxY) ? maxY : b.maxY;
        maxZ = (maxZ < b.maxZ) ? maxZ : b.maxZ;
        return true;
    }

    /**
     * Multiplies each bound by its axis factor.
     */
    public final void scale(float sx, float sy, float sz) {
        minX *= sx;
        minY *= sy;
        minZ *= sz;
        maxX *= sx;
        maxY *= sy;
        maxZ *= sz;
    }

    public final void translate(float dx, float dy, float dz) {
        minX += dx;
        minY += dy;
        minZ += dz;
        maxX += dx;
        maxY += dy;
        maxZ += dz;
    }

    /**
     * The bits are those of outcodeOf.
     */
    public final int outcode() {

        return outcodeOf(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Builds a bit set: 16 when minX is NaN or negative infinity, otherwise 4 when any min exceeds
     * its max; then 2 when any bound equals Float.MAX_VALUE, and 1 when the box is a single point.
     * A box after reset gives 4 | 2 = 6.
     */
    public static int outcodeOf(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        int code;
        if (!Float.isNaN(minX) && minX != Float.NEGATIVE_INFINITY) {
            if (!(minX > maxX) && !(minY > maxY) && !(minZ > maxZ)) {
                code = 0;
            } else {
                code = 4;
            }
        } else {
            code = 16;
        }
        // This catches the Float.MAX_VALUE that reset and setEmpty2D put into the bounds.
        if (minX == Float.MAX_VALUE || maxX == Float.MAX_VALUE || minY == Float.MAX_VALUE || maxY == Float.MAX_VALUE
                || minZ == Float.MAX_VALUE || maxZ == Float.MAX_VALUE) {
            code |= 2;
        }
        return (minX == maxX && minY == maxY && minZ == maxZ) ? code | 1 : code;
    }

    /**
     * Passes each coordinate of pos through MathUtil.clampFloat with this box's range on that
     * axis, writing the result back into pos.
     */
    public final void lerpPoint(VecF3D pos) {
        pos.x = MathUtil.clampFloat(pos.x, minX, maxX);
        pos.y = MathUtil.clampFloat(pos.y, minY, maxY);
        pos.z = MathUtil.clampFloat(pos.z, minZ, maxZ);
    }

    /**
     * Extends by the cube of half-size radius around the point, so a sphere of that radius fits
     * inside the box.
     */
    public final void inflate(float cx, float cy, float cz, float radius) {
        extendRange(cx - radius, cy - radius, cz - radius, cx + radius, cy + radius, cz + radius);
    }

    /**
     * Reads b's bounds as fractions of box a, as lerpFrom does; with a's X from 0 to 10 and b's X
     * from 0.2 to 0.4, X becomes 2 to 4.
     */
    public final void interpolateFrom(BoundingBox a, BoundingBox b) {
        minX = a.lerpX(b.minX);
        minY = a.lerpY(b.minY);
        minZ = a.lerpZ(b.minZ);
        maxX = a.lerpX(b.maxX);
        maxY = a.lerpY(b.maxY);
        maxZ = a.lerpZ(b.maxZ);
    }

    /**
     * Only widens; an empty box b after reset, with mins of Float.MAX_VALUE and maxes of
     * -Float.MAX_VALUE, changes nothing.
     */
    public final void extendTo(BoundingBox b) {
        if (b.minX < minX)
            minX = b.minX;
        if (b.minY < minY)
            minY = b.minY;
        if (b.minZ < minZ)
            minZ = b.minZ;
        if (b.maxX > maxX)
            maxX = b.maxX;
        if (b.maxY > maxY)
            maxY = b.maxY;
        if (b.maxZ > maxZ)
            maxZ = b.maxZ;
    }

    /**
     * Same widening as extendTo, but from six loose values.
     */
    public final void extendRange(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        if (minX < this.minX)
            this.minX = minX;
        if (minY < this.minY)
            this.minY = minY;
        if (minZ < this.minZ)
            this.minZ = minZ;
        if (maxX > this.maxX)
            this.maxX = maxX;
        if (maxY > this.maxY)
            this.maxY = maxY;
        if (maxZ > this.maxZ)
            this.maxZ = maxZ;
    }

    public final void extendByDisc(BoundingSphere s) {
        inflate(s.centerX, s.centerY, s.centerZ, s.radius);
    }

    /**
     * Applies one scale factor to every axis and then adds the per-axis translation; scale 2 and
     * translateX 1 turn minX 1 into 3.
     */
    public final void transformAffine(ScaleTransform t) {
        float s = t.scale;
        minX = minX * s + t.translateX;
        maxX = maxX * s + t.translateX;
        minY = minY * s + t.translateY;
        maxY = maxY * s + t.translateY;
        minZ = minZ * s + t.translateZ;
        maxZ = maxZ * s + t.translateZ;
    }

    public final float getMinX() {
        return minX;
    }

    public final float getMaxX() {
        return maxX;
    }

    public final float getMaxY() {
        return maxY;
    }

    public final void copyFrom(BoundingBox b) {
        minX = b.minX;
        minY = b.minY;
        minZ = b.minZ;
        maxX = b.maxX;
        maxY = b.maxY;
        maxZ = b.maxZ;
    }

    public final float getCenterX() {
        return 0.5f * (minX + maxX);
    }

    public final float getCenterY() {
        return 0.5f * (minY + maxY);
    }

    public final float getCenterZ() {
        return 0.5f * (minZ + maxZ);
    }

    public final void getCenter(VecF3D contactPoint) {
        contactPoint.x = 0.5f * (minX + maxX);
        contactPoint.y = 0.5f * (minY + maxY);
        contactPoint.z = 0.5f * (minZ + maxZ);
    }

    public final float getMinZ() {
        return minZ;
    }

    /**
     * Returns the size along one axis, picked by the same mapping as getMax.
     */
    public final float getExtent(int axis) {

        float min, max;
        if (axis == 1) {
            min = minY;
            max = maxY;
        } else if (axis == 2) {
            min = minZ;
            max = maxZ;
        } else {
            min = minX;
            max = maxX;
        }
        return max - min;
    }

    public final float getSizeX() {
        return maxX - minX;
    }

    public final float getSizeY() {
        return maxY - minY;
    }

    public final float getSizeZ() {
        return maxZ - minZ;
    }

    public final void set(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * Radius of the sphere around the box: half its diagonal.
     */
    public final float getRadius() {
        float hx = 0.5f * (maxX - minX), hy = 0.5f * (maxY - minY), hz = 0.5f * (maxZ - minZ);
        return (float) Math.sqrt(hx * hx + hy * hy + hz * hz);
    }

    public final void getHalfExtents(VecF3D contactPoint) {
        contactPoint.x = 0.5f * (maxX - minX);
        contactPoint.y = 0.5f * (maxY - minY);
        contactPoint.z = 0.5f * (maxZ - minZ);
    }

    @Override
    public final boolean contains(Shape other) {
        if (other instanceof BoundingBox) {
            return intersectWith((BoundingBox) other);
        }
        return super.contains(other);
    }

    /**
     * Makes a cube of half-size r around (x, y, z).
     */
    public final void setCenterRadius(float x, float y, float z, float r) {
        minX = x - r;
        minY = y - r;
        minZ = z - r;
        maxX = x + r;
        maxY = y + r;
        maxZ = z + r;
    }

    /**
     * Picks each coordinate independently by lerping with MathUtil.nextUnitFloat; it returns true
     * on every call.
     */
    @Override
    public boolean randomPoint(VecF3D out) {
        out.x = lerpX(MathUtil.nextUnitFloat());
        out.y = lerpY(MathUtil.nextUnitFloat());
        out.z = lerpZ(MathUtil.nextUnitFloat());
        return true;
    }

    /**
     * Returns a new shape and leaves this box unchanged.
     */
    @Override
    public Shape transformedCopy(Transform t) {
        // When flag 4 is set, the box is carried over as a FrustumPlanes object and that object is
        // transformed instead of the box.
        if ((t.getFlags() & 4) != 0) {
            FrustumPlanes fr = FrustumPlanes.obtain();
            fr.setFromFrustum(this);
            fr.transform(t);
            return fr;
        } else {
            // The copy comes from the shared pool rather than a new allocation.
            BoundingBox b = copyPooled(this);
            b.transform(t);
            return b;
        }
    }

    /**
     * Grows this box by shapeBounds after applying transform; flags 0 means no change, so the
     * bounds are added as they are.
     */
    public final void extendByTransformed(BoundingBox shapeBounds, Transform transform) {
        final int flags = transform.getFlags();

        if (flags == 0) {
            // Just extend by shape            
            this.extendTo(shapeBounds);
        } else {
            // tempVecA and tempVecB come from outside this class; their contents are overwritten
            // here.
            final VecF3D center = tempVecA;
            shapeBounds.getCenter(center);
            final VecF3D halfExtents = tempVecB;
            shapeBounds.getHalfExtents(halfExtents);

            // The centre is passed through transformVector, while the half extents go through
            // applyToVector only when flag 2 or 4 is set, so for other flags the box keeps its
            // size and only its centre moves.
            transform.transformVector(center, 1);
            if ((flags & 6) != 0)
                transform.applyToVector(halfExtents);
            addPoint(center.x - halfExtents.x, center.y - halfExtents.y, center.z - halfExtents.z);
            addPoint(center.x + halfExtents.x, center.y + halfExtents.y, center.z + halfExtents.z);
        }

    }

    /**
     * A ScaleTransform takes the uniform-scale path; any other transform gets a separate scale and
     * offset on each axis.
     */
    @Override
    public final void transform(Transform t) {

        if (t instanceof ScaleTransform) {
            transformAffine((ScaleTransform)t);
        } else {
            // The offsets come from getAxis and the scales from getScaleAxis, one value of each
            // per axis.
            final float xOffset = t.getAxis(0), yOffset = t.getAxis(1), zOffset = t.getAxis(2),
                    sx = t.getScaleAxis(0), sy = t.getScaleAxis(1), sz = t.getScaleAxis(2);

            minX = (minX * sx) + xOffset;
            maxX = (maxX * sx) + xOffset;
            minY = (minY * sy) + yOffset;
            maxY = (maxY * sy) + yOffset;
            minZ = (minZ * sz) + zOffset;
            maxZ = (maxZ * sz) + zOffset;
        }
    }

    /**
     * Volume, found as the product of the three sizes.
     */
    @Override
    public final float getMeasure() {
        return volumeOf(maxX - minX, maxY - minY, maxZ - minZ);
    }

    /**
     * Boxes widen this box by their bounds and spheres by their bounding cube; any other shape
     * type leaves it unchanged.
     */
    @Override
    public final void add(final Shape shape) {
        if (shape instanceof BoundingBox) {
            extendTo((BoundingBox)shape);
        } else if (shape instanceof BoundingSphere) {
            extendByDisc((BoundingSphere)shape);
        }
    }

    /**
     * After reset, minX is Float.MAX_VALUE until a point or shape is added, so this returns false
     * for a box that has not been grown yet.
     */
    @Override
    public final boolean hasBounds() {
        return minX != Float.MAX_VALUE;
    }

    /**
     * Sets every min to Float.MAX_VALUE and every max to -Float.MAX_VALUE, so the first addPoint
     * or extendTo sets all bounds.
     */
    @Override
    public final void reset() {
        this.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
    }

    /**
     * A new box is registered with the pool only when acquire returns null; a box taken back from
     * the pool is returned without resetting its bounds.
     */
    public static BoundingBox obtainPooled() {
        Shape box = POOL.acquire();
        return (BoundingBox) (box == null ? POOL.register(new BoundingBox()) : box);
    }

    /**
     * Returns null for null input; copyFrom overwrites all six bounds of the pooled box.
     */
    public static BoundingBox copyPooled(BoundingBox box) {
        if (box == null) {
            return null;
        }
        BoundingBox dest = obtainPooled();
        dest.copyFrom(box);
        return dest;
    }

    /**
     * Recycles the whole static pool, which affects every pooled box and not only this one.
     */
    @Override
    public void refresh() {
        recyclePool();
    }

    /**
     * A BoundingBox is copied field by field; any other shape is handled by the superclass.
     */
    @Override
    public final void assign(Shape shape) {
        if (shape instanceof BoundingBox) {
            copyFrom((BoundingBox) shape);
        } else {
            super.assign(shape);
        }
    }

    /**
     * Returns a new box that is not taken from the pool.
     */
    @Override
    public final Object copy() {
        return new BoundingBox(this);
    }

}
