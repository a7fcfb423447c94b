package app.effects;

import ads.item.RasterImage;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.SizedItem;

/**
 * Wraps its one emitter in an array, so index 0 is always that emitter.
 */
public abstract class ShootingActor extends BaseRingEntity
{
    public ShootingActor(AbstractEntityFactoryScene factory, int x, int y, int type, SizedItem emitter,
        RasterImage settings, int firstIndex, int lastIndex)
    {
        super(factory, x, y, type, new SizedItem[]{emitter}, settings, firstIndex, lastIndex);
        // Sets this flag after the base constructor has run.
        setAt(2, 4);
    }

    /**
     * Emit a particle at the given position. A lifetime of Float.MAX_VALUE uses the first emitter's lifetime.
     *
     * @param index the index
     * @param position the position of the particle
     * @param lifetime the lifetime of the particle
     * @return the result of emitting the particle
     */
    @Override
    public int pickSpawnSlot(int index, VecF3D position, float lifetime)
    {
        // Float.MAX_VALUE means use the lifetime of the only emitter. Particles start with zero
        // velocity.
        return spawn(position.x, position.y, position.z, 0.0f, 0.0f, 0.0f,
            lifetime == Float.MAX_VALUE ? getEmitter(0).getLifetime() : lifetime);
    }
}
