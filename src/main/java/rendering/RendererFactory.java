/*
 * Chooses and builds the SurfaceViewController for a renderable. When the view type asks for
 * stereo 3D, it prefers Real3DSupport, then FallbackSupport, and otherwise uses a plain
 * controller. It also seeds default options and offers a helper that uploads bitmap-backed images
 * as GL textures.
 */
package rendering;

import android.opengl.GLUtils;

import app.input.InputManager;

import app.layout.Renderable;

import app.property.PropertyBag;

import app.real3d.Real3DSupport;

import ads.item.RasterImage;

import buffers.GraphicsSystem;

import canvas.BitmapDrawable;

import input.AndroidInputHandler;

import host.ActivityHost;

import display.RenderSurface;

import fallback.FallbackSupport;

public abstract class RendererFactory {

    public static void applyDefaultOptions(PropertyBag options) {
        // stereo3DType is set to 4 only when one of the two stereo back ends is present.
        // createContextOnStart is always set to false.
        boolean supported = Real3DSupport.isSupported() || FallbackSupport.isSupported();

        if (supported)
            options.setInt("stereo3DType", 4);

        options.setBoolean("createContextOnStart", false);
    }

    public static SurfaceViewController createRenderer(GraphicsSystem provider, Renderable renderable, int viewType, RenderSurface surface) {
        // flag 4 asks for a stereo 3D renderer when one is available
        boolean needsHardware = (viewType & 4) != 0;

        SurfaceViewController ctrl = null;

        if (needsHardware) {
            if (Real3DSupport.isSupported())
                ctrl = Real3DSupport.createRenderer(provider, renderable, surface, viewType);
            else if (FallbackSupport.isSupported())
                ctrl = FallbackSupport.createRenderer(provider, renderable, surface, viewType);
        }

        // The plain controller is used when no stereo back end exists, when stereo was not
        // requested, or when the chosen back end returned null.
        if (ctrl == null)
            ctrl = new SurfaceViewController(provider, surface);

        return ctrl;
    }

    public static SurfaceViewController createRendererFromConfig(GraphicsSystem provider, Renderable renderable, InputManager inputManager, int viewType, ActivityHost host) {
        // The inputManager must really be an AndroidInputHandler, or this cast throws
        // ClassCastException.
        GlRenderSurfaceView surface = new GlRenderSurfaceView(host, provider, renderable, (AndroidInputHandler) inputManager);
        return createRenderer(provider, renderable, viewType, surface);
    }

    public static boolean bindTextureIfSupported(RasterImage image, boolean downsample, int smooth) {
        // Only BitmapDrawable images are uploaded, and only when downsampling is asked for or the
        // image has alpha. Every other case returns false.
        if (image instanceof BitmapDrawable && (downsample || image.hasAlpha()))
        {
            // Uploads to the texture target given by smooth, at mip level 0 with border 0, into
            // whatever texture is currently bound on the calling GL thread.
            GLUtils.texImage2D (smooth, 0, ((BitmapDrawable) image).getBitmap(), 0);
            return true;
        }
        return false;
    }
}
