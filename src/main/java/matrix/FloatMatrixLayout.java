/*
 * Creates float arrays of elementCount values for a matrix layout, either left at zero or filled
 * as an identity; subclasses define how setIdentity and setZero write the values a mask selects.
 */
package matrix;

public abstract class FloatMatrixLayout extends MatrixLayout {
    public FloatMatrixLayout(int id, int rows, int columns, int storedCount, int[] indexMap) {
        super(id, rows, columns, storedCount, indexMap);
    }

    public final float[] createIdentity() {
        return create(1);
    }

    public final float[] create(int mode) {
        float[] values = new float[elementCount];
        // A new Java float array already holds only zeros, so only identity mode, with mask 15,
        // needs initialize.
        if (mode == 1) {
            initialize(values, 15, mode);
        }
        return values;
    }

    /**
     * Fixed at 4 whatever the row and column counts are.
     */
    public final int getDimension() {
        return 4;
    }

    // Mode 1 fills the identity, any other mode clears the values
    public void initialize(float[] values, int mask, int mode) {
        if (mode == 1) {
            setIdentity(values, mask);
        } else {
            setZero(values, mask);
        }
    }

    public abstract void setIdentity(float[] values, int mask);

    public abstract void setZero(float[] values, int mask);
}
