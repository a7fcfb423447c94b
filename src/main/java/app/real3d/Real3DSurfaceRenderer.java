package app.real3d;

import android.view.SurfaceView;

import com.lge.real3d.Real3D;
import com.lge.real3d.Real3DInfo;

import buffers.GraphicsSystem;

import display.RenderSurface;

import rendering.SurfaceViewController;

/**
 * A renderer for a surface view that hands its output to the LG Real3D API
 * so that it is shown in 3D.
 *
 */
public class Real3DSurfaceRenderer extends SurfaceViewController {
  /**
   * Initialization data to set up this renderer.
   *
   * @param me the host whose view is a SurfaceView
   */
  protected Real3DSurfaceRenderer(GraphicsSystem g, RenderSurface me) {
    super(g, me);
    setState(4);
    // The host's view is cast to SurfaceView, so a host holding any other view type fails here
    // with a ClassCastException.
    real3D = new Real3D(((SurfaceView) me.getView()).getHolder());
    real3D.setReal3DInfo(new Real3DInfo(true, 1, 0));
  }

  private Real3D real3D;
}
