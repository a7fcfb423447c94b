/*
 * Adapts the base StateFactory's display, config, context and surface operations to EGL10 calls.
 * Each method unwraps its arguments with getValue and a cast, calls the EGL function of the
 * matching name, and wraps any native result with createCookie, createHandle, createToken or
 * createKey. As EGL requires, a caller first gets the display from createRootHandle and
 * initializes it with initHandles before querying configs. It then creates a context and a window
 * surface, makes them current with activateState and presents with swapBuffers; destroyHandle
 * terminates the display last.
 */
package rendering;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import buffers.Cookie;
import buffers.Handle;
import buffers.Key;
import buffers.StateFactory;
import buffers.Token;

/**
 * The GraphicsSystem's states over EGL10: the target (Cookie) is an EGLDisplay, a Handle an
 * EGLConfig, a Token an EGLContext and a Key an EGLSurface.
 */
public class EglStateFactory extends StateFactory {

	/**
	 * @param fallbackConfig the config attributes tried when the requested ones match nothing
	 */
	public EglStateFactory(int[] fallbackConfig) {
		super(EGLContext.getEGL(), fallbackConfig);
	}

	/**
	 * Casts the base's value to EGL10; the constructor hands the base EGLContext.getEGL().
	 */
	private EGL10 egl() {
		return (EGL10) getValue();
	}

	private static EGLDisplay display(Cookie state) {
		return (EGLDisplay) state.getValue();
	}

	@Override
	protected Token createPrimaryState() {
		// A Token of EGL_NO_CONTEXT, the value EGL uses for no context; passed as the shared
		// argument of createSurfaceState, it makes the new context share nothing.
		return createToken(EGL10.EGL_NO_CONTEXT);
	}

	@Override
	protected Key createSecondaryState() {
		return createKey(EGL10.EGL_NO_SURFACE);
	}

	@Override
	public Cookie createRootHandle() {
		return createCookie(egl().eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
	}

	@Override
	public boolean initHandles(Cookie state, int[] version) {
		return egl().eglInitialize(display(state), version);
	}

	/** Without an array only the number of configs is written to result[0]. */
	@Override
	public boolean collectHandles(Cookie state, Handle[] handleArray, int count, int[] result) {
		// With a null array EGL writes only the total number of configs; a first call with null
		// may learn 12, then a second call with 12 slots fetches them.
		EGLConfig[] configs = handleArray == null ? null : new EGLConfig[count];
		boolean ok = egl().eglGetConfigs(display(state), configs, count, result);
		if (ok && configs != null) {
			// EGL may return fewer configs than asked for, so only result[0] slots are wrapped;
			// with count 8 and 3 found, handles[3] to handles[7] keep their old entries.
			wrap(configs, handleArray, Math.min(count, result[0]));
		}
		return ok;
	}

	/** Chooses the configs that match the attribute list; result[0] gets their number. */
	@Override
	public boolean fillHandles(Cookie state, int[] attributes, Handle[] handles, int count,
			int[] result) {
		EGLConfig[] configs = new EGLConfig[count];
		boolean ok = egl().eglChooseConfig(display(state), attributes, configs, count, result);
		if (ok) {
			wrap(configs, handles, Math.min(count, result[0]));
		}
		return ok;
	}

	private void wrap(EGLConfig[] configs, Handle[] handles, int n) {
		for (int i = 0; i < n; i++) {
			handles[i] = createHandle(configs[i]);
		}
	}

	@Override
	public Token createSurfaceState(Cookie state, Handle config, Token shared, int[] attributes) {
		return createToken(egl().eglCreateContext(display(state), (EGLConfig) config.getValue(),
				(EGLContext) shared.getValue(), attributes));
	}

	@Override
	public Key createStateFor(Cookie state, Handle config, Object nativeWindow, int[] attributes) {
		return createKey(egl().eglCreateWindowSurface(display(state), (EGLConfig) config.getValue(),
				nativeWindow, attributes));
	}

	@Override
	public void releaseSurfaceState(Cookie state, Token context) {
		egl().eglDestroyContext(display(state), (EGLContext) context.getValue());
	}

	@Override
	public boolean releaseStateHandle(Cookie state, Key surface) {
		return egl().eglDestroySurface(display(state), (EGLSurface) surface.getValue());
	}

	@Override
	public boolean activateState(Cookie state, Key draw, Key read, Token context) {
		// Binds the context and surfaces to the calling thread only; later GL calls on that thread
		// draw into the draw surface.
		return egl().eglMakeCurrent(display(state), (EGLSurface) draw.getValue(),
				(EGLSurface) read.getValue(), (EGLContext) context.getValue());
	}

	/** Shows the frame drawn into the surface. */
	@Override
	public boolean swapBuffers(Cookie state, Key surface) {
		return egl().eglSwapBuffers(display(state), (EGLSurface) surface.getValue());
	}

	@Override
	public void destroyHandle(Cookie state) {
		// Releases the display's EGL resources; contexts and surfaces made on it can no longer be
		// used.
		egl().eglTerminate(display(state));
	}
}
