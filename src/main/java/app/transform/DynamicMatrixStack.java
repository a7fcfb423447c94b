/*
 * Matrix stack filled with fresh Matrix4 entries.
 */
package app.transform;

public class DynamicMatrixStack extends MatrixStackBase {

    public DynamicMatrixStack(int depth) {
        // A depth of zero or less skips init, so the stack gets no entries at all.
        if (depth > 0) {
            init(depth);
        }
    }
    @Override
    protected Transform createEntry() {
        return new Matrix4();
    }
}
