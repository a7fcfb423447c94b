package matrix;

/**
 * Index maps from the elements of a matrix, row by row, to their places in the stored array; -1
 * marks an element that is not stored.
 */
public final class LayoutIndices {

    private LayoutIndices() {
    }

    /** 4x4 affine matrix: the first three rows are stored, the constant last row is not. */
    public static final int[] AFFINE = {
        0, 1, 2, 3,
        4, 5, 6, 7,
        8, 9, 10, 11,
        -1, -1, -1, -1
    };
}
