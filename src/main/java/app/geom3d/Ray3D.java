package app.geom3d;

import app.transform.ScaleTransform;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * 3D directed finite portion of a line
 */
public class Ray3D extends Shape3D
{
	private static final ShapePool pool = new ShapePool(8);
	/**
	 * Shared by transformDirection, transformOrigin and toUnitSpace, so none of them may run while
	 * another is using it.
	 */
	private static final VecF3D scratch3 = new VecF3D();
	
	/**
	 * Warms the pool with eight registered rays, then hands them back.
	 */
	static
	{
		int n = 8;
		
		for(int i = 0; i < n; i++)
		{
			Ray3D.obtain();
		}
		
		for(int i = 0; i < n; i++)
		{
			Ray3D.recycle();
		}
	}
	
	
	public float originX, originY, originZ;
	/**
	 * The direction is not a unit vector: origin + direction is the tip, and its length is the
	 * segment length.
	 */
	public float directionX, directionY, directionZ;

	
	

	/**
	 * Constructor
	 */
	public Ray3D()
	{
	}
	
	
	/**
	 * Copy constructor
	 * @param seg
	 */
	public Ray3D(Ray3D seg)
	{
		this.copyFrom(seg);
	}


	/**
	 * Get a Ray3D instance from the pool
	 * @return Ray3D, which could by anything
	 */
	public static Ray3D obtain()
	{
		final ShapePool p = pool;
		Ray3D ray = (Ray3D) p.acquire();
		
		if(ray == null)
		{
			ray = (Ray3D) p.register(new Ray3D());
		}
		
		return ray;
	}
	
	
	/**
	 * Clear the pool
	 */
	public static void recycle()
	{
		pool.release();
	}
	
	
	/* I N S T A N C E   I N T E R F A C E */

	/**
	 * Get the length
	 * @return float
	 */
	public final float getLength()
	{
		return VecF3D.length(directionX, directionY, directionZ);
	}
	
	
	/**
	 * Normalize the current direction into a Vec3
	 * @param dest
	 * @return float length (the squared length if it is already close to 1)
	 */
	public final float normalizeInto(VecF3D dest)
	{
		final float pp =
			(directionX * directionX)
			+ (directionY * directionY)
			+ (directionZ * directionZ);

		float mag = pp;

		// Within 1e-6 of 1 the square root is skipped and the squared length is returned, so
		// 1.0000005 comes back unchanged.
		if(Math.abs(pp - 1f) < 0.000001f)
		{
			dest.set(
				directionX, 
				directionY, 
				directionZ);
		}			

		else
		{
			mag = (float) Math.sqrt(pp);
			final float ooMag = 1f / mag;

			dest.set(
				directionX * ooMag, 
				directionY * ooMag, 
				directionZ * ooMag);
		}
			
		return mag;
	}

	/**
	 * Get the origin of the segment
	 * @param dest
	 */
	public final void getOrigin(VecF3D dest)
	{
		dest.set(originX, originY, originZ);
	}
	
	
	/**
	 * Get the point origin + alpha * direction. Alpha of 0 refers
	 * to the origin of the ray, while alpha 1 refers to its tip.
	 * @param dest	Vec3
	 * @param alpha	float
	 */
	public void pointAt(VecF3D dest, float alpha)
	{
		dest.x = originX + (alpha * directionX);
		dest.y = originY + (alpha * directionY);
		dest.z = originZ + (alpha * directionZ);
	}
	
	
	/**
	 * Set the values of the object
	 * @param originX
	 * @param originY
	 * @param originZ
	 * @param directionX
	 * @param directionY
	 * @param directionZ
	 */
	public void set(
		float originX, 
		float originY, 
		float originZ, 
		float directionX, 
		float directionY,
		float directionZ)
	{
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.directionX = directionX;
		this.directionY = directionY;
		this.directionZ = directionZ;
	}
	
	
	
	/**
	 * Assign
	 * @param e
	 */
	public void copyFrom(Ray3D e)
	{
		this.originX = e.originX;
		this.originY = e.originY;
		this.originZ = e.originZ;
		
		this.directionX = e.directionX;
		this.directionY = e.directionY;
		this.directionZ = e.directionZ;
	}
	
	/**
	 * Set the direction vector explicitly
	 * @param x
	 * @param y
	 * @param z
	 */
	public final void setDirection(float x, float y, float z)
	{
		directionX = x;
		directionY = y;
		directionZ = z;
	}
	
	/**
	 * Set the direction from a vector
	 */
	public final void setDirection(VecF3D v)
	{
		setDirection(v.x, v.y, v.z);
	}
	
	/**
	 * Set the position of the ray's origin
	 * @param x
	 * @param y
	 * @param z
	 */
	public final void setOrigin(float x, float y, float z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}
	
	/**
	 * Set the orgin of the ray
	 * @param v
	 */
	public final void setOrigin(VecF3D v)
	{
		setOrigin(v.x, v.y, v.z);
	}



	/**
	 * Transform the direction component
	 * @param t
	 */
	public void transformDirection(Transform t)
	{
		VecF3D v = scratch3;
		v.set(directionX, directionY, directionZ);
		// Passes 0 here and 1 for the origin, so the transform can treat directions and points
		// differently.
		t.transformVector(v, 0);
		directionX = v.x;
		directionY = v.y;
		directionZ = v.z;
	}
	
	/**
	 * Transform the point that represents the origin
	 * @param t
	 */
	public void transformOrigin(Transform t)
	{
		VecF3D v = scratch3;
		v.set(originX, originY, originZ);
		t.transformVector(v, 1);
		originX = v.x;
		originY = v.y;
		originZ = v.z;
	}


	@Override
	public Shape transformedCopy(Transform t)
	{
		// The copy comes from the pool and stays valid only until recycle releases it.
		Ray3D r = obtain();
		r.copyFrom(this);
		r.transform(t);
		
		return r;
	}


	@Override
	public void getBoundingSphere(BoundingSphere buffer)
	{
		// The centre is the midpoint and the radius is half the length. Origin 0 with direction
		// (4, 0, 0) gives centre (2, 0, 0) and radius 2.
		buffer.set(
			originX + (directionX / 2f),
			originY + (directionY / 2f),
			originZ + (directionZ / 2f),
			getLength() / 2f);
	}


	/**
	 * Releases the whole shared pool, not just this ray.
	 */
	@Override
	public void refresh()
	{
		/* the ray keeps no cached data, it is just recycled */
		recycle();
	}


	@Override
	public Object copy()
	{
		return new Ray3D(this);
	}


	@Override
	public void transform(Transform t)
	{
		transformOrigin(t);
		transformDirection(t);
	}


	/**
	 * Revert this ray to unit space for sphere testing relative to an ellipsoid
	 * @param scale
	 */
	public void toUnitSpace(ScaleTransform scale)
	{
		float ooScale = 1f / scale.getScaleIfUniform();
		
		/* get translation */
		VecF3D t = scratch3;
		// The translation is removed from the origin only, then both parts are scaled. The
		// direction carries no position.
		scale.getTranslation(t);
		
		originX = (originX - t.x) * ooScale;
		originY = (originY - t.y) * ooScale;
		originZ = (originZ - t.z) * ooScale;

		directionX *= ooScale;
		directionY *= ooScale;
		directionZ *= ooScale;
	}


	/**
	 * Get the direction vector
	 * @param dest
	 */
	public final void getDirection(VecF3D dest)
	{		
		dest.set(directionX, directionY, directionZ);
	}
}
