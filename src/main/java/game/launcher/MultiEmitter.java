package game.launcher;

import ads.item.RasterImage;
import app.effects.AbstractEntityFactoryScene;
import app.effects.ActorBase;
import app.effects.BaseRingEntity;
import app.effects.PhysicsActor;
import com.nornetor.jmes.math.vec.VecF3D;
import particles.ParticleSpawner;
import particles.SizedItem;

/**
 * Aim guide of a launcher (entity type 20016): a row of dots along the path a launched item would
 * fly, from the launch point under the world's gravity. The dots shrink from the start scale to
 * the end scale along the path. A launcher's fire mode is the number of dots it asks for: a section
 * in the short mode, three sections with the trajectory extension.
 */
public class MultiEmitter extends BaseRingEntity {
    /**
     * Flight time between two dots, in seconds.
     */
    private static final float STEP_SECONDS = 0.1f;
    private static final int SECTIONS = 3;
    private float startScale = 1.0f;
    private float endScale = 1.0f;
    private int pointCount;

    public MultiEmitter(AbstractEntityFactoryScene scene, int type, int subType, SizedItem[] items,
            RasterImage image) {
        super(scene, type, subType, 531, items, image, -1, -1);
    }

    /**
     * Dots of the short guide for the given detail level.
     */
    public static int sectionSize(int detail) {
        return 6 + 2 * Math.max(detail, 0);
    }

    /**
     * Dots of the full guide (trajectory extension) for the given detail level.
     */
    public static int totalSize(int detail) {
        return SECTIONS * sectionSize(detail);
    }

    /**
     * Particle capacity the guide needs at the given detail level.
     */
    public static int maxCount(int detail) {
        return totalSize(detail);
    }

    public void setScaleRange(float startScale, float endScale) {
        this.startScale = startScale;
        this.endScale = endScale;
    }

    public final int getPointCount() {
        return pointCount;
    }

    /**
     * Sets how many dots are shown; 0 clears the guide.
     */
    public void setPointCount(int count) {
        if (count <= 0) {
            removeAll();
            count = 0;
        }
        pointCount = count;
    }

    /**
     * Lays out count dots for an item launched from start along direction at the given speed
     * (world units per second). A zero speed or count clears the guide.
     */
    public void configure(PhysicsActor item, ActorBase world, VecF3D start, VecF3D direction,
            float speed, int count) {
        removeAll();
        pointCount = 0;
        if (count <= 0 || speed == 0.0f || item == null) {
            return;
        }
        // Speed and gravity are in world units; the dots are placed in scene units.
        float velocity = world.fromWorldUnits(speed);
        float gravity = world.fromWorldUnits(world.getGravity());
        float vx = direction.x * velocity;
        float vy = direction.y * velocity;
        int n = Math.min(count, getCapacity());
        for (int i = 1; i <= n; i++) {
            float t = i * STEP_SECONDS;
            float x = start.x + vx * t;
            float y = start.y + vy * t - 0.5f * gravity * t * t;
            float size = startScale + (endScale - startScale) * (i - 1) / Math.max(n - 1, 1);
            if (spawn(x, y, start.z, 0.0f, 0.0f, 0.0f, size) != -1) {
                pointCount++;
            }
        }
    }

    @Override
    protected void spawnEmit(float deltaTime) {
        // The dots stay where configure put them; only their frames advance.
        ParticleSpawner spawner = getEmitter(0);
        advanceCounters(deltaTime, spawner.getCount(), spawner.containsAny(1));
    }
}
