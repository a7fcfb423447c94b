package app.effects;

import tile.TileVariant;
import tileset.VariantItem;

/**
 * A decor tile that keeps the sprite group it was built from.
 */
public class DecorTile extends VariantItem {

    /**
     * Tag names that the decor factory registers.
     */
    static final String[] decorLayers = new String[]{
        "DECOR_BACK", "DECOR_FRONT", "DECOR_MID",
        "DECOR_BG_BACK", "DECOR_BG_MID", "DECOR_BG_FRONT",
        "PHYSICSBODY_FRAME_ADJUST_DISABLED",};
    /**
     * Stays null until the factory sets it; without it no flipped copy can be built.
     */
    private SpriteGroup decorData;

    public DecorTile(final TileVariant a_, final String name,
            final String[] tags2) {
        super(a_, name, tags2);
    }

    /**
     * Returns null if no sprite group was set.
     */
    public final SpriteGroup getDecorData() {
        return decorData;
    }

    protected void setDecorData(final SpriteGroup a_) {
        decorData = a_;
    }
}
