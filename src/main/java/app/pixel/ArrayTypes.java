package app.pixel;

/**
 * The component type codes of vertex and pixel data, and helpers for arrays of them. Codes: 0
 * byte, 1 short, 2 int, 4 float, 66 fixed point (16.16, held in ints); 128 and 129 are the
 * unsigned byte and short formats. The low three bits give the Java array kind.
 */
public abstract class ArrayTypes {

    public static final int BYTE = 0;
    public static final int SHORT = 1;
    public static final int INT = 2;
    public static final int FLOAT = 4;
    public static final int FIXED = 66;
    /** Flag of the unsigned formats. */
    public static final int UNSIGNED = 128;

    /**
     * The array kind of a type code: 0 byte, 1 short, 2 int (also for fixed point) or 4 float.
     */
    public static int kindOf(int type) {
        return type & 7;
    }

    /**
     * Bytes per element of a type code: 1, 2 or 4.
     */
    public static int sizeOf(int type) {
        switch (kindOf(type)) {
            case BYTE:
                return 1;
            case SHORT:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * True for the unsigned formats (flag 128), the ones colors can use as they are.
     */
    public static boolean isUnsigned(int type) {
        return (type & UNSIGNED) != 0;
    }

    /**
     * A new array of the kind of the type code; an unknown kind gives null.
     */
    public static Object newArray(int type, int length) {
        switch (kindOf(type)) {
            case BYTE:
                return new byte[length];
            case SHORT:
                return new short[length];
            case INT:
                return new int[length];
            case FLOAT:
                return new float[length];
            default:
                return null;
        }
    }

    /**
     * The type code of a byte, short, int or float array; anything else gives -1.
     */
    public static int typeOf(Object array) {
        if (array instanceof byte[]) {
            return BYTE;
        }
        if (array instanceof short[]) {
            return SHORT;
        }
        if (array instanceof int[]) {
            return INT;
        }
        if (array instanceof float[]) {
            return FLOAT;
        }
        return -1;
    }

    public static boolean toBoolean(int value) {
        return value != 0;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Parses floats separated by separator, e.g. "0,0,10,0" and ',' give {0, 0, 10, 0}. A count
     * of 0 takes every value in the text; a positive count gives an array of exactly count
     * values, missing ones left 0 and extra ones ignored. Blanks around a value are skipped.
     */
    public static float[] parseFloats(String text, int count, char separator) {
        int found = 1;
        for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, i + 1)) {
            found++;
        }
        float[] values = new float[count > 0 ? count : found];
        int start = 0;
        for (int n = 0; n < values.length && n < found; n++) {
            int end = text.indexOf(separator, start);
            if (end == -1) {
                end = text.length();
            }
            values[n] = Float.parseFloat(text.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }

    /**
     * Joins count values from offset with separator and none after the last, e.g. {1, 2.5} and
     * ',' give "1.0,2.5".
     */
    public static String joinFloats(float[] values, int offset, int count, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values[offset + i]);
        }
        return sb.toString();
    }
}
