package app.element;

import ads.sort.CloneUtil;
import ads.sort.FilteredSink;
import ads.sort.ObjectFactory;
import app.geom3d.BoundingBox;
import app.geom3d.Ray3D;
import app.layout.ColorUtil;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.refs.RefUtil;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNodes;
import app.transform.CachedTransform;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import game.render.RenderUtil;

/**
 * A renderable object made of several parts sharing one vertex buffer, each with its own surface and effects shape.
 * Optional morph target support via {@link MorphController}.
 */
public class SkinnedMesh extends BaseElement implements PaintCallback
{
	private static final VecF3D scratchPosition = new VecF3D();
	private static final VecF3D scratchNearest = new VecF3D();
	private VertexBuffer2 appearance3;
	protected SkinPart[] parts;
	private short cachedModeBits = -1;
	private short cachedFlagBits = -1;
	private MorphController morphController;

	/**
	 * Creates a skinned mesh without morph targets.
	 * @param sourceId The scene source reference.
	 * @param tag An application tag value.
	 * @param parts The number of parts.
	 */
	public SkinnedMesh(SceneLayerBase layer, int sourceId, int tag, int parts)
	{
		this(layer, sourceId, tag, parts, 0);
	}

	/**
	 * Creates a skinned mesh with an allocated {@link MorphController} if targets are requested.
	 * @param sourceId The scene source reference.
	 * @param tag An application tag value.
	 * @param parts The number of parts.
	 * @param targets The number of morph targets.
	 */
	protected SkinnedMesh(SceneLayerBase layer, int sourceId, int tag, int parts, int targets)
	{
		super(layer, sourceId, tag);
		setAt(2, 132);
		setPartCount(parts);
		if (targets > 0)
		{
			createMorph(targets);
		}
	}

	/**
	 * Creates a clone of the specified skinned mesh.
	 * @param src The skinned mesh to clone.
	 */
	public SkinnedMesh(SkinnedMesh src)
	{
		super(src);
		// Parts are cloned one by one; the appearance is the same instance as src's.
		this.parts = (SkinPart[]) CloneUtil.cloneAllItems(src.parts, new SkinPart[src.parts.length]);
		appearance3 = src.appearance3;
		if (appearance3 != null)
		{
			appearance3.release();
		}
		cachedModeBits = src.cachedModeBits;
		cachedFlagBits = src.cachedFlagBits;
		this.morphController = (MorphController) CloneUtil.cloneItem(src.morphController);
	}

	/**
	 * Requires at least one part whose shape is non-null.
	 */
	private void updatePartStates(int colorKey)
	{
		if (getPartShape(0).isRenderable())
		{
			setChannel(1, colorKey);
		}
		combinePartKeys(colorKey, colorKey);
	}

	/**
	 * Each part's shape is cloned once, keeping the original as shapeCopy. Keys are combined with
	 * the original child states, so repeated calls do not compound. Keys carry over, so part i
	 * mixes in the states of all earlier parts.
	 */
	private void combinePartKeys(int leftKey, int rightKey)
	{
		int parts = getPartCount();
		for (int i = 0; i < parts; i++)
		{
			SkinPart part = this.parts[i];
			if (part.shapeCopy == null)
			{
				part.cloneShape();
				part.shape.updateState();
			}
			leftKey = ColorUtil.combineColors(part.shapeCopy.getChildState(1), leftKey);
			rightKey = ColorUtil.combineColors(part.shapeCopy.getChildState(3), rightKey);
			part.shape.setParamInt(1, leftKey);
			part.shape.setParamInt(3, rightKey);
		}
	}

	/**
	 * Adds a {@link MorphController} with a limit on the targets to hold.
	 * @param maxTargets The number of target data sets to hold.
	 */
	public void createMorph(int maxTargets)
	{
		(morphController = new MorphController(maxTargets, 4)).setSourceAppearance(appearance3);
		SceneNodes.setFlagUpToRoot(this, 0, 256);
	}

	/**
	 * Queries an individual part.
	 * @param index The part ordinal value.
	 * @return The skin part.
	 */
	public final SkinPart getPart(int index) { return parts[index]; }

	/**
	 * Queries one of the shape drawables.
	 * @param index The part ordinal value.
	 * @return The effects shape. May be <null> if none set.
	 */
	public final AbstractGroup getPartShape(int index) { return parts[index].shape; }

	/** Returns the number of allocated parts. */
	public final int getPartCount() { return parts.length; }

	/**
	 * Gets the resulting appearance drawable.
	 * @return The requested data. Not modifiable.
	 */
	protected VertexBuffer2 getActiveAppearance()
	{
		return morphController != null ? morphController.getCachedAppearance() : appearance3;
	}

	/**
	 * Queries the assigned source appearance.
	 * @return The requested data. Not modifiable.
	 */
	public final VertexBuffer2 getAppearance2() { return appearance3; }

	public void updateState()
	{
		int i;
		// Requires an appearance.
		if (appearance3.getArrayCount() == 1 && appearance3.ownBuffer != null)
		{
			// Moves a uniform-scale overlay of the local transform into the appearance's own buffer.
			Transform lc = getLocalTransform();
			if (lc instanceof CachedTransform)
			{
				final CachedTransform cachedLc = (CachedTransform) lc;
				int mode = cachedLc.getOverlayFlags();
				if (mode == 1 || mode == 2 || mode == 3)
				{
					Transform f = cachedLc.getOverlay();
					// Float.MAX_VALUE means the scale is not uniform. Only uniform overlays are
					// moved, and the overlay is cleared so it is not applied twice.
					if (f.getScaleIfUniform() != Float.MAX_VALUE)
					{
						appearance3.ownBuffer.composeWith(1, f);
						cachedLc.clearOverlay();
					}
				}
			}
		}
		if (!appearance3.supportsDirectAccess())
		{
			appearance3.onBind();
		}
		for (i = 0; i < parts.length; i++)
		{
			parts[i].refresh();
		}
	}

	protected void buildParts(MeshData mesh)
	{
		VertexBuffer2 data = getRoot().createDrawable(mesh.start, mesh.middle, mesh.end, mesh.positions, 0);
		setParts(data, mesh.indexBuffers, mesh.vertexBuffers);
	}

	/**
	 * The part count is set before any index so every part exists. shapes needs at least
	 * indxBuffers.length entries.
	 */
	protected void setParts(VertexBuffer2 data, DrawPrimitiveController[] indxBuffers, AbstractGroup[] shapes)
	{
		int parts = indxBuffers.length;
		setPartCount(parts);
		setAppearance(data);
		for (int i = 0; i < parts; i++)
		{
			setPartSurface(i, indxBuffers[i]);
			setPartShape(i, shapes[i]);
		}
	}

	@Override
	public boolean fill(int x3Id, float[] values)
	{
		int stateKey;
		boolean handled = super.fill(x3Id, values);
		// When super handles the id the morph controller is not asked.
		handled = handled || (morphController != null && morphController.setProperty(x3Id, values));
		switch (x3Id)
		{
			case 17:
				stateKey = ColorUtil.packFloats(1, values, 0);
				break;
			case 18:
				stateKey = ColorUtil.packFloats(0, values, 0);
				break;
			default:
				return handled;
		}
		// Ids 17 and 18 report true even if neither super nor the controller handled them.
		updatePartStates(stateKey);
		return true;
	}

	/**
	 * Updates the defined shape effects.
	 * @param partIndex The part ordinal value.
	 * @param shape The effects shape to display.
	 */
	public void setPartShape(int partIndex, AbstractGroup shape)
	{
		parts[partIndex].setShape(shape);
		markNeedsUpdate();
		SceneNodes.setFlagUpToRoot(this, 0, 256);
	}

	public void setPartSurface(int partIndex, DrawPrimitiveController topology)
	{
		parts[partIndex].setSurface(topology);
		markNeedsUpdate();
	}

	/** Restores the defaults of every child of each part's shape. */
	public void resetPartShapes()
	{
		int pc = getPartCount();
		for (int i = 0; i < pc; i++)
		{
			AbstractGroup ps = getPartShape(i);
			int ec = ps != null ? ps.getChildCount() : 0;
			for (int fxIdx = 0; fxIdx < ec; fxIdx++)
			{
				ps.getChildAt(fxIdx).useLinearFilters();
			}
		}
	}

	/**
	 * Allocates a destination array for the defined number of parts.
	 * @param parts The number of parts.
	 */
	public void setPartCount(int parts)
	{
		// Same count keeps the existing parts with their surfaces and shapes. New parts use
		// factory id 417, the SkinPart element id.
		if (this.parts == null || parts != this.parts.length)
		{
			final ObjectFactory factory = getRoot();
			this.parts = new SkinPart[parts];
			for (int i = 0; i < parts; i++)
			{
				this.parts[i] = (SkinPart) factory.newObject(417);
			}
		}
	}

	/**
	 * Assigns the defined drawable.
	 * @param data The new data.
	 */
	public void setAppearance(VertexBuffer2 data)
	{
		data = (VertexBuffer2) RefUtil.swapItem(this, data, appearance3);
		appearance3 = data;
		if (morphController != null)
		{
			// Retargeting drops the controller's cached appearance and forces a base rebuild.
			morphController.setSourceAppearance(data);
		}
		SceneNodes.setFlagUpToRoot(this, 0, 256);
		markNeedsUpdate();
	}

	@Override
	public final void attach(Object o)
	{
		for (int i = 0; i < parts.length; i++)
		{
			// A resource held by a part ends the call without reaching the controller or super.
			if (parts[i].isPartOf(o))
			{
				return;
			}
		}
		if (morphController != null && morphController.containsTarget(o))
		{
			this.morphController.attach(o);
			return;
		}
		super.attach(o);
	}

	public void applyEffect(Transform f)
	{
		getAppearance2().applyMatrix(f);
		markNeedsUpdate();
		reset();
	}

	public void removeShapes()
	{
		RenderContext root = getRoot();
		int count = getPartCount();
		for (int i = 0; i < count; i++)
		{
			AbstractGroup shape = getPartShape(i);
			if (shape != null)
			{
				root.addListener(shape);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.appearance3 = (VertexBuffer2) RefUtil.swapItem(this, null, appearance3);
		for (int i = 0; i < parts.length; i++)
		{
			parts[i].destroy();
		}
	}

	@Override
	protected BoundingBox combineBounds(BoundingBox src, BoundingBox dst)
	{
		final VertexBuffer2 buffer = getActiveAppearance();
		final VertexArray vData = buffer.getInterleavedArray();
		final int cnt = parts.length;
		// Fields start at -1. A change in buffer version or array updateCount rebuilds every part;
		// otherwise only parts reporting needsUpdate are rebuilt.
		boolean updated = buffer.version != cachedModeBits;
		if (updated)
		{
			cachedModeBits = buffer.version;
		}
		if (vData.updateCount != cachedFlagBits)
		{
			cachedFlagBits = vData.updateCount;
			updated = true;
		}
		dst.reset();
		boolean dirty = false;
		for (int i = 0; i < cnt; i++)
		{
			SkinPart p = parts[i];
			if (updated || p.needsUpdate())
			{
				p.updateVertexData(buffer, updated);
			}
			if (p.renderData != null)
			{
				dst.extendTo(p.renderData);
				dirty = true;
			}
		}
		// Null when no part has bounds, such as an empty vertex array.
		return dirty ? dst : null;
	}

	@Override
	public void paint(Graphics g, Transform t, int pass)
	{
		if (parts.length <= 0)
		{
			return;
		}
		Renderer3D r = (Renderer3D) g;
		r.setPrimitiveMode(getWordAt(6));
		VertexBuffer2 buffer = getActiveAppearance();
		int color = getCombinedColor();
		final int bufferColor = buffer.color;
		if (bufferColor != -1)
		{
			color = ColorUtil.combineColors(color, bufferColor);
		}
		// Part 0 at -1 sets one shared color; parts with their own index combine it with the base
		// color.
		if (parts[0].partIndex == -1)
		{
			r.setColorAlpha(color, pass);
		}
		r.setTransform(t);
		r.setPipeline(buffer);
		for (int i = 0; i < parts.length; i++)
		{
			SkinPart s = parts[i];
			// A part with a shape must also have a surface.
			if (s.shape != null)
			{
				int pi = s.partIndex;
				if (pi != -1)
				{
					r.setColorAlpha(ColorUtil.combineColors(color, pi), pass);
				}
				s.shape.renderChildren(r, pass);
				s.surface.applyState(r);
			}
		}
	}

	@Override
	public void renderSelf(Ray3D clipRay, float maxDist, FilteredSink pick)
	{
		boolean singleDraw = containsAnyAt(2, 256);
		if (singleDraw)
		{
			RenderUtil.drawEffect(this, VecF3D.UNIT_Z, maxDist, pick, 0);
		}
		else
		{
			int partIndex = -1;
			float nearest = Float.MAX_VALUE;
			final VertexBuffer2 buffer = getActiveAppearance();
			for (int i = 0, len = parts.length; i < len; i++)
			{
				SkinPart p = parts[i];
				// Misses return Float.MAX_VALUE, which never beats the initial nearest. Strict <
				// keeps the lower part on ties. The scratch vectors are static and shared by every
				// mesh.
				float col = p.intersectPart(clipRay, buffer, scratchPosition);
				if (col >= 0f && col < nearest)
				{
					scratchNearest.set(scratchPosition);
					partIndex = i;
					nearest = col;
				}
			}
			if (partIndex != -1)
			{
				RenderUtil.drawEffect(this, scratchNearest, nearest, pick, partIndex);
			}
		}
	}

	@Override
	protected boolean hasBehavior()
	{
		if (super.hasBehavior())
		{
			return true;
		}
		final VertexBuffer2 fx = appearance3;
		if (fx != null && fx.hasSortKeyProvider())
		{
			return true;
		}
		// A morph controller always counts as behavior.
		if (morphController != null)
		{
			return true;
		}
		for (int i = 0; i < parts.length; i++)
		{
			AbstractGroup s = parts[i].shape;
			if (s != null && s.hasSortKeyProvider())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Object copy()
	{
		return new SkinnedMesh(this);
	}

	@Override
	protected int getBehaviorLimit(int limit)
	{
		limit = super.getBehaviorLimit(limit);
		if (appearance3 != null)
		{
			int testTime = appearance3.evaluate(limit);
			if (testTime < limit) { limit = testTime; }
		}
		if (morphController != null)
		{
			// evaluate always returns 0, so any positive limit drops to 0 once a controller
			// exists.
			int testTime = morphController.evaluate(limit);
			if (testTime < limit) { limit = testTime; }
		}
		for (int i = 0; i < parts.length; i++)
		{
			AbstractGroup s = parts[i].shape;
			if (s != null)
			{
				int testTime = s.evaluate(limit);
				if (testTime < limit) { limit = testTime; }
			}
		}
		return limit;
	}
}
