/*
 * Holds a curve as one flat float array with dimension floats per point, either open or closed
 * into a loop. Segment lengths and their total are cached and rebuilt only when lengthsDirty is
 * set; setPoints, a change to setClosed and transforms with flag bit 2 set it. evaluate walks the
 * running sum of segment lengths to find the segment holding a distance, then interpolates
 * linearly inside it. The static scratch arrays are shared by every instance.
 */
package app.geom3d;

import ads.util.ArrayOps;
import app.transform.Transform;
import log.Log;

/**
 * A 2D or 3D spline curve (open polyline or a closed loop).
 * Each point is `dimension` stored floats; segment lengths are cached and
 * lazily re-computed after the points, the closed flag or a scaling transform
 * change them.
 */
public class Spline extends Shape3D
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final float[] scratchA = new float[3];
	private static final float[] scratchB = new float[3];
	private static final float[] scratchC = new float[3];
	
	///////////////////////////////////////////////////////////////////////////////////////////////
		
	private float[] points;
	/**
	 * Floats per point; the code branches only on 2 and 3.
	 */
	private int dimension;
	private float[] segmentLengths;
	private float totalLength;
	private boolean lengthsDirty = true;
	private boolean closed;
	/**
	 * Only value 1 (linear) is evaluated; any other value logs a failure.
	 */
	private int interpolation = 1; // 1 = linear

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public Spline() {}
	public Spline(Spline other)
	{
		this.points = (float[])ArrayOps.deepCopy(other.points);
		this.dimension = other.dimension;
		this.segmentLengths  = (float[])ArrayOps.deepCopy(other.segmentLengths);
		this.totalLength = other.totalLength;
		// The dirty flag is copied as well, so a copy with a stale cache recomputes it on first
		// use just as the source would.
		this.lengthsDirty = other.lengthsDirty;
		this.closed = other.closed;
		this.interpolation = other.interpolation;
	}
	public Spline(float[] points, int dimension) 
	{ 
		this();
		setPoints(points,dimension); 
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public static int adjustedCount(int pointCount, boolean closed)
	{
		// Open curves have one segment fewer than their points: 4 points give 3 segments open and
		// 4 closed, and 0 points give 0.
		return !closed && (pointCount != 0) ? pointCount - 1 : pointCount;
	}
	
	/**
	 * Total length of a 2D polyline. If segLengths is non-null, store per-segment
	 * lengths there. If closed, include the wrap from last to first point.
	 * @return total lengths of the polyline
	 */
	public static float polylineLength2D(float[] pointXY, int offset, int pointCount, float[] segLengths, boolean closed)
	{
		// Offset counts points, not floats, and at least one point must exist because the first
		// point is read before the loop.
		int segCount = closed ? pointCount : pointCount - 1;
		int start=offset*2, end=start + pointCount * 2, i=start;
		float total = 0;
		float x1 = pointXY[i++], y1 = pointXY[i++];
		for (int index = 0; index < segCount; ++index)
		{
			float x2 = pointXY[i++], y2 = pointXY[i++];
			// Wrapping the read index back to the start lets a closed curve's last segment end at
			// the first point. Example: the closed square (0,0),(1,0),(1,1),(0,1) totals 4; the
			// open one totals 3.
			if (i == end) i=start;
			
			float dx = x2 - x1, dy = y2 - y1;
			float segLength2 = dx*dx + dy*dy;
			// Zero-length segments skip the square root and store 0.
			if (segLength2 != 0)
				{ float segLength = (float)Math.sqrt(segLength2); total += segLength; if (segLengths != null) segLengths[index] = segLength; }
			else
				if (segLengths != null) segLengths[index] = 0;
			x1 = x2; y1 = y2;
		}
		return total;
	}

	/**
	 * Same for a 3D polyline
	 */
	public static float polylineLength3D(float[] pointXYZ, int offset, int pointCount, float[] segLengths, boolean closed)
	{
		int segCount = closed ? pointCount : pointCount - 1;
		int start=offset*3, end=start + pointCount * 3, i=start;
		float total = 0;
		float x1 = pointXYZ[i++], y1 = pointXYZ[i++], z1 = pointXYZ[i++];
		for (int index = 0; index < segCount; ++index)
		{
			float x2 = pointXYZ[i++], y2 = pointXYZ[i++], z2 = pointXYZ[i++];
			if (i == end) i=start;
			float dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
			float segLength2 = dx*dx + dy*dy + dz*dz;
			if (segLength2 != 0)
				{ float segLength = (float)Math.sqrt(segLength2); total += segLength; if (segLengths != null) segLengths[index] = segLength; }
			else
				if (segLengths != null) segLengths[index] = 0;
			x1 = x2; y1 = y2; z1 = z2;
		}
		return total;
	}

	private void updateLengths()
	{
		int segCount = getSegmentCount();
		// The cache array is reallocated only when the segment count changes.
		if (segmentLengths == null || segmentLengths.length != segCount) segmentLengths = new float[segCount];
		totalLength = 0;
		if (interpolation != 1)
		{
			totalLength = dimension == 2 ?
				polylineLength2D(points, 0, segCount, segmentLengths, closed) :
				polylineLength3D(points, 0, segCount, segmentLengths, closed);
		}
		else
		{
			for (int index = 0; index < segCount; ++index) 
			{
				float segLength = segmentLengths[index] = segmentLength(index);
				totalLength += segLength;
			}
		}
		lengthsDirty = false;
	}
	private float segmentLength(int index)
	{
		// b wraps to point 0 only for the closing segment of a closed curve.
		int a = index * dimension, b = a + dimension; if (b == points.length) b = 0;
		
		float segmentLength = 0f;
		if (interpolation == 1)
		{
			float dx = points[b] - points[a];
			float dy = points[b+1] - points[a+1];
			if (dimension == 3) 
			{
				float dz = points[b+2] - points[a+2]; 
				segmentLength = (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
			}
			else
				segmentLength = (float)Math.sqrt(dx * dx + dy * dy);
		}
		else
		{
			// Unsupported interpolation logs a failure and leaves the length at 0.
			Log.fail("Spline", "calculateSegmentLength", "Unsupported interpolation type: " + interpolation);
		}
		return segmentLength;
	}

	public final int getPointCount() { return points.length/dimension; }
	public final int getSegmentCount() { return adjustedCount(points.length / dimension, closed); }

	/**
	 * Interpolate position at a specified distance from the spline's starting point.
	 * 
	 * @param distance The distance to the point.
	 * @param position Is initialized to the spline point at distance away.
	 * @param tangent  If non-null, is initialized to the tangent
	 */
	public void evaluate(float distance, float[] position, float[] tangent)
	{
		// Rebuilds the cached lengths only if something changed since the last rebuild.
		if (lengthsDirty) updateLengths();
				
		int segCount = getSegmentCount();

		// With no segments the first point is returned and the tangent is +X.
		if (segCount == 0)
		{
			System.arraycopy(points, 0, position, 0, dimension);
			if (tangent != null)
			{
				tangent[0] = 1.0f; 
				tangent[1] = 0.0f;
				if (dimension == 3) tangent[2] = 0.0f;
			}
			return;
		}
		
		// find the segment that contains the distance along the curve
		float endSegmentLength = segmentLengths[0];
		int segmentIndex = 0; 
		float startSegmentLength = 0f;

		// Walks the running total of lengths. Example: lengths 3 and 4 with distance 5 move to
		// segment 1 with start 3 and end 7, so remainder is 2 and t is 0.5.
		while (distance > endSegmentLength)
		{
			// Stopping at the last segment means distances past the total length give t > 1 and
			// extrapolate along that segment; negative distances give t < 0 on the first.
			if (segmentIndex + 1 >= segCount) break;
			++segmentIndex;
			startSegmentLength = endSegmentLength;
			endSegmentLength += segmentLengths[segmentIndex];			
		}

		// grab the base point
		int startDataIndex = segmentIndex * dimension;
		int endDataIndex = startDataIndex + dimension;
		// For a closed curve the last segment ends at the first point.
		if (endDataIndex == points.length) endDataIndex=0;
		
		// get the parametric time
		float remainder = distance - startSegmentLength;
		
		float t = 0.0f;
		// A zero-length segment keeps t at 0, so the position is its start point.
		if (segmentLengths[segmentIndex] != 0.0f) t = remainder/segmentLengths[segmentIndex];
		
		float[] direction = scratchC;

		// based on the chosen interpolation, calculate the position at the time
		if (interpolation == 1)
		{
			position[0] = points[startDataIndex + 0];
			position[1] = points[startDataIndex + 1];
			direction[0] = points[endDataIndex + 0] - position[0];
			direction[1] = points[endDataIndex + 1] - position[1];
			position[0] += t * direction[0];
			position[1] += t * direction[1];
			if (dimension == 3) 
			{
				position[2] = points[startDataIndex + 2];
				direction[2] = points[endDataIndex + 2] - position[2];
				position[2] += t * direction[2];
				// The tangent is the raw segment vector (end minus start) and is not normalized.
				if (tangent != null) System.arraycopy(direction, 0, tangent, 0, 3);
			}
			else
			{
				if (tangent != null) System.arraycopy(direction, 0, tangent, 0, 2);
			}
		}
		else
		{
			Log.fail("Spline", "calculateSegmentLength", "Unsupported interpolation type: " + interpolation);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////

	public final float[] getPoints() { return this.points; }
	public final boolean isClosed() { return this.closed; }
	/**
	 * Only an actual change to the flag invalidates the cache, since it changes the segment count.
	 */
	public void setClosed(boolean value) { if (closed != value) lengthsDirty = true; closed = value; }
	public final float getLength() { if (lengthsDirty) updateLengths(); return totalLength; }

	public void setPoints(float[] points, int dimension)
	{
		// Reuses the existing array when the length matches, then copies the values into it.
		if (this.points == null || this.points.length != points.length) this.points = new float[points.length];
		System.arraycopy(points, 0, this.points, 0, points.length);
		this.dimension = dimension;
		lengthsDirty = true;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void transform(Transform t)
	{
		int pointCount = getPointCount();
		if(dimension == 2) t.transformStrided(points, 0, pointCount, 1, dimension);
		else t.transformFloats(points, 0, pointCount, 1, dimension);
		// Cached lengths are invalidated only when flag bit 2 is set; other transforms keep them.
		if ((t.getFlags() & 2) != 0) lengthsDirty = true;
	}
		
	@Override
	public void getBoundingSphere(BoundingSphere dest) 
	{ 
		// Starts from the empty state before the points are added.
		dest.reset();
		int pointCount = getPointCount();
		dest.addIndexedPoints(null, points, 0, pointCount, dimension, dimension);
	}

	@Override
	public Object copy() { return new Spline(this);}

}
