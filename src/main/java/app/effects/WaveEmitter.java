/*
 * Runs wave particles that move by their velocity, shrink by 6% on each update and turn by their
 * spin rate. Each particle is removed once its timer reaches 800.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import particles.SizedItem;

public class WaveEmitter extends BaseRingEntity {
    private int threshold;

    public WaveEmitter(AbstractEntityFactoryScene pecb
            , int maxEmitters, int mode, RasterImage texture
            , ImageFragment[] fragments, float cutoff, float width) {
        super(pecb, maxEmitters, mode, 543, SizedItem.wrapAll(width, 1, fragments)
                , texture, -1, -1);
        threshold = (800);
        setCutoff(cutoff);
        setSpinRate(6.2831855f);
        setAngleRange(4.712389f, 9.424778f, true);
    }

    @Override
    protected void spawnEmit(float deltaMillis) {
        final int[] timers = getTimers();
        final float[] positions = getPositions();
        final float[] velocities = getVelocities();
        final float[] turns = getAngles();
        final float[] spins = getSpins();
        final float[] scales = getLifetimes();
        int j = 0;
        final int live = getLiveCount();
        int liveCount = 0;
        final int turnStride = getAngleStride();
        int index = 0;
        int k = 0;
        while (liveCount < live) {
            int timer = timers[j];
            if (timer != Integer.MIN_VALUE) {
                ++liveCount;
                if (timer >= threshold) {
                    removeParticle(j);
                } else {
                    positions[index + 0] += velocities[index + 0] * deltaMillis;
                    positions[index + 1] += velocities[index + 1] * deltaMillis;
                    positions[index + 2] += velocities[index + 2] * deltaMillis;
                    // The shrink is per update, not per millisecond; after 10 updates a scale is
                    // about 0.54 of its start value.
                    scales[j] *= 0.94f;
                    // Angles are stored with their own stride, so k steps separately from the slot
                    // index j and the position index.
                    turns[k] += spins[j] * deltaMillis;
                }
            }
            index += 3;
            k += turnStride;
            ++j;
        }
    }
}
