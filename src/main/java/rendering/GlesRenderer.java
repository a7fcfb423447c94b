package rendering;

import ads.config.AppEngine;

import app.input.InputManager;
import app.layout.Component;
import app.layout.Renderable;
import app.property.PropertyBag;
import app.render2.BaseGlRenderer;
import app.render2.GlWrapper;

import buffers.StateFactory;

import host.ActivityHost;

/**
 * The game's renderer on Android: OpenGL ES 2.0 through GLES20, on EGL contexts and surfaces
 * that the GL thread of a GlRenderSurfaceView creates through this renderer.
 */
public class GlesRenderer extends BaseGlRenderer {

	private static final int EGL_NONE = 0x3038;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	/** RGB 888 with a 16-bit depth buffer, rendering with OpenGL ES 2. */
	private static final int[] CONFIG = {
		0x3024 /* EGL_RED_SIZE */, 8,
		0x3023 /* EGL_GREEN_SIZE */, 8,
		0x3022 /* EGL_BLUE_SIZE */, 8,
		0x3025 /* EGL_DEPTH_SIZE */, 16,
		0x3040 /* EGL_RENDERABLE_TYPE */, EGL_OPENGL_ES2_BIT,
		EGL_NONE
	};

	/** Taken when no config matches CONFIG: any colour depth, still with depth and ES 2. */
	private static final int[] FALLBACK_CONFIG = {
		0x3025 /* EGL_DEPTH_SIZE */, 16,
		0x3040 /* EGL_RENDERABLE_TYPE */, EGL_OPENGL_ES2_BIT,
		EGL_NONE
	};

	/** An OpenGL ES 2 context. */
	private static final int[] CONTEXT = {
		0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
		EGL_NONE
	};

	public GlesRenderer(AppEngine engine) {
		super(engine, CONFIG, CONTEXT);
	}

	@Override
	protected void initState(PropertyBag state) {
		super.initState(state);
		RendererFactory.applyDefaultOptions(state);
	}

	@Override
	protected GlWrapper createGl() {
		return new Gles20Wrapper();
	}

	@Override
	protected StateFactory createFactory() {
		return new EglStateFactory(FALLBACK_CONFIG);
	}

	/** A GL view in the Activity, which the engine's host hands its frames to. */
	@Override
	protected Component createHandleFor(Renderable handle, InputManager manager, int flags) {
		return RendererFactory.createRendererFromConfig(this, handle, manager, flags,
				(ActivityHost) getContext());
	}
}
