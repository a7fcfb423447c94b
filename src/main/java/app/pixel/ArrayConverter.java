package app.pixel;

/**
 * Converts single values between the component types of ArrayTypes. Each method serves one
 * source/target pair of type codes (0 byte, 1 short, 2 int, 66 fixed point, 4 float), given in
 * brackets; ArrayOps.convertArray calls the one its pair needs.
 */
public interface ArrayConverter {

    /** [0 to 0] */
    byte byteIdentity(byte b);

    /** [0 to 1] */
    short byteToShort(byte b);

    /** [0 to 2] */
    int byteToInt(byte b);

    /** [0 to 66] */
    int byteScale(byte b);

    /** [0 to 4] */
    float byteToFloat(byte b);

    /** [1 to 0] */
    byte shortToByte(short s);

    /** [1 to 1] */
    short shortIdentity(short s);

    /** [1 to 2] */
    int shortRescale(short s);

    /** [1 to 66] */
    int shortToInt(short s);

    /** [1 to 4] */
    float shortToFloat(short s);

    /** [2 to 0] */
    byte intToByte(int i);

    /** [2 to 1] */
    short intToShort(int i);

    /** [2 to 2] */
    int intIdentity(int i);

    /** [2 to 66] */
    int shiftIntRight(int i);

    /** [2 to 4] */
    float intToNegFloat(int i);

    /** [66 to 2] */
    int intScaleDown(int i);

    /** [66 to 66] */
    int intPassThrough(int i);

    /** [66 to 4] */
    float intToFloat(int i);

    /** [4 to 0] */
    byte floatToByte(float f);

    /** [4 to 1] */
    short floatToShort(float f);

    /** [4 to 2] */
    int floatToInt(float f);

    /** [4 to 66] */
    int floatToScaledInt(float f);

    /** [4 to 4] */
    float floatIdentity(float f);
}
