/*
 * Declares the EGL10 calls and handle constants for test builds. The no-display, no-context and
 * no-surface constants are objects from run.HostEgl, created once when the interface is first
 * used. The methods are the usual EGL10 entry points; each class that implements the interface
 * supplies them.
 */
package javax.microedition.khronos.egl;

/**
 * The host's EGL10 (test scope): android-all's interface builds its "no context" constant from
 * the device's native GL classes. Same members; the int constants are compiled into their users.
 */
public interface EGL10 extends EGL {

    /**
     * Null, so passing it means no native display object.
     */
    Object EGL_DEFAULT_DISPLAY = null;
    /**
     * Interface fields are static and final, so each of these is one shared object per class
     * loader, and a handle can be compared to it by reference.
     */
    EGLDisplay EGL_NO_DISPLAY = new run.HostEgl.Display();
    EGLContext EGL_NO_CONTEXT = new run.HostEgl.Context();
    EGLSurface EGL_NO_SURFACE = new run.HostEgl.Surface();

    /**
     * numConfig[0] gets the count of configs; configs may be filled up to size entries.
     */
    boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int size, int[] numConfig);
    boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap);
    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList);
    EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList);
    EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList);
    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList);
    boolean eglDestroyContext(EGLDisplay display, EGLContext context);
    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
    boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig);
    EGLContext eglGetCurrentContext();
    EGLDisplay eglGetCurrentDisplay();
    EGLSurface eglGetCurrentSurface(int readdraw);
    EGLDisplay eglGetDisplay(Object nativeDisplay);
    int eglGetError();
    boolean eglInitialize(EGLDisplay display, int[] majorMinor);
    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
    boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value);
    String eglQueryString(EGLDisplay display, int name);
    boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value);
    boolean eglReleaseThread();
    boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
    boolean eglTerminate(EGLDisplay display);
    boolean eglWaitGL();
    /**
     * The engine is an int and the bind target any object, as in the device interface.
     */
    boolean eglWaitNative(int engine, Object bindTarget);
}
