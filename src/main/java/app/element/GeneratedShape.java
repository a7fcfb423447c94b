package app.element;

import app.scene5.SceneLayerBase;

/**
 * An abstract class from which applications can derive their own shape classes,
 * whose vertex data is filled in by the subclass and copied into the
 * position array on each update.
 */

public abstract class GeneratedShape extends SkinnedMesh {
    private float[] vertices;
    private float[] normals;
    private short[] indices;

    public GeneratedShape(
            SceneLayerBase layer, int kindCode, int attributeCode) {
        super(layer, kindCode, attributeCode, 1);
    }

    protected final void rebuild() {
        // The subclass fills these arrays in place; the same arrays are reused on every rebuild.
        fillBuffers(vertices, normals, indices);
    }

    /**
     * Fills the vertices, normals, and indices arrays with
     * data values for this mesh.
     * @param vertices an array of points
     * @param normals an array of normal vectors
     * @param indices  an array of index values
     */

    protected abstract void fillBuffers(float[] vertices, float[] normals, short[] indices);

    @Override
    protected boolean hasBehavior() {
        return true;
    }

    /**
     * Regenerates the vertex data and copies the positions into the position array.
     */
    @Override
    protected int getBehaviorLimit(int vertices) {
        VertexArray coords = getAppearance2().findArrayByType(1);
        // Three floats per position, with the count taken from the array length. rebuild runs
        // before the copy, so the positions are current.
        int n = this.vertices.length / 3;
        rebuild();
        coords.setFloats(0, this.vertices, 0, n);
        return Integer.MAX_VALUE;
    }

}
