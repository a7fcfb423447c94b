package app.render3;

import app.element.ElementNode;
import app.element.RenderContext;
import app.element.VertexBuffer;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.PointArrays;
import app.layout.LayoutUtils;
import app.transform.Transform;

import ads.item.RasterImage;
import ads.item.RasterRenderer;

/**
 * Vertex buffer with methods for drawing sprite quads into it.
 *  
 * It implements RasterRenderer, so sprites can be drawn directly into it.
 */
public class QuadBuffer extends VertexBuffer implements RasterRenderer
{
	/**
	 * Constructs a new quad buffer.
	 */
	public QuadBuffer(RenderContext owner, int mode, int flags)
	{
		super(owner, flags);
		setMode(mode);
	}

	/**
	 * Copy constructor.
	 */
	public QuadBuffer(QuadBuffer t)
	{
		super(t);

		// Copies the last-quad state, so the next strip quad joins or separates exactly as it
		// would in the source.
		this.lastX = t.lastX;
		this.lastY = t.lastY;
		this.lastZ = t.lastZ;
	}

	public QuadBuffer(QuadBuffer[] buffers, Transform[] transforms)
	{
		// buffers needs at least one entry; the first supplies the settings. transforms may be
		// null, otherwise it needs an entry for each buffer.
		this(buffers[0]);
		// Sized once for all buffers before any of them is appended.
		setMode(VertexBuffer.totalVertexCount(buffers));
		
		for(int i = 0; i < buffers.length; i++)
		{
			this.appendBuffer(buffers[i], 
					(transforms == null) ? null : transforms[i]);
		}
	}
	
	/**
	 * Overriden to reset the stored coordinates of the last quad.
	 */
	@Override
	public void clearBuffers()
	{
		super.clearBuffers();
		// Float.MAX_VALUE in lastX means "no previous quad", so the next strip quad adds no
		// joining vertices.
		this.lastX = Float.MAX_VALUE;
	}
	
	/**
	 * Adds a quad to the VertexBuffer. 
	 * 
	 * @param x0 left side of the quad, in world coordinates.
	 * @param y0 top side of the quad, in world coordinates.
	 * @param x1 right side of the quad, in world coordinates.
	 * @param y1 bottom side of the quad, in world coordinates.
	 */
	public final void addQuad(float x0, float y0, float x1, float y1)
	{
		float[] vertexData = this.vertexData;
		int step = vertexSize;
		int d;
		
		// Kind 4 writes a strip of 4 vertices per quad, plus 2 joining vertices when needed; other
		// kinds write 6 vertices forming two triangles.
		if(kind == 4)
		{
			// Degenerate triangles are needed to separate
			// subsequent quads.
			if(lastX != Float.MAX_VALUE && 
					(y0 != lastX || x0 != lastY || y1 != lastZ))
			{
				// The pair repeats the previous (lastY, lastZ) and this quad's (x0, y0), giving
				// zero-area triangles. Example: after (0, 0, 10, 5), quad (10, 0, 20, 5) needs no
				// pair, but (0, 5, 10, 10) adds 2 vertices.
				d = vertexCursor;
				vertexData[d] = lastY;
				vertexData[d + 1] = lastZ;
				d += step;
				vertexData[d] = x0;
				vertexData[d + 1] = y0;
				d += step;
				vertexCursor = d;
			}

			// Holds this quad's y0, x1 and y1 for the comparison in the next call.
			lastX = y0;
			lastY = x1;
			lastZ = y1;
			d = vertexCursor;
			vertexData[d] = x0;
			vertexData[d + 1] = y0;
			d += step;
			vertexData[d] = x0;
			vertexData[d + 1] = y1;
			d += step;
			vertexData[d] = x1;
			vertexData[d + 1] = y0;
			d += step;
			vertexData[d] = x1;
			vertexData[d + 1] = y1;
			d += step;
		} else
		if((this.flags & 2) != 0)
		{
			// Flipped axes
			d = vertexCursor;
			// With flag 2 the triangles are (x0,y0)(x0,y1)(x1,y0) and (x1,y0)(x0,y1)(x1,y1); the
			// other branch swaps the roles of y0 and y1.
			vertexData[d] = x0;
			vertexData[d + 1] = y0;
			d += step;
			vertexData[d] = x0;
			vertexData[d + 1] = y1;
			d += step;
			vertexData[d] = x1;
			vertexData[d + 1] = y0;
			d += step;
			vertexData[d] = x1;
			vertexData[d + 1] = y0;
			d += step;
			vertexData[d] = x0;
			vertexData[d + 1] = y1;
			d += step;
			vertexData[d] = x1;
			vertexData[d + 1] = y1;
			d += step;
		} else
		{
			// Unflipped axes
			d = vertexCursor;
			vertexData[d] = x0;
			vertexData[d + 1] = y1;
			d += step;
			vertexData[d] = x0;
			vertexData[d + 1] = y0;
			d += step;
			
			vertexData[d] = x1;
			vertexData[d + 1] = y1;
			d += step;
			vertexData[d] = x1;
			vertexData[d + 1] = y1;
			d += step;
			vertexData[d] = x0;
			vertexData[d + 1] = y0;
			d += step;
			vertexData[d] = x1;
			vertexData[d + 1] = y0;
			d += step;
		}
		
		// Only x and y of each vertex are written; the remaining floats of each vertex are left
		// for addQuadUv. The array must have room for all written vertices.
		vertexCursor = d;
	}

	/**
	 * Adds a quad to the VertexBuffer with a rotation offset. 
	 * 
	 * @param x0 left side of the quad, in world-coordinates.
	 * @param y0 top side of the quad, in world-coordinates.
	 * @param x1 right side of the quad, in world-coordinates.
	 * @param y1 bottom side of the quad, in world-coordinates.
	 * 
	 * @param pivotX the horizontal rotation (or mirroring) pivot for
	 * the specified coordinates.
	 * 
	 * @param pivotY the vertical rotation (or mirroring) pivot for
	 * the specified coordinates.
	 * 
	 * @param u0 left side of the sprite, in texture coordinates.
	 * @param v0 top side of the sprite, in texture coordinates.
	 * @param u1 right side of the sprite, in texture coordinates.
	 * @param v1 bottom side of the sprite, in texture coordinates.
	 * 
	 * @param mirrorFlags parameter that determines the quad's orientation
	 * relative to the specified rotation and mirroring pivots.
	 */
	public final void addRotatedQuad
	(
		float x0, float y0, float x1, float y1, 
		float pivotX, float pivotY, 
		
		float u0, float v0, float u1, float v1, 
		int mirrorFlags
	)
	{
		// Layout is skipped when there is no pivot and no mirroring.
		if(pivotX != 0 || pivotY != 0 || mirrorFlags != 0)
		{
			// tmpIn and tmpOut are static scratch boxes shared by every instance, so calls on
			// different buffers must not overlap across threads.
			BoundingBox2 dst = tmpOut;
			BoundingBox2 src = tmpIn;
			
			// Transform quad
			{
				src.minX = x0;
				src.minY = y0;
				src.maxX = x1;
				src.maxY = y1;
				
				LayoutUtils.layoutRect(src, dst, pivotX, pivotY, mirrorFlags);
			}
			
			addQuad(dst.minX, dst.minY, dst.maxX, dst.maxY);
		} else
			addQuad(x0, y0, x1, y1);

		// UVs are written at slot 0 and appended, using the original mirrorFlags.
		addQuadUv(0, true, u0, v0, u1, v1, mirrorFlags);
	}
	
	public final void addQuadUv
	(
		int thisUv, boolean append,
		float u0, float v0, float u1, float v1,
		int orientation
	)
	{
		float[] vertexData = this.vertexData;
		int step = vertexSize;
		// Each step of thisUv moves the write two floats further into each vertex. Example:
		// texCursor 2 and thisUv 1 give d = 4.
		int d = (texCursor + thisUv * 2);
		float temp;

		if(kind == 4)
		{
			// For strips, writing skips two vertex slots whenever d > 0; only a write starting at
			// 0 begins at d itself.
			if(kind == 4 && d > 0)
				d += step * 2;
			
			if(orientation == 0)
			{
				// Upright, no mirroring
				vertexData[d] = u0;
				vertexData[d + 1] = v0;
				d += step;
				vertexData[d] = u0;
				vertexData[d + 1] = v1;
				d += step;
				vertexData[d] = u1;
				vertexData[d + 1] = v0;
				d += step;
				vertexData[d] = u1;
				vertexData[d + 1] = v1;
			} else
			{
				// Rotated, mirrored
				int[] vertices = VertexBuffer.QUAD_ORDERS
						[orientation + 0];

				// Quad corners in the order given by the orientation
				vertexData[d + vertices[0] * step] = u0;
				// QUAD_ORDERS needs an entry for every orientation passed, each naming the slots
				// of the four corners.
				vertexData[d + vertices[0] * step + 1] = v0;

				vertexData[d + vertices[1] * step] = u1;
				vertexData[d + vertices[1] * step + 1] = v0;

				vertexData[d + vertices[2] * step] = u1;
				vertexData[d + vertices[2] * step + 1] = v1;

				vertexData[d + vertices[3] * step] = u0;
				vertexData[d + vertices[3] * step + 1] = v1;
				d += step * 3;
			}
		} else
		{
			// Swapping v0 and v1 under flag 2 lets the same write order below serve both windings.
			if((this.flags & 2) != 0)
			{
				temp = v0;
				v0 = v1;
				v1 = temp;
			}

			if(orientation == 0)
			{
				// Upright, no mirroring
				vertexData[d] = u0;
				vertexData[d + 1] = v1;
				d += step;
				vertexData[d] = u0;
				vertexData[d + 1] = v0;
				d += step;
				vertexData[d] = u1;
				vertexData[d + 1] = v1;
				d += step;
				vertexData[d] = u1;
				vertexData[d + 1] = v1;
				d += step;
				vertexData[d] = u0;
				vertexData[d + 1] = v0;
				d += step;
				vertexData[d] = u1;
				vertexData[d + 1] = v0;
			} else
			{
				// Rotated, mirrored
				int[] vertices = VertexBuffer.QUAD_ORDERS
						[orientation + 0];

				// Quad corners in the order given by the orientation
				vertexData[d + vertices[0] * step] = u0;
				vertexData[d + vertices[0] * step + 1] = v1;

				vertexData[d + vertices[1] * step] = u1;
				vertexData[d + vertices[1] * step + 1] = v1;

				vertexData[d + vertices[2] * step] = u1;
				vertexData[d + vertices[2] * step + 1] = v0;

				vertexData[d + vertices[3] * step] = u0;
				vertexData[d + vertices[3] * step + 1] = v0;

				// Second triangle copies corners of the first one
				float[] points = vertexData;

				// Order matters: vertex 5 takes vertex 3 before vertex 3 is overwritten with
				// vertex 2, then vertex 4 takes vertex 1.
				int to = d + step * 5;
				int from = d + step * 3;
				points[to] = points[from];
				points[to + 1] = points[from + 1];

				to -= (step * 2);
				from -= step;
				points[to] = points[from];
				points[to + 1] = points[from + 1];

				to += step;
				from -= step;
				points[to] = points[from];
				points[to + 1] = points[from + 1];
				d += step * 5;
			}
		}

		// texCursor moves only when append is true; with append false, a later call writes the
		// same slots again.
		if(append)
			texCursor = d + step;
	}

	/**
	 * Determines whether the specified buffer is equivalent to this one.
	 */
	public boolean equalsShape(QuadBuffer t)
	{
		if(!super.isEquivalentTo(t))
			return false;

		return true;
	}
	
	public final void transformBuffer(BoundingBox2 src, BoundingBox2 dst)
	{
		float[] points = vertexData;
		PointArrays.transformPointsBetweenBoxes(points, points, vertexSize, src, dst);
		// Positions are transformed in place; flag 1 records the change for the next upload.
		addFlags(1);		
	}
	
	/**
	 * RasterRenderer implementation.
	 */
	@Override
	public void render
	(
		RasterImage image, float srcX, float srcY, float srcWidth, float srcHeight,
		int mirrorFlags, float dstX, float dstY, float dstWidth, float dstHeight, 
		float pivotX, float pivotY, byte[] content
	)
	{
		// A new image clears everything queued so far, so one buffer never mixes quads from two
		// textures.
		if(image != texture)
		{
			setTexture(image);
			clearBuffers();
		}
		
		int w = image.getWidth();
		int h = image.getHeight();

		// Pixels become texture coordinates. Example: srcX 16 and srcWidth 32 on a 64-wide image
		// give u0 0.25 and u1 0.75. A zero width yields Infinity or NaN, not an exception.
		float u0 = srcX / w;
		float v0 = srcY / h;
		
		// Indices are appended only when the buffer keeps index data and content is given.
		if(indexData != null && content != null)
			appendIndices(content, 0);
		
		addRotatedQuad(dstX, dstY, dstX + dstWidth, dstY + dstHeight, pivotX, pivotY, 
				u0, v0, u0 + (srcWidth / w), v0 + (srcHeight / h), mirrorFlags);
	}
	
	@Override
	public boolean isEquivalentTo(ElementNode t)
	{
		// Anything that is not a QuadBuffer is never equivalent.
		if(t instanceof QuadBuffer)
			return equalsShape((QuadBuffer) t);
		
		return false;
	}
	
	/**
	 * Returns a deep copy of this object.
	 */
	@Override
	public Object copy()
	{
		return new QuadBuffer(this);
	}
	
	private static final BoundingBox bounds3d = new BoundingBox();
	private static final BoundingBox2 tmpOut = new BoundingBox2();
	private static final BoundingBox2 tmpIn = new BoundingBox2();
	
	private float lastX, lastY, lastZ;
}
