/*
 * Static helpers for four-float homogeneous coordinates, with constant arrays for points, whose
 * fourth value is 1, and directions, whose fourth value is 0.
 */
package com.nornetor.jmes.math.vec;

import app.geometry.VectorBase;

public abstract class VecF4Util extends VectorBase {

    public static final float[] ZERO4 = { 0f, 0f, 0f, 0f };
    public static final float[] ORIGIN_POINT = { 0f, 0f, 0f, 1f };
    public static final float[] UNIT_X_POINT = { 1f, 0f, 0f, 1f };
    public static final float[] UNIT_Y_POINT = { 0f, 1f, 0f, 1f };
    public static final float[] UNIT_Z_POINT = { 0f, 0f, 1f, 1f };
    public static final float[] NEG_UNIT_X_POINT = { -1f, 0f, 0f, 1f };
    public static final float[] NEG_UNIT_Y_POINT = { 0f, -1f, 0f, 1f };
    public static final float[] NEG_UNIT_Z_POINT = { 0f, 0f, -1f, 1f };
    public static final float[] UNIT_X_VECTOR = { 1f, 0f, 0f, 0f };
    public static final float[] UNIT_Y_VECTOR = { 0f, 1f, 0f, 0f };
    public static final float[] UNIT_Z_VECTOR = { 0f, 0f, 1f, 0f };
    public static final float[] NEG_UNIT_X_VECTOR = { -1f, 0f, 0f, 0f };
    public static final float[] NEG_UNIT_Y_VECTOR = { 0f, -1f, 0f, 0f };
    public static final float[] NEG_UNIT_Z_VECTOR = { 0f, 0f, -1f, 0f };
    public static final float[] ONE3 = { 1f, 1f, 1f };

    public static float[] create() {
        return new float[4];
    }

    /**
     * Divides x, y and z by w and sets w to 1, so {2, 4, 6, 2} becomes {1, 2, 3, 1}; a w of 0
     * gives infinities or NaN.
     */
    public static void homogenize(float[] point) {
        float f = 1f/point[3];
        point[0] *= f;
        point[1] *= f;
        point[2] *= f;
        point[3] = 1f;
    }

    /**
     * Scales only the first three entries, so w keeps its value.
     */
    public static void scale(float[] input, float scale) {
        input[0] *= scale;
        input[1] *= scale;
        input[2] *= scale;
    }

    /**
     * Copies exactly four floats, so both arrays need four elements past their offsets.
     */
    public static void copy(float[] output, int outputOffset, float[] source, int sourceOffset) {
        System.arraycopy(source, sourceOffset, output, outputOffset, 4);
    }

    public static void copy(float[] output, float[] source) {
        System.arraycopy(source, 0, output, 0, 4);
    }
}
