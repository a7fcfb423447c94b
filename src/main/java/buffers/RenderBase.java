/*
 * 3D renderer base that sits on a GraphicsSystem and records draw state for subclasses to apply.
 * Transform, vertex data, pipeline and per-unit texture effects are stored together with change
 * flags (needsUpdate, dirty, modified, visible). flushPendingState then applies either the next
 * SharedArrays pipeline or the collected pending sources. The constructor obtains three buffer
 * stores and a scratch vertex array from the system's SceneEngine, and onDestroy destroys them.
 * The upload, bind, apply and draw hooks here only call noop.
 */
package buffers;

import java.nio.ByteBuffer;

import ads.util.ArrayOps;
import app.element.PerspectiveCamera;
import app.element.RenderSnapshot;
import app.element.Renderer3D;
import app.element.VertexArray;
import app.element.VertexBuffer2;
import app.layout.ColorUtil;
import app.scene7.ColorStyle;
import app.scene7.LineStyle;
import app.scene7.SceneEngine;
import app.scene7.StrokeStyle;
import app.transform.ScaleTransform;
import app.transform.Transform;
import app.transform.Transform4;

public abstract class RenderBase extends Renderer3D {

	protected static final float[] DEFAULT_COLOR;
	static {
		DEFAULT_COLOR = new float[] { 0, 0, 0, 1.0f };
	}
	public boolean cullEnabled;

	public boolean smoothEnabled;
	protected VertexArray[] textureUnits;
	protected int drawVertexCount;
	private VertexArray pendingSource;
	private VertexArray pendingSourceB;
	private VertexArray pendingSourceC;
	private VertexArray[] pendingSources;
	private ScaleTransform pendingTexture;
	private ScaleTransform[] pendingTextures;
	/**
	 * nextPipeline is the pipeline setPipeline requested, and lastPipeline is the one most
	 * recently applied, so flushPendingState skips a repeat request.
	 */
	protected SharedArrays lastPipeline;
	protected SharedArrays nextPipeline;
	protected boolean primed;
	protected ScaleTransform currentTexture;
	protected Transform4 vertexData;
	protected boolean dirty;
	protected Transform matrixData;
	protected boolean needsUpdate;

	protected final float[] cacheCoords = ColorUtil
			.newFloatBuffer(2);

	protected LineStyle vertexStore;

	protected int stateIndex;

	protected boolean bound;

	protected boolean modified;

	public boolean perspectiveEnabled;

	/**
	 * Zeroed by resetState; a vertex buffer compares element 1 with its own handle to decide
	 * whether it must bind again.
	 */
	protected int[] indexPair;

	protected final GraphicsSystem system;

	protected final LineStyle vertexBufferStore;

	protected final StrokeStyle indexBufferStore;

	protected final ColorStyle textureBufferStore;

	protected final RenderSnapshot[] slots;

	protected final VertexArray scratchBuffer;

	protected StrokeStyle activeStore;

	protected ColorStyle textureStore;

	public RenderBase(GraphicsSystem system) {
		super(system);
		this.indexPair = new int[2];
		this.system = system;
		// The system's device must be a SceneEngine, and newObject must return the store types
		// cast below for codes 410, 409 and 408.
		SceneEngine app = (SceneEngine) system.getDevice();
		vertexBufferStore = (LineStyle) app.newObject(410);
		indexBufferStore = (StrokeStyle) app.newObject(409);
		textureBufferStore = (ColorStyle) app.newObject(408);
		// One snapshot per texture unit is created up front, so setTransformState can compare
		// effects without null checks.
		slots = new RenderSnapshot[super.textureUnits];
		for (int unit = 0; unit < slots.length; unit++) {
			slots[unit] = new RenderSnapshot();
		}
		scratchBuffer = app.createVertexArray(1, 4, 1, 1, null);
	}

	@Override
	protected void beginPrimitive(PerspectiveCamera camera, Transform4 transform) {
		super.beginPrimitive(camera, transform);
		needsUpdate = true;
	}

	@Override
	protected void setVertexData(Transform4 array) {
		vertexData = array;
		dirty = true;
	}

	/**
	 * Stores the three arguments, in order, into perspectiveEnabled, cullEnabled and
	 * smoothEnabled, and makes indexBufferStore the active store.
	 */
	@Override
	public void setColorWriteEnable(boolean result, boolean blend,
			boolean active) {
		perspectiveEnabled = result;
		cullEnabled = blend;
		smoothEnabled = active;
		activeStore = indexBufferStore;
	}

	@Override
	protected void resetState() {
		super.resetState();
		int[] indices = indexPair;
		ArrayOps.fillInts(indices, 0, 0, indices.length);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		vertexBufferStore.destroy();
		indexBufferStore.destroy();
		textureBufferStore.destroy();
		scratchBuffer.destroy();
	}

	@Override
	public final void setPipeline(VertexBuffer2 primitive) {
		nextPipeline = (SharedArrays) primitive;
	}

	@Override
	public void setTransform(Transform transform) {
		matrixData = transform;
		needsUpdate = true;
	}

	protected void bindBufferTarget(int slot, int handle) {
		GraphicsSystem.noop();
	}

	/**
	 * Tells the renderer that the texture data of the units (their environment values) changed in
	 * place, so it uploads them again before the next draw.
	 */
	protected void markBuffersDirty(int unit) {
		GraphicsSystem.noop();
	}

	/**
	 * A pending pipeline takes priority over pending sources. If nextPipeline is the pipeline
	 * already applied, it stays set and nothing is applied, so the same request is checked again
	 * on the next flush. Pending sources are collected into attributes and applied with the
	 * pending textures, and only pendingSource is cleared afterwards.
	 */
	protected void flushPendingState() {
		if (nextPipeline != null) {
			if (nextPipeline != lastPipeline) {
				nextPipeline.applyTo(this);
				lastPipeline = nextPipeline;
				nextPipeline = null;
			}
		} else if (pendingSource != null) {
			StridedBufferArray[] attributes = SharedArrays.collect(
					pendingSource, pendingSourceB, pendingSourceC,
					pendingSources);
			applyStates(attributes, pendingTexture, pendingTextures);
			pendingSource = null;
		}
	}

	protected void applyStates(StridedBufferArray[] positions,
			ScaleTransform texture, ScaleTransform[] texture2) {
		GraphicsSystem.noop();
	}

	protected void applyStatesWithMask(StridedBufferArray[] positions,
			ScaleTransform texture, ScaleTransform[] texture2, int pipelineMask) {
		GraphicsSystem.noop();
	}

	public void drawPrimitives(int type, int count, int format,
			short[] indexArray) {
		GraphicsSystem.noop();
	}

	/**
	 * Without pending sources, the word at index 1 of the next pipeline is returned, or of the
	 * last one if no next pipeline is set; lastPipeline must then be non-null. With sources, bits
	 * 1, 2 and 4 mark the first three sources and 0x40 marks the array, so setting pendingSource
	 * and pendingSourceC gives 5.
	 */
	protected final int computeFlags() {
		int aFlag;
		if (pendingSource == null) {
			if (nextPipeline != null) {
				aFlag = nextPipeline.getWordAt(1);
			} else {
				aFlag = lastPipeline.getWordAt(1);
			}
		} else {
			int flags = 0;
			if (pendingSource != null) {
				flags |= 1;
			}
			if (pendingSourceB != null) {
				flags |= 2;
			}
			if (pendingSourceC != null) {
				flags |= 4;
			}
			if (pendingSources != null) {
				flags |= 0x40;
			}
			aFlag = flags;
		}
		return aFlag;
	}

	protected void uploadBuffer(int slot, ByteBuffer contents, int total,
			int type) {
		GraphicsSystem.noop();
	}

	protected void uploadBufferRange(int slot, ByteBuffer contents, int start,
			int end, int type) {
		GraphicsSystem.noop();
	}

	protected final void setTransformState(ScaleTransform first,
			ScaleTransform[] second) {
		// Only a change of the first transform sets needsUpdate; per-unit changes mark the slot
		// instead.
		if (first != currentTexture) {
			currentTexture = first;
			needsUpdate = true;
		}
		// A null array clears every slot. Otherwise it needs an entry per texture unit. A slot
		// becomes visible only when its effect changes.
		for (int unit = 0; unit < slots.length; unit++) {
			RenderSnapshot entry = slots[unit];
			ScaleTransform stored = (second == null) ? null : second[unit];
			if (stored != entry.effect) {
				entry.effect = stored;
				entry.visible = true;
			}
		}
	}

	@Override
	public void setColorInt(int format) {
		// cacheCoords is refreshed only on a real colour change, before the base class records the
		// new colour. modified is set on every call.
		if (format != color) {
			ColorUtil.readFloats(format, 2, cacheCoords, 0);
		}
		super.setColorInt(format);
		modified = true;
	}
}
