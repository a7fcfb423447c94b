/*
 * A 2D circle given by center and radius, with a small static pool for temporary copies. It
 * supplies the overlap machinery in Shape and ShapeMath with a single feature center, a projection
 * range and a separating axis. It also supports segment clipping, mapping between two bounding
 * boxes, and transformation by a Transform. The center array and the axis array are one shared
 * static buffer that each call overwrites.
 */
package app.geom3d;

import app.math.MathUtil;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF2Util;
import com.nornetor.jmes.math.vec.VecF3D;

public class Circle extends Shape2D {
	private final static VecF3D scratchPoint = new VecF3D();
	private final static float[] scratchArray = new float[2];
	/**
	 * The eight obtain calls register eight circles, and the eight releases bring the pool's size
	 * back to zero, so the next eight obtain calls reuse those instances instead of allocating.
	 */
	private final static ShapePool pool = new ShapePool(8);
	static {
		// pre-fill the pool, then hand every instance back
		for (int i = 0; i < 8; i++) {
			obtain();
		}
		for (int i = 0; i < 8; i++) {
			recycleAll();
		}
	}
	public float centerX, centerY, radius;

	/**
	 * For a unit direction (dx, dy), s0 and s1 are the center's projection plus and minus the
	 * radius. For example, center (3, 0), r 2 and direction (1, 0) give the range [1, 5]; the
	 * branch puts the smaller value into result[0].
	 */
	public static void projectRange(float cx, float cy, float r,
			float dx, float dy, float[] result) {
		float r0 = dx * r + cx;
		float r1 = dy * r + cy;
		float s0 = r0 * dx + r1 * dy;
		float s1 = (cx - dx * r) * dx + (cy - dy * r) * dy;
		if (s0 < s1) {
			result[0] = s0;
			result[1] = s1;
		} else {
			result[0] = s1;
			result[1] = s0;
		}
	}

	/**
	 * A null from acquire means the slot is still empty, so a new circle is created and stored
	 * with register into the slot acquire just reserved.
	 */
	public static Circle obtain() {
		Shape sph = pool.acquire();
		if (sph == null)
			return (Circle) pool.register(new Circle());
		return (Circle) sph;
	}

	public static void recycleAll() {
		pool.release();
	}

	public Circle() {
	}

	public Circle(float x, float y, float r) {
		super();
		set(x, y, r);
	}

	public Circle(Circle s) {
		super();
		copyFrom(s);
	}

	public void set(float x, float y, float r) {
		centerX = x;
		centerY = y;
		radius = r;
	}

	public void copyFrom(Circle s) {
		centerX = s.centerX;
		centerY = s.centerY;
		radius = s.radius;
	}

	@Override
	public final float getArea() {
		return 3.1415927f * radius * radius;
	}

	@Override
	public float[] getCenterArray() {
		scratchArray[0] = centerX;
		scratchArray[1] = centerY;
		// The returned array is the static scratchArray, which getSeparatingAxis also writes into,
		// so callers must read it before the next call on any circle.
		return scratchArray;
	}

	@Override
	public int getFeatureCount() {
		// One feature means getCenterArray holds a single (x, y) pair, which is what
		// getSeparatingAxis and ShapeMath.minSeparation step through.
		return 1;
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public void refresh() {
		// Releases one pooled slot by stepping the circle pool back by one.
		recycleAll();
	}

	@Override
	public boolean intersectSegment(float segX0, float segY0, float segX1,
			float segY1, ScratchPool r0, ScratchPool r1) {
		float dx = segX1 - segX0;
		float dy = segY1 - segY0;
		float fx = centerX - segX0;
		float fy = centerY - segY0;
		// The segment is taken as start + t·d with t from 0 at the start to 1 at the end, and mag
		// must be nonzero since it divides. For example, a segment from (0,0) to (10,0) against
		// center (5,0) and radius 1 gives mag 100, projectedLength 0.5 and discriminant 0.01, so
		// t1 is 0.4 and t2 is 0.6.
		float mag = dx * dx + dy * dy;
		float r2 = radius;
		float projectedLength = (dx * fx + dy * fy) / mag;
		float discriminant = projectedLength * projectedLength
				- (fx * fx + fy * fy - r2 * r2) / mag;
		if (discriminant < 0)
			return false;

		discriminant = (float) Math.sqrt(discriminant);
		float t1 = projectedLength - discriminant;
		float t2 = projectedLength + discriminant;
		// The two holders form an interval that is only narrowed: r0 rises to t1 and r1 falls to
		// t2, so repeated calls intersect the ranges.
		if (t1 > r0.value)
			r0.value = t1;
		if (t2 < r1.value)
			r1.value = t2;
		return true;

	}

	@Override
	public void getBoundingSphere(BoundingSphere result) {
		result.centerX = centerX;
		result.centerY = centerY;
		result.centerZ = 0.0f;
		result.radius = radius;
	}

	@Override
	public void expandBounds(BoundingBox2 bounds) {
		bounds.includeCenterRadius(centerX, centerY, radius);
	}

	@Override
	public final void transformFrom(Shape b, BoundingBox target,
			BoundingBox listener) {
		Circle s = (Circle) b;
		// The center is mapped linearly from the target box into the listener box, and the radius
		// uses the x ratio alone. For example, a target of width 10 and a listener of width 20
		// starting at the same minX give x = 2, so center x 3 becomes 6 and radius 1 becomes 2.
		float x = listener.getSizeX() / target.getSizeX();
		float y = listener.getSizeY() / target.getSizeY();
		centerX = listener.minX + x * (s.centerX - target.minX);
		centerY = listener.minY + y * (s.centerY - target.minY);
		radius = s.radius * x;
	}

	@Override
	public void transform(Transform m) {
		int tk = m.getFlags();
		// Flags of zero skip the work entirely. Otherwise the center is moved through the
		// transform as a 3D point with z 0, and only the z-less result is kept.
		if (tk != 0) {
			scratchPoint.x = centerX;
			scratchPoint.y = centerY;
			scratchPoint.z = 0;
			m.transformVector(scratchPoint, 1);
			centerX = scratchPoint.x;
			centerY = scratchPoint.y;
			// bit 2: the transform scales
			if ((tk & 2) != 0) {
				radius *= m.getMaxScale();
			}
		}

	}

	@Override
	public final void assign(Shape c) {
		if (c instanceof Circle) {
			copyFrom((Circle) c);
		} else
			super.assign(c);
	}

	@Override
	public Object copy() {
		return new Circle(this);
	}

	@Override
	public void project(float dx, float dy, float dz, float[] scratch) {
		projectRange(centerX, centerY, radius, dx, dy, scratch);

	}

	@Override
	public float[] getSeparatingAxis(Shape b) {
		Shape2D s = (Shape2D) b;
		// The axis runs from this center to the nearest feature center of the other shape,
		// normalized in place. It is returned in the shared scratch buffer, which holds two
		// floats, matching one feature in dimension 2.
		float v[] = scratchArray;
		float[] c = s.getCenterArray();
		int index = 2 * PointArrays.findNearestIndex(c, 0, s.getFeatureCount(),
				centerX, centerY);
		float dx = c[index++] - centerX;
		float dy = c[index++] - centerY;
		v[0] = dx;
		v[1] = dy;
		VecF2Util.normalize(v);
		return v;
	}

	@Override
	public Shape transformedCopy(Transform m) {
		Circle sph = Circle.obtain();
		sph.copyFrom(this);
		sph.transform(m);
		return sph;
	}

	@Override
	public boolean randomPoint(VecF3D p) {
		// Folding the sum of two uniforms onto [0, 1] gives dist a density proportional to dist,
		// so the points spread evenly over the area of a unit disk at the origin, with z set to 0.
		float angle = MathUtil.nextUnitFloat() * 6.2831855f;
		float dist = MathUtil.nextUnitFloat() + MathUtil.nextUnitFloat();
		if (dist > 1)
			dist = 2 - dist;
		p.x = (float) Math.cos(angle) * dist;
		p.y = dist * (float) Math.sin(angle);
		p.z = 0.0f;
		return true;
	}

}
