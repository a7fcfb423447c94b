package app.geom3d;

import com.nornetor.jmes.math.vec.VecF2Util;
import com.nornetor.jmes.math.vec.VecF3D;
import ads.util.ArrayOps;
import ads.util.FloatBlockList;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.math.MathUtil;
import app.transform.Transform;
import log.Log;

/**
 * Encapsulate a polygon in 2D, possibly concave
 */
public class Polygon2D extends Shape2D
{
	/* temporary storage for one triangle */
	private final static float[] tmpVerts6 = new float[6];
	
	/**
	 * Shared by every instance. updateArea and randomPoint both write it, so its contents hold
	 * only until the next such call.
	 */
	private final static float[] tmpPair = new float[2];
	
	// scratch storage for calculations
	private final static ObjectBlockList tmpSegmentPool = new ObjectBlockList(8,8);
	private final static IntBlockList tmpGridPool = new IntBlockList(8, 8);
	private final static FloatBlockList tmpRingPool = new FloatBlockList(16, 16);
	
	private final static ScratchPool tmpRangeA = new ScratchPool();
	private final static ScratchPool tmpRangeB = new ScratchPool();
	
	private static ShapePool polygonPool = new ShapePool(8);
	
	/**
	 * Warms the pool. Each obtain finds no free instance and registers a new polygon, so eight
	 * exist before first use; the recycle calls then hand them back.
	 */
	static
	{
		final int n = 8;
		
		for(int i = 0; i < n; i++)
		{
			Polygon2D.obtain();
		}
		
		for(int i = 0; i < n; i++)
		{
			Polygon2D.recycle();
		}
	}

	
	
	
	private int vertexCount;		// number of vertices
	private float[] vertices;		// vertex coordinates, dimension is 2N
	/**
	 * Bit k flags the edge from vertex k to vertex k + 1, and the last bit wraps back to vertex 0.
	 */
	private long edgeBits;			// one flag bit per edge
	private float[] edgeNormals;	// for separation axis tests
	private float[] triangleAreas;	// cached for extracting random points
	private float[] vertexNormals;
	private boolean edgeNormalsStale = true;
	private boolean vertexNormalsStale = true;
	private boolean boundsStale = true;
	private boolean areaStale = true;

	private float area;
	private float centerX, centerY;	// centroid
	

	
	
	
	/**
	 * Constructor
	 * @param vCount
	 */
	public Polygon2D(int vCount)
	{
		// The zero-filled array puts every vertex at the origin; the delegate copies it into its
		// own array.
		this(new float[2 * vCount]);
	}

	/**
	 * Construct as a copy of another polygon
	 * @param src
	 */
	public Polygon2D(Polygon2D src)
	{
		copyFrom(src);
	}
	
	/**
	 * C'tor
	 * @param src
	 */
	public Polygon2D(float[] src)
	{
		// Integer halving drops a trailing odd float, so a length of 7 gives 3 vertices.
		this(src, 0, src.length / 2);
	}
	
	
	/**
	 * C'tor
	 * @param verts
	 * @param offset
	 * @param n
	 */
	public Polygon2D(float[] verts, int offset, int n)
	{
		// offset counts vertices, not floats: offset 1 with n 3 copies floats 2 to 7. allocate
		// runs first, so the count and all n edge flags are set before the copy.
		int m = n * 2;
		allocate(n);
		this.setVertices(new float[m]);
		System.arraycopy(verts, offset * 2, vertices, 0, m);
	}
	
	/**
	 * Compute area and centroid using the Gauss' shoelace triangle method
	 * @param v
	 * @param n
	 * @param step
	 * @param pair	receives the centroid if not null
	 * @return
	 */
	public static float computeArea(float[] v, int n, int step, float[] pair)
	{
		// Shoelace sum over the edges (a, b) to (c, d). For the counter-clockwise unit square
		// (0,0), (1,0), (1,1), (0,1) the terms are 0, 1, 1, 0, giving area 1 and a centroid of 3 /
		// 6 = 0.5 on each axis.
		float sum = 0f, cx = 0f, cy = 0f;
		
		for(int k = 0, i = 0; k < n; k++, i += step)
		{
			float a = v[i + 0];
			float b = v[i + 1];
			float c, d;
			
			
			if(k < n - 1)
			{
				c = v[i + step + 0];
				d = v[i + step + 1];
			}
			else
			{
				// The closing edge always wraps to v[0], whatever step is.
				c = v[0];
				d = v[1];
			}
			
			
			float abcd = (a * d) - (c * b);
			sum += abcd;
			cx += (a + c) * abcd;
			cy += (b + d) * abcd;
		}
		
		sum *= 0.5f;
		
		
		if(pair != null)
		{
			// The signed area is used here, so its sign cancels and the centroid comes out the
			// same for either winding. A zero area gives a non-finite centroid.
			pair[0] = cx / (6f * sum);
			pair[1] = cy / (6f * sum);
		}
		
		// Only the returned area drops the sign of the winding.
		return Math.abs(sum);
	}
	
	
	/**
	 * Compute unit edge normals for anything, a zero length edge gets (1, 0)
	 * @param vertices
	 * @param edgeNormals
	 * @param n
	 * @return 
	 */
	public static float[] computeEdgeNormals(float[] vertices, float[] edgeNormals, int n)
	{
		// A non-null edgeNormals must hold at least 2n floats.
		int m = n * 2;
		
		if(edgeNormals == null)
		{
			edgeNormals = new float[m];
		}
		
		
		for(int i = 0; i < m; i += 2)
		{
			int ii = i + 1;
			final float a = vertices[i];
			final float b = vertices[ii];
			float c, d;
			
			if(i < m - 2)
			{
				final int i4 = i + 2;
				c = vertices[i4 + 0];
				d = vertices[i4 + 1];
			}
			else
			{
				c = vertices[0];
				d = vertices[1];
			}
			
			
			final float dx = c - a;
			final float dy = d - b;
			final float len = VecF2Util.length(dx, dy);
			
			// A zero-length edge gets (1, 0) so there is no division by zero.
			if(len == 0f)
			{
				edgeNormals[i] = 1f;
				edgeNormals[ii] = 0f;
			}
			else
			{
				// (dy, -dx) is the edge direction turned clockwise. The edge (0,0) to (1,0) gets
				// (0, -1), which points outward for counter-clockwise winding.
				edgeNormals[i] = dy / len;
				edgeNormals[ii] = -dx / len;
			}
		}
		
		return edgeNormals;
	}

	
	/**
	 * Compute the normals to all vertices
	 * Only v[k - 1] -- v[k + 1] are compared for the k'th vertex
	 * @param vertices	X and Y
	 * @param dest	output array which may match vertices or null to allocate
	 * @param n		number of vertices
	 * @return
	 */
	public static float[] computeVertexNormals(float[] vertices, float[] dest, int n)
	{
		int m = n * 2;

		if(dest == null)
		{
			dest = new float[m];
		}
		
		// j is the x index of the last vertex and is used to wrap both neighbours.
		int j = m - 2;
		
		for(int i = 0; i < m; i += 2)
		{
			int ii = i + 1;
			final float a = vertices[i];
			final float b = vertices[ii];
			float p, q, r, s;
			
			if(i < j)
			{
				// (p, q) runs from the next vertex to this one and (r, s) from the previous one.
				// Once both have unit length, their sum lies along the bisector of the corner.
				p = a - vertices[i + 2 + 0];
				q = b - vertices[i + 2 + 1];
			}
			else
			{
				p = a - vertices[0];
				q = b - vertices[1];
			}
			
			
			if(i > 0)
			{
				r = a - vertices[i - 2 + 0];
				s = b - vertices[i - 2 + 1];
			}
			else
			{
				r = a - vertices[j + 0];
				s = b - vertices[j + 1];
			}
			
			
			final float len1 = VecF2Util.length(p, q);
			final float len2 = VecF2Util.length(r, s);
			p /= len1;
			q /= len1;
			r /= len2;
			s /= len2;

			final float dx = p + r, dy = q + s;
			final float len = VecF2Util.length(dx, dy);
			float ax = dx / len;
			float ay = dy / len;

			/* flip the bisector depending on the turn at this vertex */
			if(isConvexTurn(r, s, -p, -q))
			{
				ax = -ax;
				ay = -ay;
			}
			
			dest[i] = ax;
			dest[ii] = ay;
		}
		
		return dest;
	}
	
	/**
	 * Compute areas of fan
	 * @param v
	 * @param nVerts
	 * @param step
	 * @param result	receives the area of each triangle
	 * @return float sum of the areas
	 */
	public static float computeFanAreas(float[] v, int nVerts, int step, float[] result)
	{		
		// hold the first and middle vertex in local space (for speed)
		int nTris = nVerts - 2;
		// Triangle i is (v0, v[i + 1], v[i + 2]), the same order copyTriangle reads. result needs
		// nVerts - 2 entries. With fewer than three vertices no triangle is made and the sum is 0,
		// but v must still hold two vertices.
		float a = v[0], b = v[1], c = v[0 + step], d = v[1 + step], e, f;
		int offset = step;
		float sum = 0;
		float area;
		
		for(int i = 0; i < nTris; i++)
		{
			offset += step;
			
			// change only the final vertex of the iteration - note that this updates last triangle's endpoint
			// before we save it as the first of the next triangle.
			e = v[offset + 0];
			f = v[offset + 1];
			
			// compute
			area = Triangles.triangleAreaFromCoords(a, b, c, d, e, f);

			// save
			result[i] = area;

			// make last vertex from this iteration the first for the next 
			c = e;
			d = f;
			
			sum += area;
		}
		
		return sum;
	} 
	
	/**
	 * Count the total number of vertices of a set of polygons
	 * @param polygons
	 * @return
	 */
	public static int totalVertexCount(Polygon2D[] polygons)
	{
		int total = 0;
		
		for(int i = 0; i < polygons.length; i++)
		{
			total += polygons[i].getFeatureCount();
		}
		
		return total;
	}
	
	
	/**
	 * Extract all the polygons from a set of shapes
	 * @param shapes
	 * @return	Polygon2D[], null if there are none
	 */
	public static Polygon2D[] filterPolygons(Shape2D[] shapes)
	{
		final int n = shapes.length;
		int j = 0;
		
		/* count up the number of polygons */
		for(int i = 0; i < n; i++)
		{
			if(shapes[i] instanceof Polygon2D)
				j++;
		}
		
		if(j == 0)
			return null;	/* no polygons found */
		
		/* alloc */
		Polygon2D[] polygons = new Polygon2D[j];
		
		/* copy out the polygons */
		if(j == n)
			System.arraycopy(shapes, 0, polygons, 0, n);
		else
		{
			// This branch runs only when some shapes are not polygons; j restarts as the write
			// index.
			j = 0;
			for(int i = 0; i < n; i++)
			{
				final Shape2D s = shapes[i];
				
				if(s instanceof Polygon2D)
					polygons[j++] = (Polygon2D) s;
			}
		}
		
		return polygons;
	}
	
	/**
	 * Get a polygon from the pool
	 * @return Polygon2D
	 */
	public static Polygon2D obtain()
	{
		Polygon2D p = (Polygon2D) polygonPool.acquire();
		
		// A null means no free instance. The new one is registered, so the pool owns it.
		if(p == null)
		{
			// allocate for a max of 4 sides at start
			p = (Polygon2D) polygonPool.register(new Polygon2D(4));
		}
		
		return p;
	}
	
	/**
	 * Copy out a triangle
	 * @param vertices	source coordinates
	 * @param index	index of vertex 0 of the triangle
	 * @param stride	points per step to the next vertex in src
	 * @param dest
	 */
	protected static void copyTriangle(float[] vertices, int index, int stride, float[] dest)
	{
		// Vertex 0 of every triangle is the fan apex v[0]. Index 2 with stride 2 reads offsets 6
		// and 8, which are vertices 3 and 4.
		final int adj = (index + 1) * stride;	// step to next vertex
		final int stride2 = adj + stride;		// step to vertex 2 from start
		
		// vertex 0
		dest[0] = vertices[0];
		dest[1] = vertices[1];
		
		// vertex 1
		dest[2] = vertices[adj + 0];
		dest[3] = vertices[adj + 1];
		
		// vertex 2
		dest[4] = vertices[stride2 + 0];
		dest[5] = vertices[stride2 + 1];
	}
	
	
	/**
	 * Test if the angle a to b indicates a convex turn for a CW rotated polygon edge
	 * @param dx adjacent segment (x)
	 * @param dy adjacent segment (y)
	 * @param a edge normal (x)
	 * @param b edge normal (y)
	 * @return boolean true if convex turn
	 */
	public static boolean isConvexTurn(float dx, float dy, float a, float b)
	{
		// True when (a, b) turns clockwise from (dx, dy). For example, dx 1, dy 0 with a 0, b -1
		// gives 1.
		return ((dx * -b) + (dy * a)) > 0f;
	}
	
	
	/**
	 * Clear the flags of the edges shared between any two of the polygons
	 * @param api
	 */
	public static void markAllCommonEdges(Polygon2D[] api)
	{
		final int n_apis = api.length;
		
		// mark all common edges
		for(int i = 0; i < n_apis - 1; i++)
		{
			Polygon2D pi = api[i];
			
			// Each unordered pair is visited once, since removeSharedEdges clears flags on both
			// polygons.
			for(int j = i + 1; j < n_apis; j++) 
				pi.removeSharedEdges(api[j]);
		}
	}
	
	/**
	 * Clear the pool
	 */
	public static void recycle()
	{
		polygonPool.release();
	}
	
	

	/**
	 * Set the vertices
	 * @param vertices
	 */
	private final void setVertices(float[] vertices)
	{
		this.vertices = vertices;
	}


	/**
	 * Recompute the area and centroid
	 */
	private final void updateArea()
	{
		final float[] verts = vertices;
		final int n = vertexCount;
		float[] pair = tmpPair;
		area = Polygon2D.computeArea(verts, n, 2, pair);
		centerX = pair[0];
		centerY = pair[1];
		
		areaStale = false;
	}

	/**
	 * Get the area of this polygon
	 * @return float area
	 */
	@Override
	public final float getArea()
	{
		if(areaStale)
			updateArea();
		
		return area;
	}

	
	/**
	 * Implements model
	 */
	@Override
	public final int getFeatureCount()
	{
		return vertexCount;
	}
	
	/**
	 * Implements model
	 */
	@Override
	public final float[] getCenterArray()
	{
		// This returns the live array, not a copy. After setFromBuffer it may be longer than 2 *
		// getFeatureCount(), and writing to it sets no stale flag.
		return vertices;
	}
	
	
	/**
	 * Clip the segment (vx, vy) - (wx, wy) against the edges of this polygon,
	 * narrowing the parametric range held in sp_tmin and sp_tmax. Edges whose
	 * flag is cleared do not narrow the range.
	 * @return false if the segment misses the polygon
	 */
	@Override
	public boolean intersectSegment(
		float vx, float vy,
		float wx, float wy,
		ScratchPool sp_tmin,
		ScratchPool sp_tmax)
	{
		// The caller seeds the range, for example 0 and 1. The range is written back only when
		// true is returned.
		float tmax = sp_tmax.value;
		float tmin = sp_tmin.value;
		
		final float Dx = wx - vx;
		final float Dy = wy - vy;
		
		// test each supporting plane
		final float[] verts = vertices;
		
		// i trails j by one vertex, so edge i / 2 runs from vertex i / 2 to vertex j / 2, starting
		// with the closing edge. This matches the edge flag indexing.
		for(
			int i = (vertexCount - 1) * 2, j = 0, k = 0; 
			k < vertexCount; 
			k++, i = j, j += 2)
		{
			final float da = verts[i];
			final float db = verts[i + 1]; 
			
			// side perpendicular from the plane to the point	
			final float ex = verts[j + 1] - db;  
			final float ey = da - verts[j];
			final float ux = da - vx;
			final float uy = db - vy;
			
			// exit condition
			final float Nxu = (ux * ex) + (uy * ey);
			final float NxD = (ex * Dx) + (ey * Dy);
	
			// t when intersecting the plane
			// NxD approaches zero as the line approaches coincidence with the plane
			if(Math.abs(NxD) < 0.00000001f)
			{					
				// segment does not intersect the plane at all
				if(Nxu < 0f)
					return false;
			}
	
			// finite intersection point test
			else
			{
				final float t = Nxu / NxD;
	
				// A segment moving against the edge normal is entering and can raise tmin; one
				// moving with it is leaving and can lower tmax. A cleared flag only stops an edge
				// from narrowing the range; the early rejections still apply to it.
				if(NxD < 0f)
				{
					// a line out both sides of a segment does not cross
					if(t > tmax)
						return false; 

					// new tmin (for entry point)
					if(t > tmin && isEdgeFlagSet(i / 2))
						tmin = t;
				}
				else
				{
					// leaving the segment at the other end
					if(t < tmin)
						return false;
					
					if(t < tmax && isEdgeFlagSet(i / 2))
						tmax = t;
				}
			}
		}
		
		// write back the clipped range
		sp_tmin.value = tmin;
		sp_tmax.value = tmax;
		
		return true;
	}
	

	/**
	 * Return the index of a vertex if it is on this poly or less than zero for off the shape
	 * @param x
	 * @param y
	 * @return
	 */
	public final int indexOf(float x, float y)
	{
		final float[] verts = vertices;
		
		for(int i = 0, j = 0; i < vertexCount; i++, j += 2)
		{
			// Exact float comparison; the first matching vertex wins.
			if(verts[j + 0] == x && verts[j + 1] == y)
				return i;
		}
		
		return -1;
	}
	
	
	/**
	 * Return true if the flag of an edge is set
	 * @param s	edge index between 0 and vCount - 1
	 * @return boolean
	 */
	public final boolean isEdgeFlagSet(int s)
	{
		return !((this.edgeBits & (1L << s)) == 0);
	}
	
	/**
	 * Lazy updating for edge normals
	 * Be sure to mark edge normals stale when changing the shape
	 * @return
	 */
	public final float[] getEdgeNormals()
	{
		if(this.edgeNormalsStale)
			updateEdgeNormals();
		
		return edgeNormals;
	}
	
	/**
	 * Lazy updating for vertex normals
	 * Be sure to mark vertex normals stale when changing the shape
	 * @return
	 */
	public final float[] getVertexNormals()
	{
		if(vertexNormalsStale)
			updateVertexNormals();
		
		return vertexNormals;
	}

	/**
	 * Get the number of triangles in a fan over the vertices
	 * @return int, vCount - 2 except when vCount is 0, in which case 0 is returned.
	 */
	protected final int getFanTriangleCount()
	{
		int m = vertexCount;
		return m == 0 ? 0 : m - 2;
	}
	
	/**
	 * Get the orientation as defined by turning from v[0] to v[1] and v[1] to v[2]
	 * @return int 1 if that turn passes isConvexTurn, otherwise 0
	 */
	public final int getOrientation()
	{
		// Only the corner at v[1] is tested, so for a concave polygon the result reflects that
		// corner alone.
		int result = 0;
		
		/* must have at least a triangle */
		if(vertexCount > 2)
		{
			float[] v = vertices;
			
			final float p1 = v[0];
			final float p2 = v[1];
			final float p3 = v[2];
			final float p4 = v[3];
			final float p5 = v[4];
			final float p6 = v[5];
			
			/* ax, ay */
			final float ax = p3 - p1;
			final float ay = p4 - p2;
			
			/* bx, by */
			final float bx = p5 - p3;
			final float by = p6 - p4;
			
			if(isConvexTurn(ax, ay, bx, by))
				result = 1;
		}
		
		return result;
	}

	/**
	 * Get a cached array of the polygon's triangle component's areas if computed by
	 * triangle fan.
	 * @return
	 */
	protected float[] getTriangleAreas()
	{
		getArea();
		final int m = getFanTriangleCount();
		
		// The array is reallocated only when the triangle count changes, but the areas are
		// recomputed on every call.
		if(triangleAreas == null || triangleAreas.length != m)
			triangleAreas = new float[m];
		
		computeFanAreas(vertices, vertexCount, 2, triangleAreas);
		
		return triangleAreas;
	}
	
	/**
	 * Flag any opposing edges with matching vertices as hidden
	 * @param p
	 */
	public void removeSharedEdges(Polygon2D p)
	{
		// The polygon with fewer vertices does the scanning. Equal counts take the else branch, so
		// the swap recurses at most once.
		if(vertexCount > p.vertexCount)
			p.removeSharedEdges(this);
		else
		{
			// for all of our verties, see if
			for(int i = 0, j = 0; i < vertexCount; i++, j += 2)
			{
				// see if an equivalent vertex is present in the poly to test
				int x = p.indexOf(vertices[j], vertices[j + 1]);
				
				if(x != -1)
				{
					// step to the next vertex on our list
					int k = i < (vertexCount - 1) ? i + 1 : 0;
					
					// step to the previous verties on the test list
					int m = x > 0 ? x - 1 : p.vertexCount - 1;
					
					// if the vertices match here, mark both edges as hidden
					if(vertices[k * 2] == p.vertices[m * 2] 	
						&& vertices[(k * 2) + 1] == p.vertices[(m * 2) + 1])
					{
						// Our edge i to k matches their edge m to x only when the two run in
						// opposite directions, as between adjacent polygons of the same winding.
						setEdgeFlag(i, false);
						p.setEdgeFlag(m, false);
					}
				}
			}
		}
	}
	
	/**
	 * Reverses the order of the vertices and of any cached normals for 
	 * this polygon, does not recompute normals
	 * Use to fix orientation if the initial polygon was CW
	 */
	public final void reverseWinding()
	{
		// flip the vertices
		PointArrays.reversePointOrder(vertices, 0, vertexCount, 2);

		// flip the edges
		if(edgeNormals != null)
			PointArrays.reversePointOrder(edgeNormals, 0, vertexCount, 2);
		
		// flip the angular normals
		if(vertexNormals != null)
			PointArrays.reversePointOrder(vertexNormals, 0, vertexCount, 2);
		
	}

	/**
	 * Get the projected range of the shape along an axis
	 * @param nx	axis (x)
	 * @param ny	axis (y)
	 * @param nz	axis (z), unused in 2D
	 * @param range	receives min and max
	 */
	@Override
	public void project(float nx, float ny, float nz, float[] range)
	{
		// project
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		// An empty polygon leaves min at Float.MAX_VALUE and max at -Float.MAX_VALUE. The axis is
		// not normalized, so the range scales with its length.
		for(int a = 0, b = 0; a < vertexCount; a++, b += 2)
		{
			final float dp = (vertices[b + 0] * nx) + (vertices[b + 1] * ny);
				
			if(dp < min)
				min = dp;
			
			if(dp > max)
				max = dp;
		}
			
		range[0] = min;
		range[1] = max;
	}
	
	
	
	/**
	 * Create from a bounding box
	 * @param buffer
	 */
	public final void setFromBuffer(BoundingBox2 buffer)
	{		
		// This sets four vertices with all four edge flags. The vertex array is kept if it already
		// holds 8 floats.
		allocate(4);

		// get vertices
		final int n = vertexCount * 2;
		
		if(vertices.length < n)
			setVertices(new float[n]);
		
		buffer.fillCorners(vertices);
		
		// set the separating axis
		if(edgeNormals == null || edgeNormals.length < n)
			edgeNormals = new float[n];
		
		// BoundingBox2.AXES must hold at least 8 floats. The normals are marked fresh so they are
		// not recomputed from the corners.
		System.arraycopy(BoundingBox2.AXES, 0, edgeNormals, 0, n);
		edgeNormalsStale = false;
		
		vertexNormals = null;
		vertexNormalsStale = true;
		
		// Area and centroid come straight from the box, so updateArea is not needed.
		area = buffer.getWidth() * buffer.getHeight();
		centerX = buffer.getCenterX();
		centerY = buffer.getCenterY();
		areaStale = false;
	}
	
	/**
	 * Instantiate from another instance
	 * @param src
	 */
	public final void copyFrom(Polygon2D src)
	{
		vertexCount = src.vertexCount;
		vertices = (float[]) ArrayOps.deepCopy(src.vertices);
		edgeBits = src.edgeBits;
		edgeNormals = (float[]) ArrayOps.deepCopy(src.edgeNormals);
		// Stale flags are copied with the caches, so the copy recomputes exactly what the source
		// would have.
		this.edgeNormalsStale = src.edgeNormalsStale;
		vertexNormals = (float[]) ArrayOps.deepCopy(src.vertexNormals);
		this.vertexNormalsStale = src.vertexNormalsStale;
		area = src.area;
		centerX = src.centerX;
		centerY = src.centerY;
		areaStale = src.areaStale;
		
	}
	
	/**
	 * Set or clear the flag of an edge
	 * @param index int between 0 and maxEdge - 1, refers to the segment starting from v[index]
	 * @param isSet
	 */
	public void setEdgeFlag(int index, boolean isSet)
	{
		long flag = edgeBits;
		long shift = (1L << index);
		edgeBits = isSet ? flag | shift : flag & ~shift;
	}

	/**
	 * Set the vertex count and set all edge flags
	 * @param nVerts
	 */
	protected void allocate(int nVerts)
	{
		this.vertexCount = nVerts;
		// All n low bits are set, so 4 vertices give 15 (binary 1111). The vertex array is not
		// resized here.
		this.edgeBits = (1L << nVerts) - 1;
	}
	
	
	
	/**
	 * Calculate edge normals for the current vertices
	 */
	public void updateEdgeNormals()
	{
		final int n = vertexCount;
		final int m = n * 2;
		
		// The array is reused when big enough, so it may be longer than 2n.
		if(edgeNormals == null || edgeNormals.length < m)
			edgeNormals = new float[m];
		
		computeEdgeNormals(vertices, edgeNormals, n);

		edgeNormalsStale = false;
	}
	
	
	/**
	 * Calculate vertex normals
	 */
	public void updateVertexNormals()
	{
		final int n = vertexCount;
		final int m = n * 2;
		
		if(vertexNormals == null || vertexNormals.length < m)
			vertexNormals = new float[m];
		
		computeVertexNormals(vertices, vertexNormals, n);

		vertexNormalsStale = false;
	}
	
	
	
	/**
	 * Get the kind of object this is
	 * @return int the number of vertices
	 */
	@Override
	public int getKind()
	{
		return vertexCount;
	}


	/**
	 * Get a random point
	 * @param dest - receives the point, z is set to 0
	 */
	@Override
	public boolean randomPoint(VecF3D dest)
	{
		// Picks a fan triangle weighted by its area, then a point inside it, so every point of the
		// fan is equally likely. It writes the shared scratch arrays.
		int e = MathUtil.pickWeightedIndex(getTriangleAreas(), getArea());
		copyTriangle(vertices, e, 2, tmpVerts6);
		final float[] verts = tmpVerts6;
		Triangles.randomPointOnTriangle(verts[0], verts[1], verts[2], verts[3], verts[4], verts[5], tmpPair);
		dest.x = tmpPair[0];
		dest.y = tmpPair[1];
		dest.z = 0f;
		return true;
	}


	@Override
	public float[] getSeparatingAxis(Shape shape)
	{
		return getEdgeNormals();
	}


	
	@Override
	public Shape transformedCopy(Transform t)
	{
		// The copy comes from the pool and stays valid only until the pool is released. The source
		// is untouched.
		Polygon2D p = obtain();
		p.copyFrom(this);
		p.transform(t);
		
		return p;
	}


	@Override
	public void getBoundingSphere(BoundingSphere buffer)
	{
		Log.unimplemented("Polygon2D", "getSphereBounding");
	}
	
	@Override
	public void refresh()
	{
		// Releases the shared pool for all polygons, not only this one.
		recycle();
	}




	@Override
	public final void transformFrom(Shape src, BoundingBox accum,
		BoundingBox mapped)
	{
		/* apply scale and/or offset based on bboxen being
		 * transformed */
		final Polygon2D p = (Polygon2D) src;
		
		/* normals can be corrupted by non-proportional scaling */
		final float sx = mapped.getSizeX() / accum.getSizeX();
		final float sy = mapped.getSizeY() / accum.getSizeY();
		
		// Writes into this polygon's own vertex array, which must hold as many points as src.
		PointArrays.transformPointsByBox(p.vertices, vertices, 2, accum, mapped);
		
		// Uniform scaling and offsets keep normal directions. Scales of 2 and 2 keep the normals;
		// 2 and 1 mark them stale. The comparison is exact.
		if(sx != sy)
		{
			vertexNormalsStale = true;
			edgeNormalsStale = true;
		}
		
		/* delay sizing and positioning */
		areaStale = true;
		boundsStale = true;
	}


	@Override
	public final void assign(Shape p)
	{
		if(p instanceof Polygon2D)
			copyFrom((Polygon2D) p);
		else if(p instanceof BoundingBox2)
			setFromBuffer((BoundingBox2) p);
		else if(p instanceof BoundingBox)
		{
			// The converted box is released by clearPool once setFromBuffer has copied from it, so
			// no reference to it may be kept.
			setFromBuffer(BoundingBox2.fromBounds((BoundingBox) p));
			BoundingBox2.clearPool();
		}
		else
			super.assign(p);
	}


	@Override
	public Object copy()
	{
		return new Polygon2D(this);
	}


	@Override
	public void transform(Transform t)
	{
		// Vertices pass 1 and normals pass 0, the same values Ray3D uses for its origin and
		// direction.
		t.transformStrided(vertices, 0, vertexCount, 1, 2);
		
		/* edge and vertex normals require revision and
		 * areas may have been altered depending on the transformation */
		if((t.getFlags() & 4) != 0)
		{
			// Either the edge normals are marked stale, so they are later recomputed from the new
			// vertices, or fresh ones are transformed in place. Vertex normals are always marked stale.
			if((t.getFlags() & 2) != 0 || edgeNormalsStale)
				edgeNormalsStale = true;
			else
			{
				t.transformStrided(edgeNormals, 0, vertexCount, 0, 2);
			}
			vertexNormalsStale = true;
		}
			
		/* positioning and size may have changed */
		areaStale = true;
		boundsStale = true;
	}


	/**
	 * getOrientation returns 0 or 1, so any other argument always reverses the vertices.
	 */
	@Override
	public void setWinding(int orientation)
	{
		/* if the orientation doesn't match, fix it */
		if(orientation != getOrientation())
			reverseWinding();
	}

	@Override
	public void expandBounds(BoundingBox2 into)
	{
		// Only the first vertexCount points are read, since the array can be longer.
		into.includePoints(this.vertices, 0, this.vertexCount);
	}
}
