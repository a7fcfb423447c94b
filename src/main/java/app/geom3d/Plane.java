/*
 * Represents a plane by a normal and a distance, where its points satisfy n·x = dist, as
 * intersectPlanes shows. Transforming a plane first turns the point transform into its inverse
 * transpose in one static matrix, then applies that matrix to the four coefficients as a single
 * vector. transformAll does this preparation once for many planes. The static scratch array and
 * matrix are shared by all instances.
 */
package app.geom3d;

import app.transform.Matrix4;
import app.transform.Transform;
import app.transform.Transform4;
import com.nornetor.jmes.math.vec.VecF3D;
import log.Log;

public class Plane extends Shape3D {
    private static final float[] tmp = new float[4];
    private static final Transform4 tmpMatrix;

    static {
        tmpMatrix = new Matrix4();
    }

    public float nx;
    public float ny;
    public float nz;
    public float dist;

    public Plane() {
    }

    Plane(Plane copy) {
        nx = copy.nx;
        ny = copy.ny;
        nz = copy.nz;
        dist = copy.dist;
    }

    /**
     * Transforms planes with the specified {@code Transform}.
     *
     * @param planes    plane storage
     * @param transform applied transform
     */
    public static void transformAll(Plane[] planes, Transform transform) {
        Transform prepared = prepareTransform(transform);
        for (int i = 0; i < planes.length; i++) {
            Plane plane = planes[i];
            plane.transform2(prepared);
        }
    }

    /**
     * Plane coefficients move with the inverse transpose of the point transform, which keeps n·x =
     * dist true for moved points; the result is the shared tmpMatrix, overwritten by the next
     * call.
     */
    private static Transform prepareTransform(Transform transform) {
        Transform4 t = tmpMatrix;
        t.applyTransform(transform);
        t.invertInPlace();
        t.transpose();
        return t;
    }

    /// computes the common point of three planes into dstPoint; always returns true
    public static boolean intersectPlanes(Plane p0, Plane p1, Plane p2, VecF3D dstPoint) {
        VecF3D v12 = VecF3D.getTemp();
        VecF3D v20 = VecF3D.getTemp();
        VecF3D v01 = VecF3D.getTemp();
        v12.setCrossComponents(p1.nx, p1.ny, p1.nz, p2.nx, p2.ny, p2.nz);
        v20.setCrossComponents(p2.nx, p2.ny, p2.nz, p0.nx, p0.ny, p0.nz);
        v01.setCrossComponents(p0.nx, p0.ny, p0.nz, p1.nx, p1.ny, p1.nz);

        VecF3D t = VecF3D.getTemp();
        t.setZero();
        t.addScaled(v12, -p0.dist);
        t.addScaled(v20, -p1.dist);
        t.addScaled(v01, -p2.dist);

        // k divides by the triple product n0·(n1×n2); for planes x = 1, y = 2, z = 3 with axis
        // normals, v12 is (1,0,0), k is -1 and k·t gives (1,2,3). Dependent normals make the
        // product zero and the result infinite or NaN.
        float k = -1 / VecF3D.dot(p0.nx, p0.ny, p0.nz, v12.x, v12.y, v12.z);

        dstPoint.set(k * t.x, k * t.y, k * t.z);
        // Four temps were taken, so four are popped to keep the temp stack balanced.
        VecF3D.popTemps(4);
        return true;
    }

    public void setAll(float nx, float ny, float nz, float dist) {
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.dist = dist;
    }

    public void copyFrom(Plane copy) {
        nx = copy.nx;
        ny = copy.ny;
        nz = copy.nz;
        dist = copy.dist;
    }

    public void setNormal(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
    }

    /**
     * Expects a matrix already prepared by prepareTransform, which transform() supplies. The
     * normal is not renormalized, so a scaling changes its length and dist together.
     */
    public void transform2(Transform transform) {
        tmp[0] = nx;
        tmp[1] = ny;
        tmp[2] = nz;
        tmp[3] = dist;
        transform.transformPoints(tmp, 0, 1, 4);
        nx = tmp[0];
        ny = tmp[1];
        nz = tmp[2];
        dist = tmp[3];
    }

    @Override
    public void getBoundingSphere(BoundingSphere bs) {
        // bs is left unchanged; only a log entry is made.
        Log.unimplemented("PlaneF", "setSphereBounding");
    }

    @Override
    public Object copy() {
        return new Plane(this);
    }

    @Override
    public void transform(Transform transform) {
        transform2(prepareTransform(transform));
    }
}
