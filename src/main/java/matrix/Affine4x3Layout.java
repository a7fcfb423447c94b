/*
 * A 4 by 4 dense matrix layout with 12 stored values, using the AFFINE index map.
 */
package matrix;

public class Affine4x3Layout extends DenseMatrixLayout {
    private static final int[] TRANSLATION_INDICES = {3, 7, 11};
    private static final float[] LAST_ROW = {0.0F, 0.0F, 0.0F, 1.0F};

    public Affine4x3Layout() {
        super(0, 4, 4, 12, LayoutIndices.AFFINE);
    }
}
