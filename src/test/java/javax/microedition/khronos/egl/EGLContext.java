package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * The host's EGL (test scope): android-all's EGLContext would load the device's native EGL, which
 * the JVM has not. Placed before android-all on the test class path, it hands out run.HostEgl.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new run.HostEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
