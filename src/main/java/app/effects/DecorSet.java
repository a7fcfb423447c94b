package app.effects;

import tile.Tile;
import tile.TileArray;
import tileset.VariantItem;

/**
 * A group of decor tiles.
 */
public class DecorSet extends TileArray {

    /**
     * The trivial constructor.
     */
    public DecorSet(final int id, final int rcdCount, final Tile[] shape) {
        super(id, rcdCount, shape);
    }

    /**
     * Only needs the first tile to be a VariantItem.
     */
    public final VariantItem getDecorBase() {
        return (VariantItem) getFirstTile();
    }

    /**
     * Gets the first tile of the group.
     *
     * @return
     */
    public final DecorTile getDecor() {
        // The first tile must be a DecorTile, or the cast fails.
        return (DecorTile) getFirstTile();
    }

    /**
     * Convenience method to access one of the cells.
     *
     * @param idx the cell index.
     * @return
     */
    public final DecorTile getDecorAt(final int idx) {
        // The tile at idx must be a DecorTile, or the cast fails.
        return (DecorTile) getTileAt(idx);
    }
}
