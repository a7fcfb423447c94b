/*
 * Static helpers for two-component vectors held in float arrays, plus shared arrays for common
 * directions.
 */
package com.nornetor.jmes.math.vec;

import app.geometry.VectorBase;

public abstract class VecF2Util extends VectorBase {

/****************************************************************************
 *  Constants
 ***************************************************************************/
    public static final float[] ZERO2 = { 0f, 0f };
    public static final float[] UNIT_X2 = { 1f, 0f };
    public static final float[] UNIT_Y2 = { 0f, 1f };
    public static final float[] NEG_UNIT_X2 = { -1f, 0f };
    public static final float[] NEG_UNIT_Y2 = { 0f, -1f };
    public static final float[] ONE2 = { 1f, 1f };

/****************************************************************************
 *  Implementation
 ***************************************************************************/
    public static float length(float x, float z) {
        float f = x*x + z*z;
        if (f == 1f)
            return 1f;
        return (float) Math.sqrt(f);
    }

    public static float length(float[] output) {
        float f = output[0]*output[0] + output[1]*output[1];
        if (f == 1f)
            return 1f;
        return (float) Math.sqrt(f);
    }

    /**
     * Returns 0 rather than infinity for a zero vector.
     */
    public static float inverseLength(float x, float z) {
        float len = length(x, z);
        if (len == 0f)
            return 0f;
        return 1f / len;
    }

    /**
     * Returns the length before scaling and leaves zero or exactly unit vectors untouched; {3, 4}
     * becomes {0.6, 0.8} and returns 5.
     */
    public static float normalize(float[] output) {
        float len = length(output);
        if (len != 0f && len != 1f) {
            scale(output, 1f / len);
        }
        return len;
    }

    public static void scale(float[] input, float scale) {
        input[0] *= scale;
        input[1] *= scale;
    }
}
