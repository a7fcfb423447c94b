/*
 * Every cross-type conversion goes through a float in [-1, 1]. unit decodes an integer, and
 * clampToUnit, or floatToInt for ints, encodes it again. Positive values scale by the type's
 * maximum and negative ones by maximum + 1, so both ends map exactly: byte 127 gives 1.0 and byte
 * -128 gives -1.0. Fixed-point methods scale that float by one, and intToFloat and intScaleDown
 * read an int as fixed point instead.
 */
package app.pixel;

/**
 * The signed normalized converter: bytes, shorts and ints stand for values in [-1, 1], their
 * positive maximum for 1 and their minimum for -1 (as VecF3D.setFromBytes and setFromShorts
 * read them); floats and fixed-point values (one standing for 1.0) hold the value itself.
 */
public class ShortConverter implements ArrayConverter {

    private final int one;
    private final float inverseOne;

    public ShortConverter(int one) {
        this.one = one;
        inverseOne = 1f / one;
    }

    /**
     * The divisor depends on sign so the minimum reaches -1: 127 gives 1.0, -128 gives -1.0 and 64
     * gives about 0.504.
     */
    private static float unit(int v, int max) {
        return v > 0 ? (float) v / max : (float) v / (max + 1);
    }

    /**
     * Computed in double, since max + 1 does not fit in an int; Integer.MIN_VALUE gives -1.0.
     */
    private static float unit(int v) {
        return v > 0 ? (float) ((double) v / Integer.MAX_VALUE) : (float) (-(double) v / Integer.MIN_VALUE);
    }

    /**
     * Out-of-range input saturates, and inside the range the value is rounded: 0.5 with max 127
     * gives round(63.5) = 64, and -0.5 gives -64. A NaN fails every test and rounds to 0.
     */
    private static int clampToUnit(float f, int max) {
        if (f >= 1f) {
            return max;
        }
        if (f <= -1f) {
            return -max - 1;
        }
        return f > 0f ? Math.round(f * max) : Math.round(f * (max + 1));
    }

    @Override
    public final byte byteIdentity(byte b) {
        return b;
    }

    @Override
    public final short byteToShort(byte b) {
        return (short) clampToUnit(unit(b, Byte.MAX_VALUE), Short.MAX_VALUE);
    }

    @Override
    public final int byteToInt(byte b) {
        return floatToInt(unit(b, Byte.MAX_VALUE));
    }

    @Override
    public final int byteScale(byte b) {
        // With one 65536, byte 127 gives 1.0 and then 65536, and -64 gives -0.5 and then -32768.
        return floatToScaledInt(unit(b, Byte.MAX_VALUE));
    }

    @Override
    public final float byteToFloat(byte b) {
        return unit(b, Byte.MAX_VALUE);
    }

    @Override
    public final byte shortToByte(short s) {
        return (byte) clampToUnit(unit(s, Short.MAX_VALUE), Byte.MAX_VALUE);
    }

    @Override
    public final short shortIdentity(short s) {
        return s;
    }

    @Override
    public final int shortRescale(short s) {
        return floatToInt(unit(s, Short.MAX_VALUE));
    }

    @Override
    public final int shortToInt(short s) {
        return floatToScaledInt(unit(s, Short.MAX_VALUE));
    }

    @Override
    public final float shortToFloat(short s) {
        return unit(s, Short.MAX_VALUE);
    }

    @Override
    public final byte intToByte(int i) {
        return (byte) clampToUnit(unit(i), Byte.MAX_VALUE);
    }

    @Override
    public final short intToShort(int i) {
        return (short) clampToUnit(unit(i), Short.MAX_VALUE);
    }

    @Override
    public final int intIdentity(int i) {
        return i;
    }

    @Override
    public final int shiftIntRight(int i) {
        return floatToScaledInt(unit(i));
    }

    @Override
    public final float intToNegFloat(int i) {
        return unit(i);
    }

    @Override
    public final int intScaleDown(int i) {
        // The int is read as fixed point and then normalized: with one 65536, 32768 gives 0.5 and
        // then 1073741823.
        return floatToInt(intToFloat(i));
    }

    @Override
    public final int intPassThrough(int i) {
        return i;
    }

    @Override
    public final float intToFloat(int i) {
        return i * inverseOne;
    }

    @Override
    public final byte floatToByte(float f) {
        return (byte) clampToUnit(f, Byte.MAX_VALUE);
    }

    @Override
    public final short floatToShort(float f) {
        return (short) clampToUnit(f, Short.MAX_VALUE);
    }

    @Override
    public final int floatToInt(float f) {
        if (f >= 1f) {
            return Integer.MAX_VALUE;
        }
        if (f <= -1f) {
            return Integer.MIN_VALUE;
        }
        // The double keeps the product exact before the truncating cast: -0.5 times
        // Integer.MIN_VALUE gives 1073741824 negated.
        return (int) (f > 0f ? f * (double) Integer.MAX_VALUE : -f * (double) Integer.MIN_VALUE);
    }

    @Override
    public final int floatToScaledInt(float f) {
        // No clamp, unlike the other encoders: 2f with one 65536 gives 131072.
        return (int) (f * one);
    }

    @Override
    public final float floatIdentity(float f) {
        return f;
    }
}
