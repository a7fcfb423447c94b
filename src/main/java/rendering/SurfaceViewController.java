/*
 * Drives per-frame dispatch from a GraphicsSystem onto a RenderSurface's view. The constructor
 * sorts the view into one of two paths. If it is a RenderSurface that draws itself, flag 128 is
 * set. If it is a plain SurfaceView, the GraphicsSystem must build state from its holder and
 * present each frame. prepare runs that deferred setup once the renderer's surface is ready, and
 * dispatches only while the host reports ready. Attaching pauses the host's own rendering, and
 * detaching resumes it.
 */
package rendering;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import buffers.GraphicsSystem;

import canvas.ViewDrawGroup;

import display.RenderSurface;

public class SurfaceViewController extends ViewDrawGroup {

    private final RenderSurface hostView;

    private boolean surfaceViewDetected;
    private boolean needsSurfaceSetup;

    public SurfaceViewController(GraphicsSystem graphicsSystem, RenderSurface render) {
        super(graphicsSystem, new View[]{render.getView()});

        set(32);
        // Copies the stereo3DType option that applyDefaultOptions may have set.
        setState(graphicsSystem.getState().getInt("stereo3DType"));

        View baseView = render.getView();
        // GlRenderSurfaceView returns itself from getView and always reports draw enabled, so it
        // takes the flag-128 branch and never the SurfaceView setup path.
        if (baseView instanceof RenderSurface && ((RenderSurface) baseView).isDrawEnabled())
            set(128);
        else if (baseView instanceof SurfaceView) {
            surfaceViewDetected = true;
            needsSurfaceSetup = true;
        }

        this.hostView = render;

        // This runs for any SurfaceView, including a GLSurfaceView that took the flag-128 branch.
        if (baseView instanceof SurfaceView)
            ((SurfaceView) baseView).getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    private void configureSurfaceView() {
        GraphicsSystem display = (GraphicsSystem) target;
        View baseView = hostView.getView();
        if (baseView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) baseView).getHolder();
            display.createState(holder);
        }
        // Pending state is applied even when the view is not a SurfaceView and no holder state was
        // created.
        display.applyPendingState(true);
    }

    @Override
    public void prepare() {
        GraphicsSystem renderer = (GraphicsSystem) target;

        // Setup is deferred until the renderer reports a ready surface, then cleared so it runs
        // once per size change.
        if (needsSurfaceSetup && renderer.isSurfaceReady()) {
            configureSurfaceView();
            needsSurfaceSetup = false;
        }

        if (hostView.isReady()) {
            renderer.dispatch(this, null, getListener2());
            // For the SurfaceView path, the frame is presented after every dispatch.
            if (surfaceViewDetected)
                renderer.presentFrame();
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // While attached, this controller drives frames, so the host's own rendering is paused
        // until onDetach resumes it.
        hostView.pauseRendering();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostView.resumeRendering();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // A size change on the SurfaceView path re-runs configureSurfaceView on the next prepare.
        // The width and height are not used here.
        if (surfaceViewDetected)
            needsSurfaceSetup = true;
    }
}
