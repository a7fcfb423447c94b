/*
 * Static numeric helpers for interpolation, easing, wrapping, clamping, quantizing, angle and
 * direction math, and weighted random picks. A single seeded Random drives every random helper,
 * and setSeed rebuilds it so a given seed replays the same sequence. Inverse trig, pow and bit
 * conversions go through a MathBackend, which the static initializer installs and setBackend can
 * replace. A Sampler is created lazily on first request unless one has been set.
 */
package app.math;

import ads.util.ArrayOps;
import app.raster.DefaultSampling;
import app.raster.Sampler;
import holder.InstanceHolder;
import holder.TransformState;
import math.Quaternion;
import numeric.Tolerance;
import strutil.TextUtils;

import java.util.Random;

public abstract class MathUtil {
	public static final float[] ZERO_VEC3;
	/**
	 * Stored in x, y, z, w order with w = 1. setIdentityQuat copies these four values.
	 */
	public static final float[] IDENTITY_QUAT = { 0, 0, 0, 1 };
	private static int seed;
	private static MathBackend mathBackend;
	private static Random random;
	/**
	 * Index 0 is row-major and index 1 is column-major, and orderIndexOf returns these positions.
	 */
	private static final String[] orderNames;
	public static final TransformState defaultCache;
	private static Sampler sampler;
	/**
	 * The tolerance matrix layouts compare against: 1e-5, the same margin length() and
	 * quantizeIndex use.
	 */
	public static final Tolerance DEFAULT_TOLERANCE = new Tolerance(1.0E-5f);

    static {
        seed = 0;
        ZERO_VEC3 = new float[3];
        // The clock-derived seed makes each run's sequence differ until setSeed is called
        // explicitly.
        setSeed((int) System.currentTimeMillis());
        resetRandom();
        orderNames = new String[] { "ORDER_ROW_MAJOR", "ORDER_COLUMN_MAJOR" };
        defaultCache = InstanceHolder.getInstance();
        // The backend is installed last. Backend-backed helpers need it, and this is the only
        // place it is set unless setBackend is called.
        MathUtil.setBackend(new MathBackend());
    }

    /**
     * Draws r in [0, totalWeight) and returns the first index whose running sum reaches r. For
     * weights {1, 3} with total 4 and r = 2.5, the sum 1 is too small and 4 reaches it, so the
     * result is 1. If the weights never reach r, the last index is returned.
     */
    public static int pickWeightedIndex(final float[] weights, final float totalWeight) {
        final int len = weights.length;
        float rand = MathUtil.nextUnitFloat() * totalWeight;
        float currentProb = 0.0f;
        for (int i = 0; i < len; ++i) {
            currentProb += weights[i];
            if (rand <= currentProb) {
                return i;
            }
        }
        return len - 1;
    }

    public static int signIndex(final float n) {
        // Non-negative values, including -0.0, map to 0. NaN maps to 1.
        return (n >= 0.0f) ? 0 : 1;
    }

    /**
     * Applies at most one 2π correction, so the result lies in [-π, π] only when the raw
     * difference is within (-3π, 3π). For start 3 and end -3, the delta -6 becomes about 0.283.
     */
    public static float wrapAngleDelta(float start, final float end) {
        float delta = end - start;
        if (delta > 3.1415927f) {
            delta -= 6.2831855f;
        }
        else if (delta < -3.1415927f) {
            delta += 6.2831855f;
        }
        return delta;
    }

    /**
     * Negative values count as missing, and zero counts as valid. If both are negative, v2 is
     * returned.
     */
    public static float minPositive(final float v1, final float v2) {
        if (v1 < 0.0f) {
            return v2;
        }
        if (v2 < 0.0f) {
            return v1;
        }
        return (v1 < v2) ? v1 : v2;
    }

    private static float identity(final float x) {
        return x;
    }

    public static int quantizeIndex(final float value, final float min, final float max, final int steps, final boolean clamp) {
        if (value < min) {
            if (clamp) {
                return 0;
            }
            return -1;
        }
        else {
            if (value > max) {
                if (clamp) {
                    return steps - 1;
                }
                return -1;
            }
            else {
                // The step width is (max-min)/(steps-1), and adding 1e-5 pulls values just below a
                // boundary onto it. With range 0 to 1 and 5 steps the width is 0.25, so 0.74999
                // gives 3 and max gives steps-1.
                final int gv = (int)((value + 1.0E-5f - min) / ((max - min) / (steps - 1)));
                return gv;
            }
        }
    }

    /**
     * Together with dirStepZ, orders 0 to 3 give (x, z) steps (1,0), (0,1), (-1,0) and (0,-1). Any
     * other order gives (1,0).
     */
    public static int dirStepX(final int order) {
        switch (order) {
            default: {
                return 1;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return -1;
            }
            case 3: {
                return 0;
            }
        }
    }

    public static int dirStepZ(final int order) {
        switch (order) {
            case 1: {
                return 1;
            }
            default: {
                return 0;
            }
            case 3: {
                return -1;
            }
        }
    }

    public static float getBackendValue(final int id) {
        return mathBackend.intBitsToFloat(id);
    }

    /**
     * size selects the blend kind and type is the number of components copied or blended. t of 1
     * copies dest. t of 0, or kind 5, copies src. Kinds 2 and 4 always slerp four values.
     * Otherwise each component is blended linearly: with t = 0.25, src 0 and dest 8 give 2.
     */
    public static void blendArrays(final int size, final int type, float t, final float[] src, int srcPos, final float[] dest, int destPos, final float[] out, int outPos) {
        if (size == 3 || size == 4) {
            t = identity(t);
        }
        if (t == 1.0f) {
            System.arraycopy(dest, destPos, out, outPos, type);
            return;
        }
        if (t == 0.0f || size == 5) {
            System.arraycopy(src, srcPos, out, outPos, type);
            return;
        }
        final float rt = 1.0f - t;
        // kinds 2 and 4 hold quaternions and are blended spherically
        if (size == 2 || size == 4) {
            Quaternion.slerp(out, outPos, src[srcPos + 0], src[srcPos + 1], src[srcPos + 2], src[srcPos + 3], dest[destPos + 0], dest[destPos + 1], dest[destPos + 2], dest[destPos + 3], t);
            return;
        }
        for (int x = 0; x < type; ++x) {
            final float n1 = src[srcPos++];
            final float n2 = dest[destPos++];
            out[outPos++] = n1 * rt + n2 * t;
        }
    }

    /**
     * t = 0 gives start, t = 0.5 gives the midpoint, and t = 1 gives end, moving slowly at both
     * ends.
     */
    public static float easeInOutCos(final float start, final float end, final float t) {
        final float delta = end - start;
        return start + -(delta / 2.0f) * ((float)Math.cos(t * 3.1415927f) - 1.0f);
    }

    public static float easeOutSin(final float start, final float end, final float t) {
        // At t = 0 this returns end, and at t = 1 it returns start.
        return start + (float)Math.sin((1.0f - t) * 1.5707964f) * (end - start);
    }

    public static float easeInSin(final float start, final float end, final float t) {
        // Goes from start at t = 0 to end at t = 1, moving fastest at the beginning.
        return start + (float)Math.sin(t * 1.5707964f) * (end - start);
    }

    public static float lerp(final float a, final float b, final float t) {
        return a + (b - a) * t;
    }

    public static int lerpInt(final int a, final int b, final float t) {
        // The cast truncates toward zero, so lerpInt(0, 3, 0.5) gives 1.
        return (int)(a + (b - a) * t);
    }

    /**
     * Moves linearly from start to inputValue while t runs to inputRange, then on to end. For
     * start 0, end 10, inputValue 8 and inputRange 0.5, t = 0.25 gives 4 and t = 0.75 gives 9.
     */
    public static float piecewiseLerp(final float start, final float end, final float inputValue, final float inputRange, final float t) {
        float scaledT = 0.0f;
        if (t != 0.0f) {
            final float ratio = (inputValue - start) / (end - start);
            if (t <= inputRange) {
                scaledT = t / inputRange * ratio;
            }
            else {
                scaledT = lerp(ratio, 1.0f, (t - inputRange) / (1.0f - inputRange));
            }
        }
        return start + scaledT * (end - start);
    }

    public static boolean hasZeroAngle(final float[] data) {
        return data[0] == 0.0f;
    }

    public static double doubleFromBits(final long value) {
        return mathBackend.doubleFromBits(value);
    }

    public static double backendPow(final double base, final double exp) {
        return mathBackend.pow(base, exp);
    }

    public static void resetRandom() {
        MathUtil.random = new Random(MathUtil.seed);
    }

    public static float roundHalfAway(float value) {
        // Halves round away from zero: 2.5 becomes 3 and -2.5 becomes -3.
        return (float)((value < 0.0) ? Math.ceil(value - 0.5f) : Math.floor(value + 0.5f));
    }

    public static int roundUpMultiple(final int value, final int align) {
        // 13 with align 4 gives 16, and exact multiples are returned unchanged.
        return (value + align - 1) / align * align;
    }

    public static void setBackend(final MathBackend backend) {
        MathUtil.mathBackend = backend;
    }

    public static void setSampler(final Sampler sampler) {
        MathUtil.sampler = sampler;
    }

    public static void setIdentityQuat(final float[] quat) {
        System.arraycopy(MathUtil.IDENTITY_QUAT, 0, quat, 0, 4);
    }

    public static void setSeed(final int v) {
        // Replacing the Random restarts the sequence, so equal seeds yield identical draws.
        MathUtil.seed = v;
        resetRandom();
    }

    public static double asin(final double x) {
        return mathBackend.asin(x);
    }

    /**
     * Maps the value into [min, max). With min 0 and max 10, -3 becomes 7, 23 becomes 3 and -10
     * becomes 0. An empty range returns min.
     */
    public static float wrapValue(float value, final float min, final float max) {
        final float range = max - min;
        if (range == 0.0f) {
            return min;
        }
        if (value < min) {
            final float m = (min - value) % range;
            value = ((m != 0.0f) ? min + range - m : min);
        }
        else if (value >= max) {
            value = min + (value - max) % range;
        }
        return value;
    }

    public static double acos(final double x) {
        return mathBackend.acos(x);
    }

    /**
     * The integer version of wrapValue. With min 0 and max 4, -1 becomes 3 and 5 becomes 1.
     */
    public static int wrapInt(int value, final int min, final int max) {
        final int range = max - min;
        if (value < min) {
            final int m = (min - value) % range;
            value = ((m != 0) ? min + range - m : min);
        }
        else if (value >= max) {
            value = min + (value - max) % range;
        }
        return value;
    }

    public static double atan(final double x) {
        return mathBackend.atan(x);
    }

    public static double atan2(final double y, final double x) {
        return mathBackend.atan2(y, x);
    }

    public static float decayFactor(final float maxValue, final float x, final float exponent) {
        // The base is clamped at zero, so x at or beyond maxValue yields 0 for a positive power.
        // For maxValue 10, x 5 and exponent 1, the result is 0.5² = 0.25.
        return (float)backendPow(Math.max(0.0f, 1.0f - x / maxValue), exponent + 1.0f);
    }

    public static float clampFloat(float value, float min, float max) {
        if (value < min) {
            value = min;
        }
        else if (value > max) {
            value = max;
        }
        return value;
    }

    public static int clampInt(int value, int min, int max) {
        if (value < min) {
            value = min;
        }
        else if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Returns the angle of (x, y) in [0, 2π). Axes are handled directly, and (0, 0) returns 3π/2.
     * Quadrants II and III add π and quadrant IV adds 2π, so (-1, 1) gives -π/4 + π = 3π/4.
     */
    public static float angleOf(final float x, final float y) {
        if (x == 0.0f) {
            return (y > 0.0f) ? 1.5707964f : 4.712389f;
        }
        if (y == 0.0f) {
            return (x > 0.0f) ? 0.0f : 3.1415927f;
        }
        float t = (float)atan(y / x);
        if ((x < 0.0f && y > 0.0f) || (x < 0.0f && y < 0.0f)) {
            t += 3.1415927f;
        }
        else if (x > 0.0f && y < 0.0f) {
            t += 6.2831855f;
        }
        return t;
    }

    public static float absFloat(final float value) {
        return Math.abs(value);
    }

    public static float signedFloat(final float v, final int index) {
        // The inverse of signIndex: signedFloat(|n|, signIndex(n)) returns n.
        return (index == 0) ? v : (-v);
    }

    public static float tanHalfScaled(final float angle, final float multiplier) {
        // For angle π/2 and multiplier 1 this returns π/2 again. The multiplier scales the tangent
        // of the half angle.
        return 2.0f * (float)atan(multiplier * Math.tan(angle * 0.5f));
    }

    public static float tanHalfDivided(final float angle, final float divisor) {
        return 2.0f * (float)atan(Math.tan(angle * 0.5f) / divisor);
    }

    public static int factorial(final int n) {
        // n of zero or less gives 1. Results fit an int only up to n = 12, and larger products
        // wrap.
        int f = 1;
        for (int x = 1; x <= n; ++x) {
            f *= x;
        }
        return f;
    }

    /**
     * Ties go to the later index: a = b = 5 with c = 1 returns 1, and a > b with a = c returns 2.
     */
    public static final int maxIndex(final float a, final float b, final float c) {
        if (a > b) {
            if (a > c) {
                return 0;
            }
            return 2;
        }
        else if (b > c) {
            return 1;
        }
        else {
            return 2;
        }
    }

    public static float sumAbs(final float a, final float b, final float c) {
        return Math.abs(a) + Math.abs(b) + Math.abs(c);
    }

    public static final float maxAbs(final float x, final float y, final float z) {
        final float xa = Math.abs(x);
        final float ya = Math.abs(y);
        final float za = Math.abs(z);
        if (xa > ya) {
            if (xa > za) {
                return xa;
            }
            return za;
        }
        else if (ya > za) {
            return ya;
        }
        else {
            return za;
        }
    }

    public static Sampler getSampler() {
        // The first call without an assigned sampler creates a DefaultSampling and keeps it.
        if (MathUtil.sampler == null) {
            MathUtil.sampler = new DefaultSampling();
        }
        return MathUtil.sampler;
    }

    public static int binomial(final int n, final int k) {
        if (n == k) {
            return 1;
        }
        // Limited by the int range of factorial. For n 5 and k 2, 120 / (2 · 6) = 10.
        return factorial(n) / (factorial(k) * factorial(n - k));
    }

    public static int digitCount(int value, int base) {
        int d = 0;
        // The do-while counts at least one digit, so 0 gives 1. For 255 in base 16, the value goes
        // 15 then 0, giving 2.
        do {
            value /= base;
            ++d;
        } while (value > 0);
        return d;
    }

    /**
     * This and componentCount agree except for type 2, which gives 4 here and 1 there. Unknown
     * types give 0 in both.
     */
    public static int angleStrideForMode(final int type) {
        if (type == 0) {
            return 4;
        }
        if (type == 1) {
            return 3;
        }
        if (type == 2) {
            return 4;
        }
        if (type == 3) {
            return 1;
        }
        return 0;
    }

    public static int componentCount(final int type) {
        if (type == 0) {
            return 4;
        }
        if (type == 1) {
            return 3;
        }
        if (type == 2 || type == 3) {
            return 1;
        }
        return 0;
    }

    public static int orderIndexOf(final String val) {
        return TextUtils.indexOfInArray(MathUtil.orderNames, val);
    }

    public static float randomJitter(final float value, final float variance) {
        // Scales the value by 1 + variance·u, with u in [-1, 1). So 10 with variance 0.2 lands in
        // [8, 12).
        return value + variance * value * (nextUnitFloat() * 2.0f - 1.0f);
    }

    public static float nextUnitFloat() {
        return MathUtil.random.nextFloat();
    }

    public static float nextSignedFloat() {
        return MathUtil.random.nextFloat() * 2.0f - 1.0f;
    }

    public static int nextInt(final int limit) {
        // Draws from [0, limit). java.util.Random throws for a limit of zero or less.
        return MathUtil.random.nextInt(limit);
    }

    /**
     * Sums every weight first, so callers need not pass a total.
     */
    public static int pickWeightedIndexFromSum(final float[] weights) {
        final int endIndex = weights.length;
        final float total = ArrayOps.sumFloats(weights, 0, endIndex);
        return pickWeightedIndex(weights, total);
    }
}
