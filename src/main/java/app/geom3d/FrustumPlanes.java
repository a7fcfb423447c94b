/*
 * Keeps six axis-aligned planes built from a bounding box and hands out instances from a fixed
 * pool. setFromFrustum sets each plane's distance from the box extents, and getPlane2 first resets
 * that plane's normal to the matching face normal. getSeparatingAxis writes the normals of planes
 * 1, 3 and 5 into one of two static buffers, used in turn, so every instance shares that state.
 */
package app.geom3d;

import com.nornetor.jmes.math.vec.VecF3D;

public class FrustumPlanes extends Box {
    private static int i;
    private static final int[] axisIndices = new int[] {
            1, 3, 5
    };
    private static float[][] storage = new float[][] {
            new float[3 * axisIndices.length],
            new float[3 * axisIndices.length]
    };

    private static ShapePool pool = new ShapePool(8);

    /**
     * Reuses a pooled instance when acquire yields one; otherwise a new instance is registered
     * with the pool, which holds eight.
     */
    static public FrustumPlanes obtain() {
        FrustumPlanes f = (FrustumPlanes) pool.acquire();
        if (f == null) {
            f = (FrustumPlanes) pool.register(new FrustumPlanes());
        }
        return f;
    }

    static public void recycle() {
        pool.release();
    }

    public FrustumPlanes() {
    }

    public FrustumPlanes(FrustumPlanes copy) {
        super(copy);
    }

    /**
     * Min faces take the negated minimum, so a minX of -2 gives plane 0 a distance of 2.
     */
    public void setFromFrustum(BoundingBox frustum) {
        getPlane2(0).dist = -frustum.minX;
        getPlane2(1).dist = frustum.maxX;
        getPlane2(2).dist = -frustum.minY;
        getPlane2(3).dist = frustum.maxY;
        getPlane2(4).dist = -frustum.minZ;
        getPlane2(5).dist = frustum.maxZ;
    }

    /**
     * The face normal is copied into the plane before the temp vector is popped, so the plane
     * never keeps a reference to the temp.
     */
    protected Plane getPlane2(int i) {
        VecF3D v = VecF3D.getTemp();
        BoundingBox.getFaceNormal(i, v);
        Plane p = getPlane(i);
        p.setAll(v.x, v.y, v.z, p.dist);
        VecF3D.popTemp();
        return p;
    }

    @Override
    public int getKind() {
        return axisIndices.length;
    }

    @Override
    public float[] getSeparatingAxis(Shape other) {
        // alternate between the two buffers
        float[][] stores = storage;
        // A returned array is rewritten two calls later, so callers must finish with it before
        // then; the counter i is static and shared by all instances.
        float[] store = stores[i++];
        if (i == stores.length) {
            i = 0;
        }
        writePlaneNormals(axisIndices, store);
        return store;
    }

    @Override
    public void refresh() {
        recycle();
    }

    @Override
    public Object copy() {
        return new FrustumPlanes(this);
    }
}
