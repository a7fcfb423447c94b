/*
 * Converts single sample values between float, byte, short and int forms for ArrayConverter
 * callers. Some conversions are fixed to 8-bit or 16-bit ranges or to plain bit shifts. The scaled
 * ones use the depth given to the constructor.
 */
package app.pixel;

/* Converts values to and from the target bit depth */

public class DepthConverter implements ArrayConverter {

    private final float maxValue;
    private final float inverseMax;
    final private int shift, depth, shiftRight;


    /**
     * shiftRight is 32 minus log2 of the depth, which is 24 for a depth of 256, so shiftIntRight
     * keeps only the top bits of an int. inverseMax lets intToFloat multiply instead of divide.
     */
    public DepthConverter(int MAX_VALUE) {
        maxValue = this.depth = MAX_VALUE;
        shift = MathUtil.log2(MAX_VALUE);
        shiftRight = 32 - shift;
        inverseMax = 1 / (float) MAX_VALUE;
    }

    /**
     * Maps 0..1 onto 0..255 before narrowing, so 1.0 becomes 255, which is stored as the byte -1.
     */
    @Override
    public final byte floatToByte(float v) {
        return (byte) (v * 255);
    }

    @Override
    public final short floatToShort(float v) {
        return (short) (65535 * v);
    }

    @Override
    public final int floatToInt(float v) {
        return (int) (-1 * v);
    }


    @Override
    public final int floatToScaledInt(float v) {
        return (int) (maxValue * v);
    }

    @Override
    public final float byteToFloat(byte v) {
        return v / 255f;
    }

    @Override
    public float shortToFloat(short v) {
        return v / 65535f;
    }

    /**
     * A depth of 65536 returns the short unchanged; any other depth scales the value by
     * depth/65535.
     */
    @Override
    public final int shortToInt(short v) {
        if (depth == 65536)
            return v;
        return v * depth / 65535;
    }
    @Override
    public final int shortRescale(short v) {
        return v * 65535 / 65535;
    }

    @Override
    public final byte intToByte(int i1) {
        return (byte) (i1 >> 24);
    }

    @Override
    public final float intToNegFloat(int i1) {
        return i1 / -1f;
    }

    /**
     * With a depth of 256, an input of 128 gives 0.5.
     */
    @Override
    public final float intToFloat(int i1) {
        return i1 * inverseMax;
    }

    @Override
    public final short intToShort(int i1) {
        return (short) (i1 >> 16);
    }

    @Override
    public final byte shortToByte(short s1) {
        return (byte) (s1 >> 8);
    }

    @Override
    public final int byteToInt(byte b1) {
        return (int) (-1L * b1 / 255L);
    }

    @Override
    public final int intScaleDown(int i1) {
        return (int) (-1L * i1 / depth);
    }

    @Override
    public final int shiftIntRight(int i1) {
        return i1 >>> shiftRight;
    }

    @Override
    public final short byteToShort(byte b) {
        return (short) (b * 65535 / 255);
    }

    @Override
    public final byte byteIdentity(byte b) {
        return b;
    }

    @Override
    public final short shortIdentity(short b1) {
        return b1;
    }

    /**
     * With a depth of 1024, an input of 51 gives 204 after integer division.
     */
    @Override
    public final int byteScale(byte b) {
        return b * depth / 255;
    }

    @Override
    public final int intIdentity(int i) {
        return i;
    }

    @Override
    public final int intPassThrough(int i) {
        return i;
    }

    @Override
    public final float floatIdentity(float f) {
        return f;
    }
}
