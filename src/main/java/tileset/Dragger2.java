package tileset;

import ads.config.AppEngine;
import ads.item.GridFrame;
import app.resource.NameResolver;
import tile.Tile;
import tile.TileDef;
import tile.TileRegistry;
import tile.TileVariant;

/**
 * Tile registry whose tiles are cut from image grids (see {@link VariantItem}). The loaded
 * resources and the tiles' variants use the same resource kind.
 */
public abstract class Dragger2 extends TileRegistry
{
    protected Dragger2(AppEngine engine, NameResolver resolver, int kind)
    {
        super(engine, resolver, kind, 2);
    }

    @Override
    protected TileVariant createVariant(TileDef def, String name, int index)
    {
        return new TileVariant(this, def, name, index)
        {
        };
    }

    /**
     * Adds a tile as addVariant does, then gives it cellCount cells of frames from firstCell, the
     * draw transform index and the draw scale. createItem must build a VariantItem.
     */
    public final Tile addTile(TileVariant owner, String name, String[] tags, int flags,
            String flip, String side, GridFrame frames, int firstCell, int cellCount,
            int drawVariant, float drawScale)
    {
        VariantItem item = (VariantItem) addVariant(owner, name, tags, flags, flip, side);
        item.setImage(frames, firstCell, cellCount, drawVariant, drawScale);
        return item;
    }

    /**
     * Maps every name to the same flag value.
     */
    protected final void setTagFlags(String[] names, int value)
    {
        for (int i = 0; i < names.length; i++)
        {
            putFlag(names[i], value);
        }
    }
}
