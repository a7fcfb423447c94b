package app.real3d;

import buffers.GraphicsSystem;

import display.RenderSurface;

import rendering.SurfaceViewController;

import app.layout.Renderable;

import app.util.ClassChecker;

/**
 * Detects and represents whether a phone platform supports 3D.
 *
 */
public abstract class Real3DSupport {
  /**
   * Returns whether the current platform supports 3D display.
   */
  public static boolean isSupported() {
    return ClassChecker.isClassPresent("com.lge.real3d.Real3D");
  }

  /**
   * Only g and me reach the renderer; host and renderOptions have no effect on what is built.
   */
  public static SurfaceViewController createRenderer(GraphicsSystem g, Renderable host, RenderSurface me, int renderOptions) {
    return new Real3DSurfaceRenderer(g, me);
  }
}
