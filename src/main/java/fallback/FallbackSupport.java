package fallback;

import app.layout.Renderable;

import buffers.GraphicsSystem;

import display.RenderSurface;

import rendering.SurfaceViewController;

/**
 * The second stereo 3-D backend RendererFactory tries when LG's Real3D is absent. Android has no
 * other stereo display API, so it is never supported and builds no renderer; RendererFactory then
 * falls back to the plain SurfaceViewController.
 */
public final class FallbackSupport {

	private FallbackSupport() {
	}

	public static boolean isSupported() {
		return false;
	}

	/** Null: there is no stereo renderer to build. */
	public static SurfaceViewController createRenderer(GraphicsSystem system, Renderable listener,
			RenderSurface surface, int viewType) {
		return null;
	}
}
