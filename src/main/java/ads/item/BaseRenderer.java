/*
 * Graphics base that forwards a Renderer and a level (0 when none is given) to Graphics, and uses
 * a new FixedMatrixStack as its paint state.
 */
package ads.item;

import app.layout.Graphics;
import app.transform.FixedMatrixStack;
import app.transform.MatrixStack;

/**
 * Graphics using matrix stack
 */

public abstract class BaseRenderer extends Graphics {

    public BaseRenderer(Renderer loader) {
        this(loader, 0);
    }

    public BaseRenderer(Renderer loader, int high) {
        super(loader, high);
    }

    @Override
    protected MatrixStack createPaintState() {
        return new FixedMatrixStack(4, 16);
    }
}
