/*
 * Keeps a sphere as a center and a radius, and tests it against rays, other spheres and circles.
 * It builds a sphere from a box or by growing around added points, starting from the empty state
 * that reset sets. A static pool of eight preallocated instances backs transformedCopy: acquire
 * hands out the next slot and release steps back, so the two calls must pair up like a stack. The
 * sphere transforms itself by passing itself to the Transform's visit method.
 */
package app.geom3d;

import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

public class BoundingSphere extends Solid3D
{
	/**
	 * Index of the next free pool slot; acquire raises it and release lowers it, with no check
	 * against the pool size of eight.
	 */
	private static int poolIndex = 0;
	private static final BoundingSphere[] pool = new BoundingSphere[8];

	public float centerX;
	public float centerY;
	public float centerZ;
	public float radius;
	
	static
	{
		for (int i = 0; i < 8; ++i) pool[i] = new BoundingSphere();
	}
	public static BoundingSphere acquire()
	{
		return pool[poolIndex++];
	}

	public static float volumeOf(float radius)
	{
		// 4.1887903 is 4π/3, so this is the volume of a sphere; a radius of 2 gives about 33.51.
		return 4.1887903f * radius * radius * radius;
	}
	public static void release()
	{
		--poolIndex;
	}
	
	public BoundingSphere()
	{
		
	}
	
	public BoundingSphere(BoundingSphere other) 
	{
		copyFrom(other);
	}

	private static final VecF3D scratchVec = new VecF3D();
	/**
	 * Solves |origin + t·direction − center|² = r² for t and returns the smallest t that is not
	 * negative, or Float.MAX_VALUE on a miss. Example: origin (0,0,−5), direction (0,0,1) and a
	 * unit sphere at the origin give h=−5, l=1, min=5, r1=1, hence t=4.
	 */
	public final float intersectRay(Ray3D ray, VecF3D point)
	{
		float a = ray.originX - centerX;
		float b = ray.originY - centerY;
		float c = ray.originZ - centerZ;

		float r = radius;
		
		float e = ray.directionX;
		float f = ray.directionY;
		float g = ray.directionZ;
		
		float h = a*e + b*f + c*g;
		float l = (e*e+f*f+g*g);
		
		// Ray parameter of the point closest to the center; r1 below is the squared half-chord in
		// those same units.
		float min = (-h/l); 
		float r1 = ((r*r - (a*a+b*b+c*c)) / l) 
				+ ((a*e+b*f+c*g)/l)*((a*e+b*f+c*g)/l);

		float closest;
		
		// A negative r1 means the line through the ray never reaches the sphere.
		if (r1 < 0) return Float.MAX_VALUE;
		
		float r2 = (float)Math.sqrt(r1);
		
		float dnear = min-r2;
		float dfar = min+r2;
		
		// Both roots behind the origin count as a miss; when only dnear is negative the origin is
		// inside, and the exit point dfar is returned.
		if (dnear < 0 && dfar < 0) 
			return Float.MAX_VALUE;
		else if (dnear < 0) 
			closest = dfar;
		else if (dfar < 0) 
			closest = dnear;
		else 
			closest = Math.min(dnear, dfar);
		
		if (point != null) ray.pointAt(point, closest);
		return closest;
	}
	
	public void set(float centerX, float centerY, float centerZ, float radius) 
	{
		this.centerX = centerX;
		this.centerY = centerY;
		this.centerZ = centerZ;
		this.radius = radius;
	}
	public void copyFrom(BoundingSphere other) 
	{
		centerX = other.centerX;
		centerY = other.centerY;
		centerZ = other.centerZ;
		radius = other.radius;
	}
	
	@Override
	public void addPoint(float x, float y, float z) 
	{		
		//hack to easily convert from negative infinity
		float dist;
		// In the reset state the first point becomes the center with radius 0.
		if (radius == Float.NEGATIVE_INFINITY)
		{
			centerX = x; centerY = y; centerZ = z;
			dist = 0;
		}
		else
		{
			dist = (float)Math.sqrt(VecF3D.lengthSquared(x - centerX, y - centerY, z - centerZ));
			// The center never moves here: the radius only grows to the new point's distance, e.g.
			// radius 1 at the origin plus (3,0,0) gives radius 3.
			if (dist <= radius) return;
		}
		radius = dist;
	}
	
	@Override
	public Shape transformedCopy(Transform t)
	{
		// The copy is a pooled instance shared across calls, not a new object; refresh releases
		// the slot.
		Shape copy = acquire();
		copy.assign(this);
		copy.transform(t);
		return copy;
	}
	@Override
	public void getBoundingSphere(BoundingSphere dest) { dest.copyFrom(this);}
	@Override
	public float getMeasure() { return volumeOf(radius); }
	@Override
	public final void reset() {centerX = centerY = centerZ = radius = Float.NEGATIVE_INFINITY;}
	@Override
	public boolean hasBounds() { return radius!=Float.NEGATIVE_INFINITY; }
	@Override
	public void refresh() { release(); }
	@Override
	public void assign(Shape shape) 
	{ 
		if (shape instanceof BoundingSphere) 
			copyFrom((BoundingSphere)shape);
		else
			super.assign(shape);
	}
	@Override
	public Object copy() { return new BoundingSphere(this); }
	@Override
	public void transform(Transform t) { t.visit(this); }

	// 0 = outside, 1 = intersecting, 2 = contained
	@Override
	public int getContainment(float boundingCenterX, float boundingCenterY, float boundingCenterZ, float boundingRadius)
	{
		float dist2 = (boundingCenterX - centerX)*(boundingCenterX - centerX) + 
					  (boundingCenterY - centerY)*(boundingCenterY - centerY) + 
					  (boundingCenterZ - centerZ)*(boundingCenterZ - centerZ);

		// Example: this unit sphere at the origin against center (5,0,0) with radius 2 gives
		// dist2=25 ≥ 9, so 0.
		if (dist2 >= (boundingRadius + radius)*(boundingRadius + radius)) return 0; 
		// The squared difference is symmetric, so 2 is returned whichever of the two spheres holds
		// the other.
		if (dist2 >= (boundingRadius - radius)*(boundingRadius - radius)) return 1; 
		return 2;
	}

	public void setFromBox(BoundingBox box)
	{
		float hx = (box.maxX - box.minX) / 2, hy = (box.maxY - box.minY) / 2, hz = (box.maxZ - box.minZ) / 2;
		centerX = box.minX + hx;
		centerY = box.minY + hy;
		centerZ = box.minZ + hz;
		// The radius is half the box diagonal: a box from 0 to 2 on each axis gives center (1,1,1)
		// and radius √3 ≈ 1.732.
		radius = (float)Math.sqrt(hx*hx + hy*hy + hz*hz);
	}

	/**
	 * Classify a circle against this sphere's XY cross-section, based on planar
	 * (XY-only) distance.
	 */
	public int classifyCircle(float circleCenterX, float circleCenterY, float circleRadius)
	{
		float dist2 = (circleCenterX - centerX)*(circleCenterX - centerX) +
					  (circleCenterY - centerY)*(circleCenterY - centerY);

		// Same thresholds as getContainment, but the distance ignores Z.
		if (dist2 >= (circleRadius + radius)*(circleRadius + radius)) return 0;
		if (dist2 >= (circleRadius - radius)*(circleRadius - radius)) return 1;
		return 2;
	}
}
