/*
 * Describes a matrix layout by id, row and column counts, the number of stored values and an index
 * map. elementCount is rows times columns, e.g. 4 by 4 gives 16, and may differ from storedCount.
 */
package matrix;

import app.math.MathUtil;

import numeric.Tolerance;

public abstract class MatrixLayout {
    protected static final Tolerance TOLERANCE = MathUtil.DEFAULT_TOLERANCE;
    protected final int id;
    protected final int rows;
    protected final int columns;
    protected final int[] indexMap;
    protected final int elementCount;
    protected final int storedCount;

    public MatrixLayout(int id, int rows, int columns, int storedCount, int[] indexMap) {
        this.id = id;
        this.rows = rows;
        this.columns = columns;
        this.indexMap = indexMap;
        elementCount = rows * columns;
        this.storedCount = storedCount;
    }

    public final int getId() {
        return id;
    }
}
