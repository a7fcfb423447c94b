/*
 * Mutable three-component float vector with in-place arithmetic, static helpers and a small stack
 * of reusable temporaries. Most instance methods overwrite this vector and return nothing, so
 * callers keep a target and reuse it instead of allocating. The temporary stack is shared by all
 * callers: getTemp pushes and popTemp or popTemps pop, and each temporary taken must be popped.
 */
package com.nornetor.jmes.math.vec;

import app.geometry.VectorBase;
import app.math.MathUtil;

public class VecF3D extends VectorBase {

    /**
     * Shared mutable instances: writing to one changes it for every user, and ORIGIN is the same
     * object as ZERO.
     */
    public static final VecF3D ZERO = new VecF3D(0f, 0f, 0f);
    public static final VecF3D ORIGIN = ZERO;
    public static final VecF3D UNIT_X = new VecF3D(1, 0, 0);
    public static final VecF3D UNIT_Y = new VecF3D(0, 1, 0);
    public static final VecF3D UNIT_Z = new VecF3D(0, 0, 1);
    public static final VecF3D NEG_UNIT_X = new VecF3D(-1f, 0f, 0f);
    public static final VecF3D NEG_UNIT_Y = new VecF3D(0f, -1f, 0f);
    public static final VecF3D NEG_UNIT_Z = new VecF3D(0f, 0f, -1f);
    public static final VecF3D ONE = new VecF3D(1f, 1f, 1f);
    private static final float[] scratchArray = new float[3];
    private static int poolIndex;
    /**
     * Holds up to 32 temporaries; a 33rd getTemp without a pop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final VecF3D[] pool;

    public float x, y, z;

    public VecF3D() { }

    public VecF3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public VecF3D(VecF3D source) {
        x = source.x;
        y = source.y;
        z = source.z;
    }

    static {
        poolIndex = 0;
        pool = new VecF3D[32];
    }

    /**
     * Must follow a getTemp; popping more than was taken makes poolIndex negative and the next
     * getTemp throws.
     */
    public static void popTemp() {
        poolIndex--;
    }

    public static void popTemps(int i) {
        poolIndex -= i;
    }

    /**
     * Writes offset, offset+1 and offset+2, so the array needs at least offset+3 elements.
     */
    public static void writeToArray(float[] _array, float X, float Y, float Z, int offset) {
        _array[offset + 0] = X;
        _array[offset + 1] = Y;
        _array[offset + 2] = Z;
    }

    public static VecF3D copyOf(VecF3D input) {
        if (input == null) {
            return null;
        }
        return new VecF3D(input);
    }

    public static float dot(float x1, float y1, float z1, float x2, float y2, float z2) {
        return ((x1 * x2) + (y1 * y2) + (z1 * z2));
    }

    /**
     * Returns exactly 1 when the squared length is within 1e-5 of 1, skipping the square root; a
     * squared length of 1.000005 gives 1.
     */
    public static float length(float x, float y, float z) {
        float f = (x * x) + (y * y) + (z * z);
        if (Math.abs(f - 1f) < .00001f) {
            return 1f;
        }
        return (float) Math.sqrt(f);
    }

    public static float lengthSquared(float x, float y, float z) {
        return (x * x) + (y * y) + (z * z);
    }

    /**
     * A slot is allocated only the first time it is reached and reused afterwards, so a temporary
     * holds old values and is overwritten by a later getTemp once popped.
     */
    public static VecF3D getTemp() {
        if (pool[poolIndex] == null) {
            pool[poolIndex] = new VecF3D();
        }
        return pool[poolIndex++];
    }

    /**
     * Takes no slot when source is null, so that case must not be popped.
     */
    public static VecF3D getTempCopy(VecF3D source) {
        if (source == null)
            return null;
        VecF3D result = getTemp();
        result.set(source);
        return result;
    }

    public static boolean isZero(float x, float y, float z) {
        return x == 0f && y == 0f && z == 0f;
    }

/****************************************************************************
 *  Object operations.
 ***************************************************************************/
    public final float normalizeAndGetLength() {
        float len = length();
        if (len != 0f && len != 1f) {
            scaleLocal(1f / len);
        }
        return len;
    }

    /**
     * angle is in radians, as Math.cos and Math.sin expect; a quarter turn moves (1, 0) to (0, 1).
     */
    public final void setRotatedZ(VecF3D input, float angle) {
        rotateZ(input, (float) Math.cos(angle), (float) Math.sin(angle));
    }

    /**
     * temp keeps input.x because input may be this vector, whose x is overwritten before y is
     * computed.
     */
    public final void rotateZ(VecF3D input, float cos, float sin) {
        float temp = input.x;
        x = (input.x * cos) - (input.y * sin);
        y = (input.y * cos) + (temp * sin);
        z = input.z;
    }

    public final void scaleLocal(float scale) {
        x *= scale;
        y *= scale;
        z *= scale;
    }

    public final void scaleByComponents(float x, float y, float z) {
        this.x *= x;
        this.y *= y;
        this.z *= z;
    }

    /**
     * Scales first, then adds: (1, 2, 3) with scale 2 and (1, 1, 1) becomes (3, 5, 7).
     */
    public final void multiplyAdd(float _scale, float _x, float _y, float _z) {
        x = x * _scale + _x;
        y = y * _scale + _y;
        z = z * _scale + _z;
    }

    /**
     * Reads three consecutive floats starting at offset and returns this for chaining.
     */
    public final VecF3D setFromArray(float[] input, int offset) {
        x = input[offset++]; y = input[offset++]; z = input[offset++];
        return this;
    }

    public final void setAll(float value) {
        x = y = z = value;
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * 1 sets y, 2 sets z, and any other value, negatives included, sets x.
     */
    public final void setComponent(int i, float value) {
        switch (i) {
            case 1:
                y = value;
                break;
            case 2:
                z = value;
                break;
            default:
                x = value;
        }
    }

    public final void set(VecF3D source) {
        x = source.x;
        y = source.y;
        z = source.z;
    }

    /**
     * Maps signed bytes into [-1, 1]: positives divide by 127 and the rest by 128, so 127 gives 1,
     * -128 gives -1 and 0 stays 0.
     */
    public final void setFromBytes(byte[] input, int startIndex) {
        int i=startIndex;
        float fx = input[i++];
        float fy = input[i++];
        float fz = input[i++];

        x = (fx > 0f) ? fx / 127f : fx / 128f;
        y = (fy > 0f) ? fy / 127f : fy / 128f;
        z = (fz > 0f) ? fz / 127f : fz / 128f;
    }

    /**
     * Same mapping for shorts: 32767 gives 1 and -32768 gives -1.
     */
    public final void setFromShorts(short[] input, int startIndex) {
        int i=startIndex;
        float fx = input[i++];
        float fy = input[i++];
        float fz = input[i++];

        x = (fx > 0f) ? fx / 32767f : fx / 32768f;
        y = (fy > 0f) ? fy / 32767f : fy / 32768f;
        z = (fz > 0f) ? fz / 32767f : fz / 32768f;
    }

    public final void setOnes() {
        x=1f;
        y=1f;
        z=1f;
    }

    /**
     * Leaves a zero vector alone; (3, 4, 0) with len 10 becomes (6, 8, 0), and a negative len also
     * flips the direction.
     */
    public final void setLength(float len) {
        float l = this.length();
        if (l != 0.0F && l != len) {
            this.scaleLocal(len / l);
        }
    }

    public final void setZero() {
        x = 0f;
        y = 0f;
        z = 0f;
    }

    /**
     * Redraws until the length is at least 1e-5, so a near-zero draw is never divided by, then
     * divides each component by that length.
     */
    public final void setRandomUnit() {
        float len = 0f;
        float x = 0f, y = 0f, z = 0f;

        while (len < 1e-5F) {
            x = MathUtil.nextSignedFloat();
            y = MathUtil.nextSignedFloat();
            z = MathUtil.nextSignedFloat();
            len = length(x, y, z);
        }
        this.x = x/len;
        this.y = y/len;
        this.z = z/len;
    }

    public final void subtractLocal(VecF3D input) {
        this.x -= input.x;
        this.y -= input.y;
        this.z -= input.z;
    }

    public final void setDifference(VecF3D a, VecF3D b) {
        x = a.x - b.x;
        y = a.y - b.y;
        z = a.z - b.z;
    }

    public final void absLocal() {
        x = Math.abs(x);
        y = Math.abs(y);
        z = Math.abs(z);
    }

    public final void addComponents(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
     }

    public final void add(VecF3D input) {
        x += input.x;
        y += input.y;
        z += input.z;
    }

    public final void addScaled(VecF3D input, float scale) {
        this.x += input.x*scale;
        this.y += input.y*scale;
        this.z += input.z*scale;
    }

    public final void setSum(VecF3D input1, VecF3D input2) {
        this.x = input1.x + input2.x;
        this.y = input1.y + input2.y;
        this.z = input1.z + input2.z;
    }

    public final float getComponent(int i) {
        switch (i) {
            case 1:
                return y;
            case 2:
                return z;
            default:
                return x;
        }
    }

    /**
     * Fills output[0] to output[2] and returns the same array.
     */
    public final float[] toArray(float[] output) {
        return copyToArray(output, 0);
    }

    public final float[] copyToArray(float[] output, int index) {
        output[index++] = this.x; output[index++] = this.y; output[index++] = this.z;
        return output;
    }

    /**
     * The inputs are plain floats, so the result may be written into the vector they were read
     * from.
     */
    public final void setCrossComponents(float ux, float uy, float uz, float vx, float vy, float vz) {
        this.x = (uy * vz) - (uz * vy);
        this.y = (uz * vx) - (ux * vz);
        this.z = (ux * vy) - (uy * vx);
    }

    /**
     * Neither input may be this vector, because x is written before the y and z lines read
     * input.x.
     */
    public final void setCross(VecF3D input1, VecF3D input2) {
        this.x = (input1.y * input2.z) - (input1.z * input2.y);
        this.y = (input1.z * input2.x) - (input1.x * input2.z);
        this.z = (input1.x * input2.y) - (input1.y * input2.x);
    }

    /**
     * Compares absolute values, so the sign of a component does not affect the choice.
     */
    public final int getMaxAbsIndex() {
        return MathUtil.maxIndex(Math.abs(x), Math.abs(y), Math.abs(z));
    }

    public final float dot(VecF3D input) {
        return ((x * input.x) + (y * input.y) + (z * input.z));
    }

    public final float length() {
        float f = (x * x) + (y * y) + (z * z);
        if (Math.abs(f - 1f) < .00001f)
            return 1f;
        return (float) Math.sqrt(f);
    }

    public final float lengthSquared() {
        return (x * x) + (y * y) + (z * z);
    }

    /**
     * Uses x and y only, with the same snap to 1 as length().
     */
    public final float length2D() {
        float f = (x * x) + (y * y);
        if (Math.abs(f - 1f) < .00001f)
            return 1f;
        return (float) Math.sqrt(f);
    }

    /**
     * Exact comparison: -0f counts as zero because -0f == 0f in Java, but 1e-30 does not.
     */
    public final boolean isZero() {
        return x == 0f && y == 0f && z == 0f;
    }

    /**
     * t of 0 gives start and 1 gives end; start (0, 0, 0), end (2, 4, 6) and t 0.5 give (1, 2, 3).
     * Each line reads only its own component, so this may be start or end.
     */
    public final void setLerp(VecF3D start, VecF3D end, float t) {
        this.x = start.x + t*(end.x - start.x);
        this.y = start.y + t*(end.y - start.y);
        this.z = start.z + t*(end.z - start.z);
    }

    public final void negate() {
        x = -x;
        y = -y;
        z = -z;
    }
}
