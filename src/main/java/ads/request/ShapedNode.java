/*
 * LayerState that also carries a Tile; a null bounds argument is replaced by
 * SpriteDrawProps.copyBounds(null). The copy constructor, and with it copy(), shares the tile
 * reference with the source.
 */
package ads.request;

import app.geom3d.Shape;
import app.scene5.SpriteDrawProps;
import app.transform.Transform;
import tile.Tile;

public class ShapedNode extends LayerState {

    private Tile shape;

    public ShapedNode(ShapedNode other) {
        super(other);
        this.shape = other.shape;
    }

    public ShapedNode(Tile tile, Transform transform, Shape bounds) {
        super(transform, bounds == null ? SpriteDrawProps.copyBounds(null) : bounds);
        this.setShape(tile);
    }

    public final Tile getShape2() {
        return this.shape;
    }

    public void setShape(Tile shape) {
        this.shape = shape;
    }

    @Override
    public Object copy() {
        return new ShapedNode(this);
    }
}
