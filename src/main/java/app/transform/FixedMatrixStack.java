/*
 * Matrix stack whose entries all come from UnitTransform.create with one fixed type.
 */
package app.transform;

public class FixedMatrixStack extends MatrixStack {

    private final int type;

    public FixedMatrixStack(int type, int depth) {
        // type is assigned before init because init calls createEntry, which reads it, once for
        // each slot.
        this.type = type;
        init(depth);
    }
    @Override
    protected Transform createEntry() {
        return UnitTransform.create(type);
    }
}
