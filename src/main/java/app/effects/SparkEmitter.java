/*
 * Runs sparks that drift by their velocity, fade linearly and increase a lifetime value on each
 * update. Each particle is removed once its timer reaches 5000.
 */
package app.effects;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import particles.ParticleSystem;
import particles.SizedItem;

public class SparkEmitter extends BaseRingEntity {
    private int threshold;

    public SparkEmitter(AbstractEntityFactoryScene pecb
            , int maxEmitters, int mode, RasterImage texture
            , ImageFragment[] fragments, int texWidthBytes, int texHeightBytes
            , float width) {
        super(pecb, maxEmitters, mode, 179, SizedItem.wrapAll(width, 1, fragments)
                , texture, texWidthBytes, texHeightBytes);
        threshold = (5000);
        setAt(3, 64);
        setSpinRate(0.5288877f);
    }

    @Override
    protected void spawnEmit(float deltaMillis) {
        final float[] positions = getPositions();
        final float[] velocities = getVelocities();
        final float[] lifetimes = getLifetimes();
        int i = 0;
        final int[] timers = getTimers();
        final byte[] colors = getColors();
        int index = ParticleSystem.alphaIndex;
        final int live = getLiveCount();
        int liveCount = 0;
        final int defaultAlpha = getDefaultAlpha();
        // The increment is tied to the target frame time; for example, 33 ms gives 33 * 0.01 / 33
        // = 0.01 per update.
        final float scale = getGameContext().getContext().getTargetFrameMs() * 0.01f / 33f;
        int timer;
        int j = 0;
        // i indexes particle slots and j indexes their three position components, and empty slots
        // are skipped until every live particle has been visited.
        while (liveCount < live) {
            timer = timers[i];
            if (timer != Integer.MIN_VALUE) {
                ++liveCount;
                if (timer >= threshold) {
                    removeParticle(i);
                } else {
                    positions[j + 0] += velocities[j + 0] * deltaMillis;
                    positions[j + 1] += velocities[j + 1] * deltaMillis;
                    positions[j + 2] += velocities[j + 2] * deltaMillis;
                    lifetimes[i] += scale;
                    // For example, a timer of 2500 out of 5000 leaves half of the default alpha.
                    colors[index] = (byte) (defaultAlpha - timer * defaultAlpha / threshold);
                }
            }
            j += 3;
            index += ParticleSystem.vertexStride;
            ++i;
        }
    }
}
