package app.pixel;

/**
 * Integer and bit helpers for pixel, buffer and shader code, and the reversible transform of the
 * game's own record files (ResourceUtil.serializeRecord and readRecord).
 */
public abstract class MathUtil {

    /** The one record transform: the bytes are XORed with a key stream seeded by the key. */
    private static final int XOR_STREAM = 1;

    public static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }

    /**
     * The smallest power of two not below n, e.g. 100 gives 128 and 128 gives 128; n of 1 or
     * less gives 1.
     */
    public static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    /**
     * The index of the highest set bit, e.g. 65536 gives 16 and 1000 gives 9; 0 gives -1.
     */
    public static int log2(int n) {
        return 31 - Integer.numberOfLeadingZeros(n);
    }

    /**
     * The bits needed to hold the values 0 to n, e.g. 6 gives 3 and 8 gives 4.
     */
    public static int bitsFor(int n) {
        return 32 - Integer.numberOfLeadingZeros(n);
    }

    public static int powerInt(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    /**
     * The bytes to add to value to reach a multiple of alignment, e.g. 10 and 4 give 2, 12 and
     * 4 give 0.
     */
    public static int paddingTo(int value, int alignment) {
        int rest = value % alignment;
        return rest == 0 ? 0 : alignment - rest;
    }

    /**
     * The mask of count bits starting at the bit lowestBit, e.g. 1024 and 8 give the bits 1024
     * to 131072.
     */
    public static int lightBits(int lowestBit, int count) {
        return lowestBit * ((1 << count) - 1);
    }

    /**
     * The value of the count bits of flags starting at the bit lowestBit, e.g. flags 0x80 with
     * 64 and 2 give 2.
     */
    public static int extractField(int flags, int lowestBit, int count) {
        return (flags / lowestBit) & ((1 << count) - 1);
    }

    /**
     * True for the record transforms deobfuscate can undo.
     */
    public static boolean isKnownType(int type) {
        return type == XOR_STREAM;
    }

    /**
     * Transforms length bytes from offset in place for a record file; deobfuscate with the same
     * type and key restores them.
     */
    public static void obfuscate(byte[] data, int offset, int length, int type, String key) {
        xorStream(data, offset, length, type, key);
    }

    public static void deobfuscate(byte[] data, int offset, int length, int type, String key) {
        xorStream(data, offset, length, type, key);
    }

    /**
     * XORs the bytes with the high bytes of a linear congruential sequence seeded by the type
     * and the key's hash; XOR twice with the same stream gives the bytes back.
     */
    private static void xorStream(byte[] data, int offset, int length, int type, String key) {
        int state = 31 * type + (key == null ? 0 : key.hashCode());
        for (int i = offset, end = offset + length; i < end; i++) {
            state = state * 1103515245 + 12345;
            data[i] ^= (byte) (state >>> 24);
        }
    }
}
