/*
 * Pairs an index that never changes with an Arc shape, a visibility flag and a Matrix4 transform,
 * all of which reset() clears.
 */
package app.element;

import app.transform.Matrix4;
import app.transform.Transform;

/**
 * Holds a shape together with its visibility and transform.
 */
public class ShapeHolder  {
    public final int index;
    public boolean visible;
    public final  Transform buffer;
    public Arc shape;

    public ShapeHolder(int index) {
        this.index = index;
        this.buffer = new Matrix4();
        reset();
    }

    public void reset() {
        visible = false;
        shape = null;
        // Resets the transform only when it is not already the identity.
        if (!buffer.isIdentity()) {
           buffer.reset();
        }
    }

}
