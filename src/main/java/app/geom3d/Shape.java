/*
 * The base of the shape hierarchy. It gives empty defaults that subclasses override, null-tolerant
 * copy helpers, and point feeding from flat or indexed arrays. It also has a two-way overlap test:
 * getDistance asks each shape for its separating axes and lets ShapeMath.minSeparation project
 * both shapes onto them.
 */
package app.geom3d;

import ads.sort.Copyable;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

public abstract class Shape implements Copyable, Projector {
	private final static VecF3D scratch = new VecF3D();
	/**
	 * A null source gives null, and a null target gives a fresh copy. Otherwise the source is
	 * assigned into the existing target and that target is returned.
	 */
	public static Shape cloneInto(Shape a, Shape b) {
		if (a == null) return null;
		if (b == null) return  (Shape) a.copy();
		b.assign(a);
		return b;
  }
	public static Shape copyShape(Shape a) {
		if (a == null) return null;
		return  (Shape) a.copy();
  }

	public void add(Shape s) {
	}

	public final void addAll(Shape[] sa) {
		for (int i = 0; i < sa.length; i++) {
			add(sa[i]);
		}
	}

	public void reset() {
	}

	public boolean contains(Shape b) {
		return false;
	}

	/**
	 * A zero result means some axis separates the shapes. Otherwise the result is the smallest
	 * overlap found on the axes of both shapes, and that axis is written into result when result
	 * is not null.
	 */
	public float getDistance(Shape b, VecF3D result) {
		float[] axis = getSeparatingAxis(b);
		float d = ShapeMath.minSeparation(this, axis, getKind(),
				getDimension(), b, result);
		// The first axis is kept in the static scratch vector because the second minSeparation
		// call overwrites result.
		if (d > 0) {
			if (result != null)
				scratch.set(result);
			float d2 = ShapeMath.minSeparation(b, b.getSeparatingAxis(this),
					b.getKind(), b.getDimension(), this, result);
			if (d2 > 0) {
				// keep the axis of the smaller separation
				if (d < d2) {
					if (result != null)
						result.set(scratch);
					return d;
				}
				return d2;
			}
		}
		return 0.0f;
	}

	public boolean hasBounds() {
		return false;
	}

	public float[] getSeparatingAxis(Shape b) {
		return null;
	}

	@Override
	public void project(float dx, float dy, float dz, float[] out) {
	}

	public abstract void getBoundingSphere(BoundingSphere out);

	protected abstract int getDimension();

	public float getMeasure() {
		return 0.0f;
	}
	
  public int getKind() {
		return 0;
	}
	public boolean randomPoint(VecF3D p) {
		return false;
	}
	public void refresh() {
	}

	public void assign(Shape c) {
	}

	public void transformFrom(Shape b, BoundingBox target, BoundingBox listener) {
	}

	public abstract void transform(Transform m);

	public void addPoint(float x, float y, float z) {
	}

	public final void addPointVec(VecF3D p) {
		addPoint(p.x, p.y, p.z);
	}

	public final void addIndexedPoints(short[] indices, float[] p, int start,
			int finish, int dim, int stride) {
		float[] v = p;
		short[] g = indices;
		int index;
		for (int i = start; i < finish; i++) {
			// The & 0xffff reads each index as unsigned, so a short of -1 becomes 65535 and, with
			// stride 3, starts at element 196605. A null index array means points are taken in
			// order.
			index = stride * (g == null ? i : g[i] & 0xffff);
			float x = v[index], y = v[index + 1];
			float z = 0.0f;
			if (dim >= 3)
				z = v[index + 2];
			addPoint(x, y, z);
		}
	}
	public Shape transformedCopy(Transform m) {
		return null;
	}
}
