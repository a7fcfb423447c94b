package app.raster;

/**
 * Default values for the GL renderer.
 */
public final class ColorDefaults {

    private ColorDefaults() {
    }

    /**
     * A new 4x4 identity matrix, the one a draw without a model transform uploads.
     */
    public static float[] getDefault() {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1f;
        return m;
    }
}
