/*
 * Most conversions here are plain Java casts or returns, with the usual narrowing: (byte) takes
 * the low 8 bits and a float cast to an integer truncates toward zero. The methods that touch
 * fixed point multiply or divide by one, or multiply by the stored inverse, so byteScale,
 * shortToInt, shiftIntRight and floatToScaledInt enter fixed point and intScaleDown and intToFloat
 * leave it.
 */
package app.pixel;

/**
 * The unnormalized converter: a value keeps its number, so byte 5 becomes short 5, int 5 and
 * float 5. Fixed-point values hold the number times one (65536 for 16.16); narrowing casts drop
 * the high bits and float to integer truncates.
 */
public class IntConverter implements ArrayConverter {

    private final int one;
    /**
     * Precomputed so intToFloat can multiply rather than divide; with one 65536 it is 1/65536.
     */
    private final float inverseOne;

    /**
     * A one of 0 makes intScaleDown throw ArithmeticException.
     */
    public IntConverter(int one) {
        this.one = one;
        inverseOne = 1f / one;
    }

    @Override
    public final byte byteIdentity(byte b) {
        return b;
    }

    @Override
    public final short byteToShort(byte b) {
        return b;
    }

    @Override
    public final int byteToInt(byte b) {
        return b;
    }

    @Override
    public final int byteScale(byte b) {
        return b * one;
    }

    @Override
    public final float byteToFloat(byte b) {
        return b;
    }

    @Override
    public final byte shortToByte(short s) {
        return (byte) s;
    }

    @Override
    public final short shortIdentity(short s) {
        return s;
    }

    @Override
    public final int shortRescale(short s) {
        return s;
    }

    @Override
    public final int shortToInt(short s) {
        return s * one;
    }

    @Override
    public final float shortToFloat(short s) {
        return s;
    }

    @Override
    public final byte intToByte(int i) {
        return (byte) i;
    }

    @Override
    public final short intToShort(int i) {
        return (short) i;
    }

    @Override
    public final int intIdentity(int i) {
        return i;
    }

    @Override
    public final int shiftIntRight(int i) {
        // The product wraps on int overflow: with one 65536, any i above 32767 or below -32768
        // leaves the int range.
        return i * one;
    }

    @Override
    public final float intToNegFloat(int i) {
        return i;
    }

    @Override
    public final int intScaleDown(int i) {
        // Integer division truncates toward zero, so -98304 with one 65536 gives -1, not -2.
        return i / one;
    }

    @Override
    public final int intPassThrough(int i) {
        return i;
    }

    @Override
    public final float intToFloat(int i) {
        // With one 65536, 98304 times 1/65536 gives 1.5.
        return i * inverseOne;
    }

    @Override
    public final byte floatToByte(float f) {
        // The float is cast to int first and then to byte, so 300f gives 300 and then 44.
        return (byte) f;
    }

    @Override
    public final short floatToShort(float f) {
        return (short) f;
    }

    @Override
    public final int floatToInt(float f) {
        return (int) f;
    }

    @Override
    public final int floatToScaledInt(float f) {
        // With one 65536, 1.5f gives 98304; the product is truncated, not rounded.
        return (int) (f * one);
    }

    @Override
    public final float floatIdentity(float f) {
        return f;
    }
}
