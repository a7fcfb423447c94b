/*
 * Holds a 3D segment as two endpoints and measures its distance to a ray. distanceTo recasts the
 * segment as a center, a unit direction and a half length, then segmentClosestDistSq minimizes the
 * squared distance over ray and segment parameters by region cases. minDistance runs this over
 * segments packed in a float array and takes the root of the smallest result. All scratch vectors
 * and the scratch segment are static and shared, so the closest points in tmp4 and tmp5 last only
 * until the next call.
 */
package app.geom3d;

import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

public class Segment extends Shape3D {
    private static final VecF3D tmp0;
    private static final VecF3D tmp1;
    private static final VecF3D tmp2;
    private static final VecF3D tmp3;
    private static final VecF3D tmp4;
    private static final VecF3D tmp5;

    private static final Segment tmp;

    static {
        tmp0 = new VecF3D();
        tmp1 = new VecF3D();
        tmp2 = new VecF3D();
        tmp3 = new VecF3D();
        tmp4 = new VecF3D();
        tmp5 = new VecF3D();
        tmp = new Segment();
    }

    public float x1;
    public float y1;
    public float z1;

    public float x2;
    public float y2;
    public float z2;

    public Segment() {}

    public Segment(Segment copy) {
        copyFrom(copy);
    }

    /// squared distance between a ray and a segment; the closest points are left in tmp4 and tmp5
    static float segmentClosestDistSq(VecF3D independent, VecF3D normal, VecF3D p1, VecF3D p2d, float extend) {
        // inputs:
        // - ray origin
        // - ray normal (unit direction)
        // - segment center
        // - unit direction of the segment
        // - 1/2 length of segment
        float diffX = independent.x - p1.x;
        float diffY = independent.y - p1.y;
        float diffZ = independent.z - p1.z;

        // With unit directions, the squared distance is Q(b,s) = b² + 2·a01·b·s + s² + 2·b0·b +
        // 2·c·s + sqrDistance, for a ray parameter b ≥ 0 and a segment parameter s within ±extend.
        float a01 = -(normal.x * p2d.x + normal.y * p2d.y + normal.z * p2d.z);
        float b0 = normal.x * diffX + normal.y * diffY + normal.z * diffZ;
        float c = -(p2d.x * diffX + p2d.y * diffY + p2d.z * diffZ);
        float sqrDistance = diffX * diffX
                + diffY * diffY
                + diffZ * diffZ;

        float b1;
        float s1;
        // det is the squared sine of the angle between the two directions; below 1e-6 the lines
        // are treated as parallel.
        float det = Math.abs(1 - a01 * a01);
        float sqrDist;
        if (det >= 1e-06f) {
            // b1 and s2 are the unconstrained minimizer scaled by det, so comparing s2 with extDet
            // picks the region without dividing. Example: a ray from the origin along x and a
            // segment centered at (5,1,0) along y with extend 2 give a01 0, b0 -5, c 1, b1 5 and
            // s2 -1. That is region 0, with distance 0 and both closest points at (5,0,0).
            b1 = a01 * c - b0;
            float s2 = a01 * b0 - c;
            float extDet = extend * det;
            if (b1 >= 0) {
                if (s2 >= -extDet) {
                    if (s2 <= extDet) {  // region 0
                        // minimum at interior points of ray and segment
                        float invDet = 1 / det;
                        b1 *= invDet;
                        s2 *= invDet;
                        sqrDist = b1 * (b1 + a01 * s2 + 2 * b0)
                                + s2 * (a01 * b1 + s2 + 2 * c)
                                + sqrDistance;
                        s1 = s2;
                    } else { // region 1
                        // The segment end is fixed, and the best ray parameter for it is -(a01·s +
                        // b0); if that value is not positive, the ray origin is used instead.
                        s1 = extend;
                        b1 = -(a01 * s1 + b0);
                        if (b1 > 0) {
                            sqrDist = -b1 * b1
                                    + s1 * (s1 + 2 * c)
                                    + sqrDistance;
                        } else {
                            b1 = 0;
                            sqrDist = s1 * (s1 + 2 * c) + sqrDistance;
                        }
                    }
                } else { // region 5
                    s1 = -extend;
                    b1 = -(a01 * s1 + b0);
                    if (b1 > 0) {
                        sqrDist = -b1 * b1
                                + s1 * (s1 + 2 * c)
                                + sqrDistance;
                    } else {
                        b1 = 0;
                        sqrDist = s1 * (s1 + 2 * c) + sqrDistance;
                    }
                }
            } else {
                // Here the unconstrained ray parameter is negative. The end -extend is tried
                // first; if its best ray parameter is not positive, the ray origin is projected
                // onto the segment with s = -c, clamped to ±extend.
                if (s2 <= -extDet) {  // region 4
                    b1 = -(-a01 * extend + b0);
                    if (b1 > 0) {
                        s1 = -extend;
                        sqrDist = -b1 * b1
                                + s1 * (s1 + 2 * c)
                                + sqrDistance;
                    } else {
                        b1 = 0;
                        s1 = -c;
                        if (s1 < -extend) {
                            s1 = -extend;
                        } else if (s1 > extend) {
                            s1 = extend;
                        }
                        sqrDist = s1 * (s1 + 2 * c) + sqrDistance;
                    }
                } else if (s2 <= extDet) {  // region 3
                    // The ray origin is the closest ray point, so only the segment parameter is
                    // found, by projecting and clamping.
                    b1 = 0;
                    s1 = -c;
                    if (s1 < -extend) {
                        s1 = -extend;
                    } else if (s1 > extend) {
                        s1 = extend;
                    }
                    sqrDist = s1 * (s1 + 2 * c) + sqrDistance;
                } else {  // region 2
                    s1 = extend;
                    b1 = -(a01 * s1 + b0);
                    if (b1 > 0) {
                        sqrDist = -b1 * b1
                                + s1 * (s1 + 2 * c)
                                + sqrDistance;
                    } else {
                        b1 = 0;
                        s1 = -c;
                        if (s1 < -extend) {
                            s1 = -extend;
                        } else if (s1 > extend) {
                            s1 = extend;
                        }
                        sqrDist = s1 * (s1 + 2 * c) + sqrDistance;
                    }
                }
            }
        } else {
            // ray and segment are parallel
            boolean flip = a01 > 0;
            // For parallel lines, one segment end is chosen by the sign of a01 and the ray
            // parameter is solved for that end, then clamped to zero.
            s1 = flip ? -extend : extend;
            b1 = -(a01 * s1 + b0);
            if (b1 > 0) {
                sqrDist = -b1 * b1
                        + s1 * (s1 + 2 * c)
                        + sqrDistance;
            } else {
                b1 = 0;
                sqrDist = s1 * (s1 + 2 * c)
                        + sqrDistance;
            }
        }

        // The closest points are rebuilt from the final parameters.
        VecF3D p = tmp4;
        p.set(independent);
        p.addScaled(normal, b1);

        VecF3D q = tmp5;
        q.set(p1);
        q.addScaled(p2d, s1);

        // Rounding in the expanded quadratic can leave a slightly negative result.
        if (sqrDist < 0.0f) {
            sqrDist = 0.0f;
        }
        return sqrDist;
    }

    public static float minDistance(float[] storage, int segmentCount, int vertexSize, int vertexStride, Ray3D r) {
        Segment s = tmp;
        // Each segment reads two vertices of vertexStride floats, and skip jumps past the floats
        // that follow x and y.
        int skip = vertexStride - 2;
        if (vertexSize == 2) {
            // 2D data: keep z at 0 so the same distance code serves both cases
            s.z1 = 0.0f;
            s.z2 = 0.0f;
        }
        float minDist = Float.MAX_VALUE;
        int offset = 0;
        for (int i = 0; i < segmentCount; ++i) {
            s.x1 = storage[offset++];
            s.y1 = storage[offset++];
            offset += skip;
            s.x2 = storage[offset++];
            s.y2 = storage[offset++];
            if (vertexSize == 3) {
                // With vertexStride 3, the first segment reads x1 and y1 from 0 and 1, x2 and y2
                // from 3 and 4, z1 from 2 and z2 from 5, then moves offset to 6.
                s.z1 = storage[offset - vertexStride];
                s.z2 = storage[offset];
            }
            offset += skip;

            // distanceTo yields a squared distance; the root is taken only once, at the end.
            float dist = s.distanceTo(r);
            if (dist < minDist) {
                minDist = dist;
            }
        }
        // With segmentCount 0 no distance was found, and Float.MAX_VALUE is returned as is instead
        // of its root.
        if (minDist == Float.MAX_VALUE) {
            return minDist;
        }
        return (float) Math.sqrt(minDist);
    }

    /**
     * segment length
     */
    public final float length() {
        return VecF3D.length(x2 - x1, y2 - y1, z2 - z1);
    }

    public float distanceTo(Ray3D r) {
        // direction fills tmp3 with the unit direction and returns the full length, so extend is
        // half of it; tmp3 must be filled before it is passed below.
        float extend = 0.5f * direction(tmp3);
        VecF3D rayOrigin = tmp0;
        rayOrigin.set(r.originX, r.originY, r.originZ);
        VecF3D rayDirection = tmp1;
        r.normalizeInto(rayDirection);
        VecF3D center = tmp2;
        center(center);
        return segmentClosestDistSq(rayOrigin, rayDirection, center, tmp3, extend);
    }

    public void copyFrom(Segment copy) {
        x1 = copy.x1;
        y1 = copy.y1;
        z1 = copy.z1;

        x2 = copy.x2;
        y2 = copy.y2;
        z2 = copy.z2;
    }

    @Override
    public void getBoundingSphere(BoundingSphere bs) {
        // Centered at the midpoint with half the length as radius, the sphere just reaches both
        // endpoints.
        bs.set(0.5f * (x1 + x2),
                0.5f * (y1 + y2),
                0.5f * (z1 + z2),
                0.5f * length());
    }

    @Override
    public Object copy() {
        return new Segment(this);
    }

    @Override
    public void transform(Transform t) {
        // Each endpoint goes through the same temp vector in turn, and the temp is popped once at
        // the end.
        VecF3D p = VecF3D.getTemp();
        p.x = x1;
        p.y = y1;
        p.z = z1;
        t.transformVector(p, 1);
        x1 = p.x;
        y1 = p.y;
        z1 = p.z;

        p.x = x2;
        p.y = y2;
        p.z = z2;
        t.transformVector(p, 1);
        x2 = p.x;
        y2 = p.y;
        z2 = p.z;
        VecF3D.popTemp();
    }

    public void center(VecF3D c) {
        c.set(0.5f * (x1 + x2), 0.5f * (y1 + y2), 0.5f * (z1 + z2));
    }

    public float direction(VecF3D dst) {
        dst.set(x2 - x1, y2 - y1, z2 - z1);
        return dst.normalizeAndGetLength();
    }
}
