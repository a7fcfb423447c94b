/*
 * Component that stores an image when it is built and leaves every lifecycle and value hook empty:
 * getValue always returns null and setValue ignores its input.
 */
package ads.item;

import app.layout.Component;
import app.layout.RenderDelegate;

/**
 * Component that keeps an image and performs no work
 */

public class EmptySprite extends Component {

    private final RasterImage image;

    public EmptySprite(RenderDelegate delegate, RasterImage image) {
        super(delegate);
        this.image = image;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Object getValue(int param) {
        return null;
    }

    @Override
    public void setValue(int param, Object value) {

    }

    @Override
    protected void onEnter() {
    }

    @Override
    protected void onExit() {
    }
}
