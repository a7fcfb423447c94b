package matrix;

/**
 * Row-major layout of a full float array: element (row, column) sits at row * columns + column.
 * The mask of setIdentity and setZero selects rows, bit 0 for the first row.
 */
public class DenseMatrixLayout extends FloatMatrixLayout {

    public DenseMatrixLayout(int id, int rows, int columns, int storedCount, int[] indexMap) {
        super(id, rows, columns, storedCount, indexMap);
    }

    @Override
    public void setIdentity(float[] values, int mask) {
        for (int r = 0; r < rows; r++) {
            if ((mask & (1 << r)) != 0) {
                for (int c = 0; c < columns; c++) {
                    values[r * columns + c] = (r == c) ? 1f : 0f;
                }
            }
        }
    }

    @Override
    public void setZero(float[] values, int mask) {
        for (int r = 0; r < rows; r++) {
            if ((mask & (1 << r)) != 0) {
                for (int c = 0; c < columns; c++) {
                    values[r * columns + c] = 0f;
                }
            }
        }
    }
}
