package app.effects;

import ads.item.RasterImage;
import particles.ParticleSpawner;
import particles.SizedItem;

/**
 * A particle node whose counters only advance while it is switched on.
 */
public class FlashSprite extends BaseRingEntity {

    public FlashSprite(AbstractEntityFactoryScene gw, int id,
            int lod, int renderFlags, SizedItem[] items,
            RasterImage emitTile) {
        // flag 512 is set when the first item has a non-zero count
        super(gw, id, lod,
                renderFlags | ((0 != items[0].getCount()) ? 512 : 0),
                items, emitTile, -1, -1);
        setAt(3, 16);
    }

    @Override
    protected void spawnEmit(final float deltaTime) {
        // Counters advance only while flag 512 is set; otherwise the sprite holds its state.
        if (containsAnyAt(6, 512)) {
            ParticleSpawner ps_ = getEmitter(0);
            advanceCounters(deltaTime, ps_.getCount(), ps_.containsAny(1));
        }
    }
}
