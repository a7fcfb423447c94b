package app.math;

/**
 * The math functions MathUtil passes its calls to. This default uses java.lang.Math, Float and
 * Double; AppEngine.createPlatformBridge may hand MathUtil another backend.
 */
public class MathBackend {

    public double acos(double x) {
        return Math.acos(x);
    }

    public double asin(double x) {
        return Math.asin(x);
    }

    public double atan(double x) {
        return Math.atan(x);
    }

    public double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public double pow(double base, double exp) {
        return Math.pow(base, exp);
    }

    /**
     * The float whose IEEE 754 bits are the given int.
     */
    public float intBitsToFloat(int bits) {
        return Float.intBitsToFloat(bits);
    }

    /**
     * The double whose IEEE 754 bits are the given long.
     */
    public double doubleFromBits(long bits) {
        return Double.longBitsToDouble(bits);
    }
}
