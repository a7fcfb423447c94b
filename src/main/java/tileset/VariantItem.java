package tileset;

import ads.item.GridFrame;
import ads.item.ImageFragment;
import tile.Tile;
import tile.TileVariant;

/**
 * A tile cut from an image grid: the run of cells it shows, with the draw transform index kept as
 * the fragment's flags and the draw scale as its scale.
 */
public abstract class VariantItem extends Tile
{
    private ImageFragment image;

    public VariantItem(TileVariant owner, String name, String[] tags)
    {
        super(owner, name, tags);
    }

    /**
     * Sets the cells this tile shows: cellCount cells of frames starting at firstCell. frames may
     * be null for a tile without an image grid.
     */
    public void setImage(GridFrame frames, int firstCell, int cellCount, int drawVariant,
            float drawScale)
    {
        image = new ImageFragment(frames, null, firstCell, cellCount)
                .setFlags(drawVariant).setScale(drawScale);
    }

    /**
     * Null until setImage has run.
     */
    public final ImageFragment getFragment()
    {
        return image;
    }
}
