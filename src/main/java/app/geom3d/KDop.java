/*
 * A convex shape bounded by a fixed number of planes. It copies or transforms those planes as a
 * group, classifies a sphere against all of them, and writes selected plane normals into a flat
 * array for use as separating axes.
 */
package app.geom3d;

import app.transform.Transform;
import log.Log;

public class KDop extends Shape3D {
	private Plane[] planes;

	public KDop(int k) {
		planes = new Plane[k];
		for (int i = 0; i < k; ++i) {
			planes[i] = new Plane();
		}
	}

	KDop(KDop s) {
		planes = new Plane[s.planes.length];
		for (int i = 0; i < planes.length; ++i) {
			planes[i] = (Plane) s.planes[i].copy();
		}
	}

	public void copyPlanesFrom(KDop w) {
		// When the plane counts differ, nothing is copied here and the call goes to the inherited
		// assign, which in Shape has an empty body.
		if (planes.length != w.planes.length) {
			super.assign(w);
			return;
		}
		for (int i = 0; i < planes.length; ++i) {
			planes[i].copyFrom(w.planes[i]);
		}
	}

	@Override
	public void getBoundingSphere(BoundingSphere result) {
		Log.unimplemented("KDOPF", "setSphereBounding");
	}

	@Override
	public void transform(Transform matrix) {
		Plane.transformAll(planes, matrix);
	}

	@Override
	public Object copy() {
		return new KDop(this);
	}

	public final Plane getPlane(int index) {
		return planes[index];
	}

	// 0: outside, 1: intersecting, 2: inside
	@Override
	public final int getContainment(float x, float y, float z, float r) {
		// A sphere counts as outside once it lies wholly on the positive side of any plane. For
		// example, with r 1, a signed distance of 0.5 straddles the plane and gives 1, while a
		// distance of -2 on every plane keeps 2.
		int locality = 2;
		for (Plane pln : planes) {
			float d = pln.nx * x + pln.ny * y + pln.nz * z + pln.dist;
			if (d >= r) {
				return 0;
			}
			if (d > -r)
				locality = 1;
		}
		return locality;
	}

	/**
	 * The result must hold three floats per entry of face, written as consecutive nx, ny, nz
	 * triples.
	 */
	public float[] writePlaneNormals(int[] face, float[] result) {
		float[] v = result;
		int index = 0;
		Plane pln;
		for (int i = 0; i < face.length; ++i) {
			pln = getPlane(face[i]);
			v[index++] = pln.nx;
			v[index++] = pln.ny;
			v[index++] = pln.nz;
		}
		return result;
	}

}
