/*
 * Treats a six-plane k-DOP as a box whose eight corners are computed on demand. Each corner is
 * where one plane from each of the pairs 4/5, 0/1 and 2/3 meet, and the corners are used to fill a
 * bounding box or to project the box onto a direction.
 */
package app.geom3d;

import com.nornetor.jmes.math.vec.VecF3D;

public abstract class Box extends KDop {
	// the three planes meeting at each of the eight corners
	private static final int[][] faceCorners = { { 4, 0, 2 },
			{ 4, 1, 2 }, { 4, 0, 3 },
			{ 4, 1, 3 }, { 5, 0, 2 },
			{ 5, 1, 2 }, { 5, 0, 3 },
			{ 5, 1, 3 }, };

	protected final int getCornerCount() {
		return faceCorners.length;
	}

	protected void getCorner(int index, VecF3D out) {
		int[] plist = faceCorners[index];
		Plane.intersectPlanes(getPlane(plist[0]), getPlane(plist[1]),
				getPlane(plist[2]), out);
	}

	public Box(Box bx) {
		super(bx);
	}

	public Box() {
		super(6);
	}

	public void fillPoints(BoundingBox bounds) {
		bounds.reset();
		int len = getCornerCount();
		// The temporary vector is handed back with popTemp after the loop, so each getTemp call
		// stays paired with one popTemp.
		VecF3D v = VecF3D.getTemp();
		for (int i = 0; i < len; ++i) {
			getCorner(i, v);
			bounds.addPointVec(v);
		}
		VecF3D.popTemp();
	}

	@Override
	public void project(float dx, float dy, float dz, float[] scratch) {
		// Min is seeded with MAX_VALUE and max with -MAX_VALUE, so the first corner's dot product
		// sets both ends through expandRange.
		scratch[0] = Float.MAX_VALUE;
		scratch[1] = -Float.MAX_VALUE;
		int len = getCornerCount();
		VecF3D v = VecF3D.getTemp();
		for (int i = 0; i < len; ++i) {
			getCorner(i, v);
			float d = v.x * dx + v.y * dy + v.z * dz;
			ShapeMath.expandRange(scratch, d);
		}
		VecF3D.popTemp();
	}
}
