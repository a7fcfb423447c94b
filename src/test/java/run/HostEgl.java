/*
 * Fakes EGL10 for host-side tests. Every query gets the same single display and config, each
 * create call returns a fresh inert context or surface, and every call reports success. The only
 * state kept is the context and draw surface that eglMakeCurrent last set, which the getCurrent
 * methods return.
 */
package run;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL as the host plays it: one display with one config; contexts and window surfaces are
 * plain objects, and every call succeeds. Nothing is drawn (GLES20 does nothing under
 * Robolectric either).
 */
public class HostEgl implements EGL10 {

    public static class Display extends EGLDisplay {
    }

    public static class Config extends EGLConfig {
    }

    public static class Context extends EGLContext {
        @Override
        public GL getGL() {
            // A context from here carries no GL object, so callers that ask it for one get null.
            return null;
        }
    }

    public static class Surface extends EGLSurface {
    }

    private final Display display = new Display();
    private final Config config = new Config();
    /**
     * Both start as the EGL "none" values, so before any eglMakeCurrent the getters report that
     * nothing is current.
     */
    private EGLContext current = EGL_NO_CONTEXT;
    private EGLSurface currentSurface = EGL_NO_SURFACE;

    /**
     * Reports at most one config. With configs null it is a count query and n is 1. With size 0, n
     * is 0 and nothing is written. With size 5, n is 1 and configs[0] is the shared config. The
     * count goes to numConfig[0] only when that array is given.
     */
    private int fill(EGLConfig[] configs, int size, int[] numConfig) {
        int n = configs == null ? 1 : Math.min(1, size);
        if (configs != null && n > 0) {
            configs[0] = config;
        }
        if (numConfig != null) {
            numConfig[0] = n;
        }
        return n;
    }

    /**
     * The requested attributes are ignored, so the one config matches any request.
     */
    @Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
        fill(configs, size, num);
        return true;
    }
    @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int size, int[] num) {
        fill(configs, size, num);
        return true;
    }
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
    @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return new Context(); }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return new Surface(); }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return new Surface(); }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return new Surface(); }
    @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        // Every attribute reads as 0; value must be non-null with at least one slot, or the array
        // access throws.
        value[0] = 0;
        return true;
    }
    @Override public EGLContext eglGetCurrentContext() { return current; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return display; }
    @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return currentSurface; }
    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
    /**
     * Always reports success, since no call here fails.
     */
    @Override public int eglGetError() { return 0x3000; /* EGL_SUCCESS */ }
    @Override public boolean eglInitialize(EGLDisplay d, int[] version) {
        if (version != null) {
            // Reports version 1.4; a given version array needs at least two slots.
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }
    @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
        // Stores the context and draw surface as given, without checks; the read surface is not
        // kept.
        current = c;
        currentSurface = draw;
        return true;
    }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
    @Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
    @Override public boolean eglTerminate(EGLDisplay d) { return true; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object target) { return true; }
}
