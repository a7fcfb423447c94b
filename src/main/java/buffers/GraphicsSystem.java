/*
 * Render system that keeps one current target (Cookie), context (Handle), surface (Token) and
 * state (Key) and drives them through a subclass-supplied StateFactory. onStart creates a root
 * target and selects a context when they are missing, then creates a surface if
 * createContextOnStart is set. onStop and releaseResources deactivate and release the state, and
 * releaseSurface deactivates the nodes and registered buffers. The *FromValues methods wrap raw
 * objects with the factory and run the same paths. Node values and buffer activations are batched
 * through stateBuffer and renderBuffer, and both are flushed after each dispatch.
 */
package buffers;

import ads.config.AppEngine;
import ads.item.ImageLoader;
import ads.item.RasterImage;
import ads.util.ObjectBlockList;
import app.buffer2.IntBatcher;
import app.buffer2.IntChannel;
import app.buffer2.IntSlot;
import app.element.PrimitiveRenderState;
import app.element.RenderContext;
import app.property.PropertyBag;
import app.render.RenderSystem;

public abstract class GraphicsSystem extends RenderSystem
		implements IntChannel {

	private Object userObject;
	private int[] lengths;

	private int[] strides;

	/**
	 * Set by createSurface and turned into ready at the next onStart; releaseSurface clears both
	 * flags.
	 */
	private boolean pendingReady;

	private boolean ready;

	/**
	 * Batches the values of deactivated nodes from setNodeFlag; flushed in onAfterDispatch.
	 */
	protected IntBatcher stateBuffer;

	/**
	 * Carries buffer activations from setBufferActive and the bulk deactivation in releaseSurface;
	 * flushed in onAfterDispatch.
	 */
	protected IntBatcher renderBuffer;

	/**
	 * Buffers registered with this system.
	 */
	private ObjectBlockList cache2;

	/**
	 * Set by bindState, createSurface and onStart, and used as the handle for createState.
	 */
	private Handle currentContext;

	private final StateFactory stateFactory;

	private int[] vertexSizes;

	/**
	 * The target that every current-state operation uses. It is created lazily in onStart, and
	 * releaseResources destroys and clears it.
	 */
	private Cookie currentTarget;

	private Key currentState;

	private boolean stateActive;

	private Token currentSurface;

	protected GraphicsSystem(AppEngine engine, ImageLoader gamePadLoader,
			RenderContext context, int[][] keyboardLoader, int[] mouseLoader,
			int[] screenHeight) {
		super(engine, gamePadLoader, context, keyboardLoader);
		stateBuffer = new IntBatcher(this, 0, -1);
		renderBuffer = new IntBatcher(this, 1, -1);
		cache2 = new ObjectBlockList(128, 256);

		// createFactory runs during construction, before subclass fields are initialised, so it
		// must not depend on them. The factory states exist before onStart.
		stateFactory = createFactory();
		stateFactory.initStates();
		lengths = mouseLoader;
		// The first array becomes the requested values for selectRootState, and the second becomes
		// the array passed to createSurfaceState.
		setArrays(mouseLoader, screenHeight);
	}

	static void noop() {
		// unsupported method
	}

	/**
	 * Selects a context handle in two passes. initHandles prepares the target, collectHandles with
	 * a null array reports how many handles exist, and fillHandles then fills an array of that
	 * size. If the requested values fail or match none, the factory's default indices are tried.
	 * The method returns handles[0] after that second fill, whatever the second fill returned.
	 */
	private static Handle selectRootState(StateFactory factory,
			Cookie bindState, int[] values) {
		factory.initHandles(bindState, new int[2]);
		int[] allocCount = new int[1];
		// get the number of elements to allocate.
		factory.collectHandles(bindState, null, 0, allocCount);
		int count = allocCount[0];
		Handle[] handles = new Handle[count];
		// retry with the default values when the requested ones fail or match
		// nothing
		if (!factory.fillHandles(bindState, values, handles, count, allocCount)
				|| allocCount[0] == 0) {
			factory.fillHandles(bindState, factory.getIndices(), handles,
					count, allocCount);
		}

		return handles[0];
	}

	private final void setArrays(int[] values, int[] pos) {
		vertexSizes = values;
		strides = pos;
	}

	/**
	 * Passes the current target and state to the factory's swapBuffers and ignores its boolean
	 * result.
	 */
	public final void presentFrame() {
		StateFactory factory = stateFactory;
		factory.swapBuffers(currentTarget, currentState);
	}

	/**
	 * Activating a node builds a layout key from its texture, five params and flip flag and stores
	 * that key in the node. Deactivating queues the node's current value on stateBuffer and stores
	 * -1. The node must be an IndexHolder.
	 */
	@Override
	protected final void setNodeFlag(PrimitiveRenderState node, boolean active) {
		super.setNodeFlag(node, active);
		IndexHolder holder = (IndexHolder) node;
		int texture;
		if (active) {
			texture = createLayoutKey(node.getTexture(), node.getParamA(),
					node.getParamB(), node.getParamC(), node.getParamD(),
					node.getParamE(), node.isFlipped());
		} else {
			int value = holder.nextValue();
			stateBuffer.append(value);
			texture = -1;
		}
		holder.setResult(texture);
	}

	@Override
	public void write(int bufferIndex, int[] chunks, int current, int finished) {
		GraphicsSystem.noop();
	}

	@Override
	public void read(int bufferIndex, int[] chunks, int current, int finished) {
		GraphicsSystem.noop();
	}

	/**
	 * Adds a buffer to the buffers registered with this system.
	 */
	protected void registerBuffer(IntSlot buffer) {
		cache2.add(buffer);
	}

	public final void checkError() {
		reportError("GfxSystem3DOGLES", "checkGLError");
	}

	public abstract void reportErrorDetails(String caller, String type,
			String message);

	/**
	 * Simplified version of {@link #reportErrorDetails(String, String, String)}
	 * , not providing an additional error description.
	 */
	public final void reportError(String caller, String type) {
		reportErrorDetails(caller, type, null);
	}

	/**
	 * Makes value the current target and selects the context again from the requested values; the
	 * current surface and state are left as they are.
	 */
	public Handle bindState(Cookie value) {
		currentTarget = value;
		currentContext = selectRootState(stateFactory, value, vertexSizes);
		return currentContext;
	}

	/**
	 * Only target is used: it is wrapped as a Cookie and bound, and the raw object inside the
	 * selected handle is returned.
	 */
	public final Object getBoundValue(Object context, Object target) {
		Cookie cookie = stateFactory.createCookie(target);
		return bindState(cookie).getValue();
	}

	/**
	 * Also makes env the current context, and builds the surface from the factory's primary state
	 * and the strides array.
	 */
	public Token createSurface(Cookie target, Handle env) {
		currentContext = env;
		StateFactory factory = stateFactory;
		currentSurface = factory.createSurfaceState(target, env,
				factory.getPrimaryState(), strides);
		// The surface counts as ready from the next start on.
		pendingReady = true;
		return currentSurface;
	}

	/**
	 * True once the system has started with a surface created, until that surface is released.
	 */
	public final boolean isSurfaceReady() {
		return ready;
	}

	/**
	 * key is not used; state and env are wrapped by the factory before createSurface runs.
	 */
	public final Object createSurfaceFromValues(Object key, Object state,
			Object env) {
		Cookie cookie = stateFactory.createCookie(state);
		Handle handle = stateFactory.createHandle(env);
		return createSurface(cookie, handle).getValue();
	}

	protected abstract StateFactory createFactory();

	/**
	 * Uses whatever target and context are current, so onStart or bindState must have set them.
	 */
	public Key createState(Object value) {
		return createStateWith(currentTarget, currentContext, value);
	}

	/**
	 * Overwrites currentState without releasing any earlier state here, and also keeps params in
	 * userObject.
	 */
	public Key createStateWith(Cookie name, Handle handle, Object params) {
		Key context;
		StateFactory factory = stateFactory;
		currentState = context = factory.createStateFor(name, handle, params,
				null);
		userObject = params;
		return context;
	}

	public final Object createStateFromValues(Object key, Object state,
			Object env, Object result) {
		Cookie cookie = stateFactory.createCookie(state);
		Handle handle = stateFactory.createHandle(env);
		Key key2 = createStateWith(cookie, handle, result);
		return key2.getValue();
	}

	/**
	 * The teardown order is: deactivate the state, release it, release the surface, then destroy
	 * the target. Each step runs only if its object exists. After onStop with createContextOnStart
	 * set, the state and surface are already gone, so only the target is destroyed.
	 */
	@Override
	protected void releaseResources() {
		super.releaseResources();
		if (stateActive)
			applyPendingState(false);
		if (currentState != null)
			releaseCurrentState();
		if (currentSurface != null)
			releaseSurface(currentTarget, currentSurface);
		if (currentTarget != null) {
			stateFactory.destroyHandle(currentTarget);
			currentTarget = null;
		}
	}

	public void releaseSurface(Cookie target, Token env) {
		// Deactivates every node and moves every registered buffer through renderBuffer as
		// inactive, then sets flag 16 on the root renderer if there is one. currentSurface is null
		// afterwards.
		setAllFlags(false);
		renderBuffer.transferAll(cache2, false);
		RenderBase renderer = (RenderBase) getRoot();
		if (renderer != null)
			renderer.set(16);
		stateFactory.releaseSurfaceState(target, env);
		currentSurface = null;
		// Both flags drop, so isSurfaceReady stays false until a new surface is created and the
		// system starts again.
		ready = pendingReady = false;
	}

	/**
	 * The target must exist before a context can be selected from it, and both must exist before
	 * the surface is created from them.
	 */
	@Override
	protected final void onStart() {
		super.onStart();
		if (currentTarget == null)
			currentTarget = stateFactory.createRootHandle();
		if (currentContext == null)
			currentContext = selectRootState(stateFactory, currentTarget,
					vertexSizes);
		PropertyBag settings = getState();
		if (settings.getBoolean("createContextOnStart"))
			createSurface(currentTarget, currentContext);
		// ready becomes true only once a surface has been created, here or before this start.
		if (pendingReady)
			ready = true;
	}

	public final void releaseSurfaceFromValues(Object key, Object state,
			Object value) {
		Cookie cookie = stateFactory.createCookie(state);
		Token token = stateFactory.createToken(value);
		releaseSurface(cookie, token);
	}

	/**
	 * Mirrors onStart: the active state is deactivated and released before the surface is
	 * released. With createContextOnStart off, the surface survives the stop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (stateActive)
			applyPendingState(false);
		if (currentState != null)
			releaseCurrentState();
		PropertyBag settings = getState();
		if (settings.getBoolean("createContextOnStart"))
			releaseSurface(currentTarget, currentSurface);
	}

	public boolean releaseCurrentState() {
		return releaseStateFor(currentTarget, currentState);
	}

	public boolean releaseStateFor(Cookie target, Key context) {
		StateFactory factory = stateFactory;
		boolean result = factory.releaseStateHandle(target, context);
		// currentState is cleared when it is the released state, whatever the factory returns.
		if (context != null && currentState != null && context.getValue() == currentState.getValue())
			currentState = null;
		return result;
	}

	public final void releaseStateFromValues(Object key, Object state,
			Object value) {
		Cookie cookie = stateFactory.createCookie(state);
		Key uniform = stateFactory.createKey(value);
		releaseStateFor(cookie, uniform);
	}

	/**
	 * Flushes both batchers once per dispatch, the state values before the buffer transfers.
	 */
	@Override
	protected void onAfterDispatch() {
		super.onAfterDispatch();
		stateBuffer.flushIfPending();
		renderBuffer.flushIfPending();
	}

	/**
	 * The renderer's draw mode for one of the engine's primitive codes.
	 */
	public abstract int getPrimitiveMode(int mode);

	protected void unregisterBuffer(IntSlot buffer) {
		cache2.remove(buffer);
	}

	protected final void setBufferActive(IntSlot buffer, boolean active) {
		renderBuffer.transfer(buffer, active);
	}

	/**
	 * With immediate true, the current state is activated on the current target with the current
	 * surface. With false, the factory's secondary state is activated with its primary surface
	 * instead.
	 */
	public boolean applyPendingState(boolean immediate) {
		boolean result;
		if (immediate) {
			StateFactory factory = stateFactory;
			result = factory.activateState(currentTarget, currentState,
					currentState, currentSurface);
		} else {
			StateFactory factory = stateFactory;
			result = factory.activateState(currentTarget,
					factory.getSecondaryState(),
					stateFactory.getSecondaryState(),
					stateFactory.getPrimaryState());
		}
		// Stop and teardown deactivate the state only while it is active.
		stateActive = immediate && result;
		return result;
	}

	protected abstract int createLayoutKey(RasterImage renderer, int material,
			int opacity, int texture, int vertices, int colors, boolean vertex);

	@Override
	protected void initState(PropertyBag settings) {
		super.initState(settings);
		settings.setInt("colorFormat", 2);
		settings.setInt("vertexColorFormat", 2);
		settings.setInt("imageColorFormatPreferred", 2);
		settings.setBoolean("supportTextureTransform", true);
		// Drives surface creation in onStart and its release in onStop.
		settings.setBoolean("createContextOnStart", true);
		settings.setBoolean("supportAntialiasing", true);
		settings.setBoolean("supportTrueColor", true);
		settings.setBoolean("supportDithering", true);
		settings.setBoolean("supportMipmapping", true);
		settings.setBoolean("supportPerspectiveCorrection", false);
		settings.setBoolean("supportLocalCameraLighting", true);
		settings.setInt("maxLights", 8);
		settings.setInt("maxViewportWidth", 256);
		settings.setInt("maxViewportHeight", 256);
		settings.setInt("maxViewportDimension", 256);
		settings.setInt("maxSpriteCropDimension", 256);
		settings.setInt("maxTransformsPerVertex", 2);
		settings.setInt("numTextureUnits", 2);
		settings.setInt("stereo3DType", 1);
	}
}
