package app.geom3d;

import app.transform.Transform;
import log.Log;

/**
 * Integer rectangle
 * 
 * Rectangles are assumed to have a left and top edge (relative
 * to a point along the boundary) the right edge is the left
 * edge plus the width - 1, the width already includes the element 
 * at the end of the right edge.
 */
public class Rect2D extends Shape2D implements HasAspectRatio
{
	/**
	 * Unlike the other shapes, this pool is not warmed, so the first obtain calls allocate.
	 */
	private static ShapePool pool = new ShapePool(8);
	
	public int left;
	public int top;
	public int width;
	public int height;
	

	/**
	 * Constructor
	 */
	public Rect2D()
	{
		reset();
	}
	

	/**
	 * Copy constructor
	 * @param other
	 */
	Rect2D(final Rect2D other)
	{
		copyFrom(other);
	}
	
	/**
	 * Create from pool
	 */
	public static Rect2D obtain()
	{
		Rect2D r = (Rect2D) pool.acquire();
		
		if(r == null)
		{
			r = (Rect2D) pool.register(new Rect2D());
		}
		
		return r;
	}
	
	
	/**
	 * Recycle
	 */
	public static void recycle()
	{
		pool.release();
	}


	/**
	 * Get the area
	 * @return float
	 */
	@Override
	public final float getArea()
	{
		return this.width * this.height;
	}
	
	@Override
	public int getFeatureCount()
	{
		return 4;		/* four corners */
	}
	
	
	/**
	 * Not implemented for rectangles
	 * @return null
	 */
	@Override
	public float[] getCenterArray()
	{
		Log.unimplemented("Rect2D", "getVertices");
		return null;
	}
	
	
	/**
	 * Increase the size of the rectangle to at least these bounds
	 * @param l	left
	 * @param t	top
	 * @param r right
	 * @param b	bottom
	 */
	public void includeBounds(final int l, final int t, final int r, final int b)
	{
		int right;
		int bottom;
		
		if(l < left)
		{
			width = width + (left - l);
			left = l;
		}
		
		if(t < top)
		{
			height = height + (top - t);
			top = t;
		}
		
		// Right and bottom are read after any left or top growth. Growing left adds to width, so
		// the right edge stays put.
		right = getRightEdge();
		bottom = getBottom();
		
		// r and b are inclusive. With left 0 and width 10 (right 9), r 12 gives width 13.
		if(r > right)
			width += r - right;
		
		if(b > bottom)
			height += b - bottom;
	}
	
	/**
	 * Adjust the bounds of this rectangle to include another given by position and size
	 * @param l
	 * @param t
	 * @param w
	 * @param h
	 */
	public void includeRect(final int l, final int t, final int w, final int h)
	{
		// Converts size to inclusive edges: l 2 with w 3 gives right 4.
		includeBounds(l, t, w + l - 1, h + t - 1);
	}
	
	
	/**
	 * Get the bottom edge
	 * @return int
	 */
	public int getBottom()
	{
		return top + height - 1;
	}
	
	
	/**
	 * Get the right edge
	 * @return int
	 */
	public int getRight()
	{
		return left + width - 1;
	}
	
	/**
	 * Get the bottom edge
	 * @return int
	 */
	public int getBottomEdge()
	{
		return top + height - 1;
	}

	/**
	 * Get the aspect ratio height / width
	 * @return float
	 */
	@Override
	public final float getAspectRatio()
	{
		// A zero width gives an infinite or NaN ratio rather than an exception, since this is
		// float division.
		return (float) this.height / (float) this.width;
	}
	
	
	/**
	 * Get the right edge
	 * @return int
	 */
	public int getRightEdge()
	{
		return left + width - 1;
	}

	/**
	 * Find out if the bounds are the same
	 * @param l
	 * @param t
	 * @param w
	 * @param h
	 * @return boolean
	 */
	public boolean matches(final int l, final int t, final int w, final int h)
	{
		return (left == l && top == t && width == w && height == h);
	}
	
	/**
	 * Set the bounds
	 * @param l
	 * @param t
	 * @param w
	 * @param h
	 */
	public void set(final int l, final int t, final int w, final int h)
	{
		left = l;
		top = t;
		width = w;
		height = h;
	}

	
	/**
	 * Assign values from another Rect2D
	 * @param r
	 */
	public void copyFrom(Rect2D r)
	{
		left = r.left;
		top = r.top;
		width = r.width;
		height = r.height;
	}


	/**
	 * Clear out this rectangle so it has no area
	 */
	public void reset()
	{
		left = 0;
		top = 0;
		width = 0;
		height = 0;
	}


	@Override
	public void project(float nx, float ny, float nz, float[] range)
	{
		Log.unimplemented("Rect2D", "project");
	}

	@Override
	public final float getInverseAspectRatio()
	{
		return (float) this.width / (float) this.height;
	}


	@Override
	public int getKind()
	{
		return 4;		/* four corners */
	}


	@Override
	public Shape transformedCopy(Transform t)
	{
		// The copy comes from the pool and stays valid only until the pool is released.
		Rect2D r = obtain();
		r.assign(this);
		r.transform(t);
		return r;
	}


	@Override
	public void getBoundingSphere(BoundingSphere buffer)
	{
		// Integer division happens before the float store, so width 5 gives 2.
		float w2 = width / 2;
		float h2 = height / 2;
		
		buffer.centerX = left + w2;
		buffer.centerY = top + h2;
		buffer.centerZ = 0;
		buffer.radius = (float) Math.sqrt((w2 * w2) + (h2 * h2));
	}

	@Override
	public void refresh()
	{
		recycle();
	}

	@Override
	public final void transformFrom(Shape p, BoundingBox accum,
		BoundingBox mapped)
	{
		Rect2D d = (Rect2D) p;
		
		/* convert measurements */
		final float sx = mapped.getSizeX() / accum.getSizeX();
		final float sy = mapped.getSizeY() / accum.getSizeY();
		
		// Casts truncate toward zero, so 2.7 becomes 2.
		left = (int) (mapped.minX + ((d.left - accum.minX) * sx));
		top = (int) (mapped.minY + ((d.top - accum.minY) * sy));

		width = (int) (d.width * sx);
		height = (int) (d.height * sy);		
	}

	@Override
	public final void assign(Shape p)
	{
		if(p instanceof Rect2D)
			copyFrom((Rect2D) p);
		else
			super.assign(p);
	}


	@Override
	public Object copy()
	{
		return new Rect2D(this);
	}


	@Override
	public void transform(Transform t)
	{
		// Only these two values of t are used, truncated to int.
		left += (int) t.getAxis(0);
		top += (int) t.getAxis(1);
	}


	@Override
	public void expandBounds(BoundingBox2 into)
	{
		// Passes inclusive right and bottom edges, so left 0 with width 10 gives 9.
		into.expandBy(left, top, getRight(), getBottomEdge());
	}
}
