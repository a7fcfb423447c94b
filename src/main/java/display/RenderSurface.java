package display;

import android.view.View;

import app.layout.Renderable;

import canvas.ViewDrawGroup;

/**
 * A view the engine draws into: the Canvas {@code DrawableSurfaceView} or the GL
 * {@code GlRenderSurfaceView}. The group that shows it hands itself over with setDrawSurface and
 * asks for a frame with drawFrame.
 */
public interface RenderSurface {

	/** True from the surface's creation until its destruction. */
	boolean isReady();

	/** The engine the view draws and reports its size to. */
	Renderable getListener();

	View getView();

	void setDrawSurface(ViewDrawGroup group);

	/** True when the view draws its frames itself (on its own thread), not through drawFrame. */
	boolean isDrawEnabled();

	/** Draws one frame now, for views that do not draw themselves. */
	void drawFrame();

	void pauseRendering();

	void resumeRendering();
}
