/*
 * Keeps the renderer's list of PrimitiveRenderState nodes and picks texture formats from a
 * per-type table of supported formats. findOrCreateNode looks up a matching node, creates one
 * through the RenderContext when allowed, and registers it with a sequence number.
 * releaseRenderState and removeInvalid unregister nodes that are no longer held. Flag 32 on each
 * node is set or cleared only through setNodeFlag. Device capabilities are read from the property
 * bag, and initState fills that bag with defaults.
 */
package app.element;

import ads.config.AppEngine;
import ads.item.ImageLoader;
import ads.item.RasterImage;
import ads.item.Renderer;
import ads.render.FlagUtils;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.input.InputManager;
import app.layout.ColorUtil;
import app.layout.Component;
import app.layout.ImageLayer;
import app.layout.Renderable;
import app.pixel.ArrayTypes;
import app.property.PropertyBag;

public abstract class AbstractRenderer extends Renderer{

	/**
	 * Registered nodes in insertion order; addNode keeps each node in the list at most once.
	 */
	private ObjectBlockList sortedNodes = new ObjectBlockList();
	/**
	 * Sequence number for the next new node. It starts at 1000 and grows by one per add, so
	 * earlier nodes always have lower numbers.
	 */
	private int nextSequence = 1000;
	private float maxAngle = (float) (Math.PI / 2);
	private int sortMode	= 0;
	private boolean needsRefresh;
	
	protected final ImageLoader renderTarget;
	/**
	 * Indexed by type. Each row lists that type's supported formats, and the row's first entry is
	 * the default returned by getDefaultFormat.
	 */
	private final int[][]	formatTable;
	private CameraState			cache;
	private final FovInterpolator	wrapper;

	protected AbstractRenderer(AppEngine enviro, RenderContext context,
			ImageLoader renderTarget, int[][] formats) {
		super(enviro, context);
		this.renderTarget = renderTarget;
		formatTable = formats;
		cache = new CameraState(enviro.getInputManager());
		wrapper = new FovInterpolator(cache);
	}
	
	/**
	 * Linear scan that returns the first node whose matchesState accepts every parameter, or null.
	 * If several nodes match, the earliest registered one wins.
	 */
	private static PrimitiveRenderState findFirstMatch(
			ObjectBlockList list, RasterImage img, int y,
			int height, int filter, int compareMode, int flags,
			boolean mipmap) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			PrimitiveRenderState node = (PrimitiveRenderState) list.get(i);
			if (node.matchesState(img, y, height, filter, compareMode, flags,
					mipmap)) {
				return node;
			}
		}
		return null;
	}
	
	protected final void addNode(PrimitiveRenderState node) {
		// indexOfFrom returns -1 only when the node is absent. A repeated add is ignored, and the
		// node keeps its original sequence number.
		if (this.sortedNodes.indexOfFrom(node, 0) == -1) {
			this.sortedNodes.add(node);
			node.setSequence(nextSequence++);
		}
	}

	protected final void removeNode(PrimitiveRenderState node) {
		this.sortedNodes.remove(node);
		// Clears flag 32 so that a removed node is not left marked.
		setNodeFlag(node, false);
	}
	
	public void removeInvalid() {
		// Walks backwards because removeNode shrinks the list; a forward walk would skip the entry
		// after each removal.
		for (int i = getNodeCount() - 1; i >= 0; i--) {
			PrimitiveRenderState node = getNode(i);
			if (node.getRefCount() == 0) {
				removeNode(node);
			}
		}
	}
	
	public final float getAngle() {
		return this.maxAngle;
	}
	
	/**
	 * First fallback tried by chooseFormat: 0 becomes 1, 128 becomes 129, 2 becomes 66, and any
	 * other format becomes 4.
	 */
	protected final int fallbackFormat(int format) {
		if (format == 0) {
			return 1;
		}
		if (format == 128) {
			return 129;
		}
		if (format == 2) {
			return 66;
		}
		return 4;
	}

	public Object convertColor(Object src, int format) {
		return ColorUtil.convertFormat(src, format,
				getState().getInt("vertexColorFormat"));
	}

	protected final int getDefaultFormat(int type) {
		return formatTable[type][0];
	}

	public final RenderContext getDevice() {
		return (RenderContext) host;
	}

	public final int getMaxLights() {
		return state.getInt("maxLights");
	}

	public final int getTextureUnits() {
		return state.getInt("numTextureUnits");
	}

	public final int getNodeCount() {
		return this.sortedNodes.size();
	}

	/**
	 * Tries the requested format, then fallbackFormat, then fallbackColorFormat (when it is not
	 * -1), and finally the type's default from formatTable. For example, an unsupported 128 is
	 * retried as 129 before the later steps.
	 */
	public final int chooseFormat(int type, int format) {
		if (supportsFormat(type, format)) {
			return format;
		}
		int fallback = fallbackFormat(format);
		if (supportsFormat(type, fallback)) {
			return fallback;
		}
		int colorFormat = fallbackColorFormat(format);
		if (colorFormat != -1 && supportsFormat(type, colorFormat)) {
			return colorFormat;
		}
		return getDefaultFormat(type);
	}

	public final int getSortMode() {
		return this.sortMode;
	}

	public final CameraState getCache() {
		return this.cache;
	}

	public final FovInterpolator getWrapper() {
		return this.wrapper;
	}

	/**
	 * State bit 1 allows a new node to be created through the device when no match exists. State
	 * bit 2 sets flag 32 when refreshTextureVersion returns false. Returns null when nothing
	 * matches and bit 1 is absent.
	 */
	public final PrimitiveRenderState findOrCreateNode(RasterImage img, int y,
			int height, int filter, int compareMode, int flags,
			boolean mipmap, int state) {
		PrimitiveRenderState node = findFirstMatch(this.sortedNodes, img, y, height,
				filter, compareMode, flags, mipmap);
		if (node == null && FlagUtils.containsAll(state, 1)) {
			node = getDevice().createSpriteBatch(img, y, height, filter,
					compareMode, flags, mipmap);
			addNode(node);
		}
		if (node != null && !node.refreshTextureVersion()
				&& FlagUtils.containsAll(state, 2)) {
			setNodeFlag(node, true);
		}
		return node;
	}

	public final PrimitiveRenderState getNode(int index) {
		return (PrimitiveRenderState) this.sortedNodes.get(index);
	}

	/**
	 * Returns the format unchanged when ArrayTypes reports it as unsigned, maps 0 to 128 and 1 to
	 * 129, and otherwise returns -1 for no candidate.
	 */
	protected final int fallbackColorFormat(int format) {
		if(ArrayTypes.isUnsigned(format)) {
			return format;
		}
		if(format == 0) {
			return 128;
		}
		if(format == 1) {
			return 129;
		}
		return -1;
	}

	public final boolean isAlphaPremultiplied() {
		return state.getBoolean("tex2DAlphaPremultiplyPreferred");
	}

	protected boolean supportsFormat(int type, int format) {
		// True when the format appears anywhere in the type's row. A type outside the table throws
		// ArrayIndexOutOfBoundsException.
		return ArrayOps.indexOfInt(formatTable[type], format) != -1;
	}

	public void addCompleted(PrimitiveRenderState node) {
		setNodeFlag(node, true);
	}

	public void releaseRenderState(PrimitiveRenderState node) {
		// A node is unregistered as soon as acquire() reports 0.
		if (node.acquire() == 0) {
			removeNode(node);
		}
	}

	protected void setNodeFlag(PrimitiveRenderState node, boolean flag) {
		if (flag) {
			node.set(32);
		} else {
			node.clear(32);
		}
	}

	protected void setAllFlags(boolean flag) {
		int count = getNodeCount();
		for (int i = 0; i < count; i++) {
			setNodeFlag(getNode(i), flag);
		}
	}

	public final boolean hasStereo() {
		return state.getInt("stereo3DType") != 0;
	}

	public final boolean isStereoMode() {
		return Component.isFinished(state.getInt("stereo3DType"));
	}

	@Override
	public void prepare(Renderable renderable, InputManager source,
			int renderType) {
		// Bit 2 is always added to the render type handed to the base class.
		super.prepare(renderable, source, renderType | 2);
	}

	@Override
	protected void initState(PropertyBag stats) {
		super.initState(stats);
		stats.setInt("stereo3DType", 0);
		stats.setInt("colorFormat", 1);
		stats.setInt("vertexColorFormat", 1);
		stats.setInt("imageColorFormatPreferred", 1);
		stats.setBoolean("imageNativePreferred", true);
		stats.setBoolean("tex2DModulateX2", true);
		stats.setBoolean("tex2DAlphaPremultiplyPreferred", true);
		stats.setBoolean("tex2DVDown", true);
		stats.setBoolean("tex2DPowerOf2", true);
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		removeInvalid();
	}

	@Override
	protected void onBeforeDispatch() {
		super.onBeforeDispatch();
		Renderer3D r3di = (Renderer3D) getRoot();

		// Copies the input record into the root renderer's scratch stack before each dispatch; the
		// root must be a Renderer3D or the cast fails.
		getContext().getInputManager().copyRecordTo(r3di.getScratchStack());
		// One-shot refresh: flag 32 is set on every node once, and then the request is cleared.
		if (this.needsRefresh) {
			setAllFlags(true);
			this.needsRefresh = false;
		}
	}

	/**
	 * Creates an offscreen image layer of the given size that this renderer draws into; the
	 * screen converts it to an image (AppScreen.createImage). Null when it cannot be created.
	 */
	public abstract ImageLayer createImageLayer(int width, int height, int flags);

	@Override
	public final ImageLoader getLoader() {
		return this.renderTarget;
	}
}
