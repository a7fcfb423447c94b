package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.math.MathUtil;
import particles.SizedItem;

/**
 * A particle emitter that spawns its whole capacity at once, at random points
 * inside the spawn area. Each particle gets its own timer offset within a
 * repeating cycle, and its speed is modulated during the first part of each
 * cycle.
 */
public class FountainEmitter extends BaseRingEntity {

    private float maxSpeed;
    /**
     * Negative infinity marks that no speed range was set; onStateChanged then derives one from
     * the emitter width.
     */
    private float minSpeed = Float.NEGATIVE_INFINITY;
    /**
     * Capacity at which cycleScale is used unscaled; getCycleLength divides by it.
     */
    private int segmentCount = 16;

    //<editor-fold defaultstate="collapsed" desc="mapped params">
    /**
     * The period of the cycle of each particle. This value is used as is only
     * for emitters with a capacity of 16. It will be scaled depending on the
     * emitter's actual capacity.
     */
    private int cycleScale = 10000;
    /**
     * The part of each cycle during which the particle speed is modulated.
     */
    private int wavePeriod = 600;
    //</editor-fold>

    /**
     * The particle creation area, relative to the emitter bounds.
     */
    private BoundingBox2 spawnArea = new BoundingBox2(0.0F, 0.0F, 1.0F, 1.0F);

    /**
     * Wraps a single particle image, at the given scale, into a one-item list with no behind or
     * front values.
     */
    public FountainEmitter(AbstractEntityFactoryScene gw, int id,
            int lod, RasterImage emitTile,
            ImageFragment particle, float scale) {
        this(gw, id, lod,
                new SizedItem[]{new SizedItem(scale, 0, particle)},
                emitTile, -1, -1);
    }

    public FountainEmitter(AbstractEntityFactoryScene gw, int id,
            int lod, SizedItem[] particle,
            RasterImage emitTile, int behind, int front) {
        super(gw, id, lod,
                179,
                particle, emitTile, behind, front);
        setAt(3, 128);
        setAt(2, 2048);
    }

    private void spawnParticle(final float x, final float y,
            final float speed, final float lifetime) {
        // The returned index is used as the slot in the timer array.
        final int child = spawnAt(x, y, 0, lifetime, 0, 0, speed, -1, 0, 0, 0);
        // start each at a different point in the wave cycle
        getTimers()[child] = MathUtil.lerpInt(0, getCycleLength(),
                child / (float) getCapacity());
    }

    /**
     * @return the cycle length, scaled by the emitter's capacity.
     */
    protected int getCycleLength() {
        // Multiplying before dividing keeps small capacities from truncating: capacity 8 gives
        // 10000 * 8 / 16 = 5000, and capacity 32 gives 20000.
        return cycleScale * getCapacity() / segmentCount;
    }

    /**
     * @param min the lowest particle speed.
     * @param max the highest particle speed.
     */
    public void setSpeedRange(float min, float max) {
        minSpeed = min;
        maxSpeed = max;
    }

    /**
     * Sets the range where the emitter will generate new particles.
     *
     * @param area the creation region, in (0,1) coordinates of the emitter
     * bounds.
     */
    public void setSpawnArea(final BoundingBox2 area) {
        spawnArea.copyFrom(area);
    }

    @Override
    protected void onStateChanged(final int state) {
        // The whole capacity is spawned only while nothing is alive, so repeated state changes do
        // not stack extra particles.
        if (getLiveCount() == 0) {
            final BoundingBox bounds_ = getBoundsNode();
            float sizeX_ = bounds_.getSizeX();
            // A zero or negative width emits nothing, and leaves the speed range as it was.
            if (sizeX_ > 0) {
                // without an explicit range, the speed follows the width
                if (minSpeed == Float.NEGATIVE_INFINITY) {
                    // Width 800 gives a range from 1 to 2.
                    sizeX_ /= 400;
                    setSpeedRange(sizeX_ * .5f, sizeX_);
                }
                //<editor-fold defaultstate="collapsed" desc="emit all">
                final int num_ = getCapacity();
                for (int i = 0; i < num_; i++) {
                    float particleSpeed_ = MathUtil.lerp(minSpeed, maxSpeed,
                            MathUtil.nextUnitFloat());
                    // <editor-fold defaultstate="collapsed" desc="emit">
                    spawnParticle(
                            bounds_.lerpX(spawnArea.lerpX(MathUtil.nextUnitFloat())),
                            bounds_.lerpY(spawnArea.lerpY(MathUtil.nextUnitFloat())),
                            particleSpeed_, 0);
                    //</editor-fold>
                }
                //</editor-fold>
            }
        }
        // Runs after spawning, so the superclass sees the new particles.
        super.onStateChanged(state);
    }

    @Override
    protected void spawnEmit(final float deltaTime) {
        final int[] times_ = getTimers();
        // The modulated speeds are written into this lifetimes array.
        final float[] speed_ = getLifetimes();
        final int cycle_ = getCycleLength();

        final int childCount_ = getLiveCount();
        int validCount_ = 0;
        // Integer.MIN_VALUE marks a free slot, so the scan walks slots until it has seen as many
        // occupied ones as are alive.
        for (int j = 0; validCount_ < childCount_; j++) {
            final int t_ = times_[j];
            if (t_ != Integer.MIN_VALUE) {
                validCount_++;
                final int i_ = t_ % cycle_;
                // Outside the wave part of the cycle, a slot keeps the last value written here.
                if (i_ < wavePeriod) {
                    final float baseSpeed_ = MathUtil.lerp(minSpeed, maxSpeed,
                            childCount_ > 1 ? j / (float) (childCount_ - 1) : 0);
                    float s_ = baseSpeed_;
                    final float distance_ = i_ / (float) wavePeriod;
                    final float angle_ = distance_ * (float) Math.PI * 2;
                    // Goes from base speed up to 1.5 times base and back twice per wave: with
                    // wavePeriod 600, the peaks are at 150 and 450 and the base value at 0 and
                    // 300.
                    final float lifespan_ = MathUtil.lerp(s_, s_ * 1.5f,
                            Math.abs((float) Math.sin(angle_)));
                    speed_[j] = lifespan_;
                }
            }
        }
    }
}
