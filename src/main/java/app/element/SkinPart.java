package app.element;

import ads.sort.CloneUtil;
import ads.util.ArrayOps;
import ads.view.Element;
import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;
import app.geom3d.Triangles;
import app.refs.RefUtil;
import app.transform.ScaleTransform;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * A section of a SkinnedMesh with its own surface and shape object.
 */
public class SkinPart extends Element
{
	private static final Ray3D scratchRay = new Ray3D();
	DrawPrimitiveController surface;
	AbstractGroup shape;
	AbstractGroup shapeCopy;
	private short lastSurfaceKey = -1;
	int partIndex = -1;
	BoundingBox renderData;
	private boolean dirty;
	private short[] cachedIndices;
	private Object cachedData;

	/**
	 * Creates an empty part.
	 * @param root The owning context.
	 */
	protected SkinPart(RenderContext root)
	{
		super(root, 417);
	}

	/**
	 * Creates a copy of the specified part, sharing its surface and shape.
	 * @param src The part to clone.
	 */
	public SkinPart(SkinPart src)
	{
		// Surface and shape go through the setters so the reference swap applies.
		super(src);
		this.renderData = (BoundingBox) CloneUtil.cloneItem(src.renderData);
		this.dirty = src.dirty;
		setSurface(src.surface);
		setShape(src.shape);
		// Restored after setSurface, which resets the key to -1.
		this.lastSurfaceKey = src.lastSurfaceKey;
		this.cachedIndices = (short[]) ArrayOps.deepCopy(src.cachedIndices);
		this.cachedData = ArrayOps.deepCopy(src.cachedData);
		this.partIndex = src.partIndex;
	}

	private float getIntersectDistance(Ray3D clipRay)
	{
		return (renderData == null) ? Float.MAX_VALUE : renderData.rayIntersection(clipRay, null);
	}

	/**
	 * Requires an assigned surface. Indices are re-read only when the material's updateCount
	 * changes; an array of matching length is filled in place instead of reallocated.
	 */
	private void updateCache(VertexArray vertexData, boolean resize)
	{
		final VertexArray sd = surface.material;
		if (sd == null)
		{
			cachedIndices = null;
		}
		else
		{
			if (sd.updateCount != lastSurfaceKey)
			{
				lastSurfaceKey = sd.updateCount;
				if (cachedIndices != null && cachedIndices.length == sd.getTotalLength())
				{
					sd.fillData(cachedIndices, 1, 0, sd.getVertexCount());
				}
				else
				{
					cachedIndices = (short[]) sd.getCurrentData();
				}
			}
		}
		// Copy cache if needed...
		if (resize || cachedData == null)
		{
			if (cachedData != null && ArrayOps.lengthOf(cachedData) == vertexData.getTotalLength())
			{
				vertexData.fillData(cachedData, vertexData.type, 0, vertexData.getVertexCount());
			}
			else
			{
				cachedData = vertexData.getCurrentData();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (this.surface != null)
		{
			setSurface(null);
		}
		if (this.shape != null)
		{
			setShape(null);
		}
	}

	/**
	 * Keeps the current shape as the shape copy and replaces the assigned shape with a clone of it.
	 */
	public void cloneShape()
	{
		// Requires a shape. The original is kept as shapeCopy and the part receives a copy of it.
		this.shapeCopy = shape;
		this.shapeCopy.release();
		setShape((AbstractGroup) this.shapeCopy.copy());
	}

	/**
	 * Queries the assigned effects shape.
	 * @return The shape. Note: may be <i>null</i> if none set.
	 */
	public final AbstractGroup getShape() { return shape; }

	/**
	 * Queries the owner's renderer.
	 * @return The renderer whose capabilities are checked.
	 */
	protected AbstractRenderer getLoader()
	{
		return ((RenderContext) getOwner()).getContext3();
	}

	/**
	 * Performs a ray-cast intersection test with the part's mesh.
	 * @param clipRay The model clip space ray.
	 * @param vData The shape's shader data for each vertex.
	 * @param pos The returned intersection point on a hit.
	 * @return The distance to the hit location. Float.MAX_VALUE if there is no shape or the bounds are missed.
	 */
	public final float intersectPart(Ray3D clipRay, VertexBuffer2 vData, VecF3D pos)
	{
		float dist = Float.MAX_VALUE;
		// Bounds are tested first; the mesh test runs only on a bounds hit and its distance
		// replaces the bounds distance.
		if (this.shape != null && (dist = getIntersectDistance(clipRay)) != Float.MAX_VALUE)
		{
			final VertexArray vbo = vData.getInterleavedArray();
			final ScaleTransform tx = vData.ownBuffer;
			Ray3D localRay;
			// Bounds are transformed by ownBuffer while cached vertices are not, so the ray goes
			// into the untransformed space. The static scratch ray is shared by every part.
			if (tx != null && !tx.isIdentity())
			{
				localRay = scratchRay;
				localRay.copyFrom(clipRay);
				localRay.toUnitSpace(tx);
			}
			else
			{
				localRay = clipRay;
			}
			// Check validity of cached vertex data.
			if (cachedData == null)
			{
				// Flag 16 keeps the caches after updateVertexData, which otherwise drops them once
				// bounds are computed.
				super.set(16);
				updateCache(vbo, false);
			}
			dist = Triangles.rayMeshIntersect(
				this.cachedIndices, this.surface.stripIndices, this.cachedData, -1, vbo.type, vbo.componentCount,
				vbo.componentCount,
				null, localRay, null, pos);
		}
		return dist;
	}

	/**
	 * @return <i>true</i> if the hit-testing data needs to be updated.
	 */
	boolean needsUpdate()
	{
		// True after a surface change or when the material's updateCount moved past the cached
		// key.
		return dirty || (surface != null && surface.material != null && surface.material.updateCount != lastSurfaceKey);
	}

	/**
	 * Queries whether the specified resource is assigned to this part.
	 * @param check The surface data or shape effects instance.
	 * @return The test result. <i>true</i> if this part owns the specified resource.
	 */
	final boolean isPartOf(Object check)
	{
		return check == surface || check == shape;
	}

	/** Updates the current surface state. */
	public void refresh()
	{
		if (this.surface != null)
		{
			surface.updateStrip();
		}
	}

	/**
	 * Defines the assigned {@link AbstractGroup} element.
	 * @param shape The effects shape instance. May be <i>null</i>.
	 */
	void setShape(AbstractGroup shape)
	{
		if (shape != this.shape)
		{
			this.shape = (AbstractGroup) RefUtil.swapRetainable(this.shape, shape);
			set(2);
		}
	}

	public void setPartIndex(int index)
	{
		this.partIndex = index;
	}

	/**
	 * Assigns the specified surface resource.
	 * @param surface The new data. Note: may be <i>null</i>.
	 */
	void setSurface(DrawPrimitiveController surface)
	{
		if (surface != this.surface)
		{
			this.surface = (DrawPrimitiveController) RefUtil.swapRetainable(this.surface, surface);
			// Key -1 and dirty force the next combineBounds to rebuild this part.
			this.lastSurfaceKey = -1;
			this.dirty = true;
		}
	}

	/**
	 * Updates the part's vertex bounds.
	 * @param bSet The shape's shaded vertex buffer.
	 * @param force Forces a cache refresh.
	 */
	void updateVertexData(VertexBuffer2 bSet, boolean force)
	{
		final VertexArray vertexArray = bSet.getInterleavedArray();
		final int count = vertexArray.getVertexCount();
		// With no vertices the part has no bounds and adds nothing to the mesh bounds.
		if (count == 0)
		{
			renderData = null;
		}
		else
		{
			if (renderData == null)
			{
				renderData = new BoundingBox();
			}
			final BoundingBox bounds = renderData;
			updateCache(vertexArray, force);
			bounds.reset();
			final short[] indices = cachedIndices;
			final Object data = cachedData;
			// Indexed parts cover only the vertices their indices name; otherwise the first count
			// vertices.
			bounds.renderIndexed(
				indices, data, 0, (indices != null) ? indices.length : count, vertexArray.type,
				vertexArray.componentCount, vertexArray.componentCount);
			// Without flag 16 (set on the first ray test) the caches are dropped to free memory
			// and rebuilt on demand.
			if (!containsAny(16))
			{
				this.lastSurfaceKey = -1;
				this.cachedIndices = null;
				this.cachedData = null;
			}
			ScaleTransform t = bSet.ownBuffer;
			if (t != null)
			{
				bounds.transformAffine(t);
			}
			if (!getLoader().getState().getBoolean("supportTextureTransform"))
			{
				if (vertexArray.type == 1)
				{
					bounds.scale(3.051851e-05F, 3.051851e-05F, 3.051851e-05F);
				}
			}
		}
		this.dirty = false;
	}

	@Override
	public Object copy()
	{
		return new SkinPart(this);
	}
}
