package particles;

import com.nornetor.jmes.math.vec.VecF3D;

import app.scene5.BaseSprite;
import app.scene5.SceneNode;

import ads.util.IntSequence;
import ads.util.ObjectBlockList;
import app.geom3d.Shape;
import app.math.MathUtil;
import app.transform.Transform;

/**
 * Emits particles into a particle system.
 */
public class ParticleEmitter extends BaseSprite
{
    // Scratch vector.
    private static final VecF3D TEMP_VEC = new VecF3D();

    // Base, min and max of the third axis range.
    protected float accelX, accelY, accelZ;

    /**
     * When null, spawn picks any spawner index from the system's emitter count; otherwise it uses
     * a randomly chosen entry of this sequence as the index.
     */
    private IntSequence spawnSelector;

    /**
     * Allocated once from the parent's local transform, then overwritten by getDefaultSource on
     * every use, so its contents only hold until the next call.
     */
    private Transform fallbackSource;

    private Shape[] affectors;

    /**
     * Parallel to affectors; each weight is that shape's measure and weightSum is their total, all
     * set only by setAffectors.
     */
    private float[] affectorWeights;

    private float weightSum;

    // The amount to scale particle size values by.
    private float scale = 1;

    private int emitFlags = 0;

    // The base time between particle spawns.
    private float spawnDelayBase = 200;

    // Group passed to every particle spawned by this emitter.
    private int groupIndex = -1;

    /**
     * Group id of this particle emitter, searched for by indexOfGroup.
     *
     * <p>The default value is -1.</p>
     */
    protected int groupId = -1;

    // System being emitted into.
    private ParticleSystem system;

    // Default point to emit particles from.
    private float originX;

    private float originY;

    private float originZ;

    // The base particle size at birth.
    private float sizeBase;

    // Particle size min offset.
    private float sizeMin;

    // Particle size max offset.
    private float sizeMax;

    // Base, min and max of the first axis range.
    protected float xBase, xMin, xMax;

    // Base, min and max of the second axis range.
    protected float yBase, yMin, yMax;

    // The random spread added to the time between particle spawns.
    private float spawnDelaySpread;

    // The accumulated time before the next particle emit.
    private float spawnTimer;

    public ParticleEmitter()
    {
    }

    /**
     * Copy constructor.
     *
     * @param src The emitter to copy.
     */
    public ParticleEmitter(ParticleEmitter src)
    {
        // The system reference, affector arrays and spawn selector are shared.
        super(src);
        this.system            = src.system;
        this.affectors         = src.affectors;
        this.affectorWeights   = src.affectorWeights;
        this.weightSum         = src.weightSum;
        this.spawnSelector     = src.spawnSelector;
        this.emitFlags         = src.emitFlags;
        this.accelX            = src.accelX;
        this.accelY            = src.accelY;
        this.accelZ            = src.accelZ;
        this.originX           = src.originX;
        this.originY           = src.originY;
        this.originZ           = src.originZ;
        this.sizeBase          = src.sizeBase;
        this.sizeMin           = src.sizeMin;
        this.sizeMax           = src.sizeMax;
        this.scale             = src.scale;
        this.xBase             = src.xBase;
        this.xMin              = src.xMin;
        this.xMax              = src.xMax;
        this.yBase             = src.yBase;
        this.yMin              = src.yMin;
        this.yMax              = src.yMax;
        this.spawnDelayBase          = src.spawnDelayBase;
        this.spawnDelaySpread        = src.spawnDelaySpread;
        this.spawnTimer        = src.spawnTimer;
        this.groupIndex        = src.groupIndex;
        this.groupId           = src.groupId;
    }

    /**
     * Get the default parent transformed to the local system transform.
     */
    private Transform getDefaultSource()
    {
        // The parent must be non-null; getSource only calls this when there is one.
        SceneNode parent = this.getParent();

        // If no default source has been allocated.
        if (this.fallbackSource == null)
        {
            // Create the transform from the parent's local transform.
            fallbackSource = parent.getLocalTransform().copy(1);
        }

        // Transform the parent node to the emitter system.
        parent.computeTransformTo(this.system, fallbackSource);

        return fallbackSource;
    }

    /**
     * Get the index of the first entry in the list with the specified group.
     *
     * @param groupId The group being searched for.
     *
     * @return -1 if the group is not found, otherwise the index of the first entry found.
     */
    public static int indexOfGroup(ObjectBlockList emitters, int groupId)
    {
        // j walks list slots while i counts non-null entries seen; the loop ends once i reaches
        // emitters.getNonNullCount(), and the value returned is the slot index j.
        for (int i = 0, n = emitters.getNonNullCount(), j = 0; i < n; j++)
        {
            ParticleEmitter sprite = (ParticleEmitter)emitters.get(j);

            if (sprite != null)
            {
                if (sprite.groupId == groupId)
                {
                    return j;
                }

                i++;
            }
        }

        return -1;
    }

    public void setSizes(float base, float min, float max)
    {
        this.sizeBase = base;
        this.sizeMin  = min;
        this.sizeMax  = max;
    }

    /**
     * Set the particle size scale.
     *
     * @param scale The scale to set.
     */
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    /**
     * Set a particle emitter axis value.
     *
     * @param axis The axis to set the range for.
     * @param x Base value.
     * @param min Min value.
     * @param max Max value.
     */
    public void setAxisRange(int axis, float x, float min, float max)
    {
        // Any axis other than 0 or 1 writes the third range into accelX, accelY and accelZ as
        // base, min and max; spawn uses it for the third per-particle value.
        if (axis == 0)
        {
            // Set the base.
            xBase = x;
            xMin = min;
            xMax  = max;
        }
        else if (axis == 1)
        {
            // Set the base.
            yBase = x;
            yMin = min;
            yMax  = max;
        }
        else
        {
            // Set the base.
            accelX = x;
            accelY = min;
            accelZ  = max;
        }
    }

    /**
     * Step the emitter and add any particles that are supposed to be spawned at the current time.
     *
     * @param delta The simulation time delta.
     */
    @Override
    protected void onStep(int delta)
    {
        // Update the particle spawn timer.
        spawnTimer -= delta;

        Transform source = null;

        // One particle per elapsed interval, keeping the remainder. With spawnDelaySpread 0, spawnDelayBase
        // 200, spawnTimer 50 and delta 500 the timer goes -450, -250, -50, then 150 after three
        // spawns. If nextSpawnDelay() returns zero or less this loop does not end.
        while (spawnTimer <= 0)
        {
            /*
            Add the next spawn interval to the spawn timer. This carries over the remainder time
            past the expiry from the previous period.
            */
            this.spawnTimer += nextSpawnDelay();

            if (source == null) {
                source = getSource();
            }

            // TEMP_VEC is static and shared by all emitters, so its contents only hold until the
            // next spawn on any emitter.
            VecF3D offset = TEMP_VEC;

            // A false result still consumes the interval but spawns nothing.
            if (computeOffset(offset))
            {
                if (source == null)
                {
                    // Without a parent the offset is used as-is; Float.MAX_VALUE makes spawn
                    // compute the size.
                    spawn(offset.x, offset.y, offset.z, Float.MAX_VALUE);
                }
                else
                {
                    int flags = source.getFlags();

                    // A zero offset maps to the source translation alone, skipping the full vector
                    // transform.
                    if (offset.x == 0 && offset.y == 0 && offset.z == 0)
                    {
                        // Just get the translation.
                        source.getTranslation(offset);
                    }
                    else
                    {
                        source.transformVector(offset, 1);
                    }

                    int particle = this.spawn(offset.x, offset.y, offset.z, Float.MAX_VALUE);

                    // If the emitters angle is to be emitted with the particle.
                    if (particle != -1 && ((flags & 4) != 0) && containsAny(1))
                    {
                        SpriteParticleSystem pSystem = (SpriteParticleSystem)this.getSystem();
                        // Set the particle angle.
                        pSystem.getAngles()[particle * pSystem.getAngleStride()] = source.getComponent(2);
                    }
                }
            }
        }

        return ;
    }

    /**
     * Emit a new particle.
     */
    public final int spawn(float vx, float vy, float vz, float base)
    {
        // The first three parameters are the spawn position; the random values computed below
        // become the particle's x, y and z velocity in spawnParticle.
        IntSequence sel = spawnSelector;

        // Select the emitter to use.
        int s = sel == null ? MathUtil.nextInt(this.system.getEmitterTotal()) : sel.get(MathUtil.nextInt(sel.size()));

        // Compute the base size.
        base = base == Float.MAX_VALUE ? computeSize(s) : base;

        // Compute the base.
        float xPos = this.xBase + xMin + (xMax - xMin) * MathUtil.nextUnitFloat();
        // Each axis value lies between base + min and base + max; with xBase 0, xMin -1, xMax 3
        // and a unit random of 0.5, xPos is 1.
        float yPos = this.yBase + yMin + (yMax - yMin) * MathUtil.nextUnitFloat();
        float zPos = accelX + accelY + (accelZ - accelY) * MathUtil.nextUnitFloat();

        int result = spawnParticle(vx, vy, vz, xPos, yPos, zPos, base, groupIndex, s, 0, emitFlags);

        return result;
    }

    public int spawnParticle(float x, float y, float z, float xVel, float yVel, float zVel, float size, int group, int selector, int angle, int flags)
    {
        int result = this.system.spawnAt(x, y, z, xVel, yVel, zVel, size, group, selector, angle, flags);

        return result;
    }

    protected boolean computeOffset(VecF3D result)
    {
        Shape[] affectors = this.affectors;
        boolean hasOffset;

        // If shape affectors are being used.
        if (affectors != null)
        {
            // Picks one shape, using the measures stored by setAffectors as weights.
            int n = MathUtil.pickWeightedIndex(affectorWeights, weightSum);

            // Get a point from the picked shape.
            hasOffset = affectors[n].randomPoint(result);
        }
        else
        {
            // Use the spawner offset.
            result.x = originX;
            result.y = originY;
            result.z = originZ;

            // Without affectors a point is always produced; originZ is set only by the copy
            // constructor, so it is otherwise 0.
            hasOffset = true;
        }

        return hasOffset;
    }

    /**
     * Compute the particle size to use.
     *
     * @return
     */
    protected float computeSize(int s)
    {
        // Get the particle size.
        float size = this.sizeBase;

        // If the particle size is to be obtained from the particle emitters.
        if (size == Float.MAX_VALUE)
        {
            // Get the selected spawner.
            ParticleSpawner spawner = this.system.getEmitter(s);
            // Float.MAX_VALUE in sizeBase means the size comes from the selected spawner: its
            // source bounds width if it is a SizedItem, else its lifetime.
            if (spawner instanceof SizedItem)
            {
                // The dimension is the first axis size.
                size = ((SizedItem)spawner).getSource().getBaseImage().getCellWidth();
            }
            else
            {
                // Get the particles base lifetime.
                size = spawner.getLifetime();
            }
        }

        // If there is a min or max particle size offset.
        if (sizeMin != 0 || sizeMax != 0)
        {
            // Add a random min/max size offset.
            size += sizeMin + (sizeMax - sizeMin) * MathUtil.nextUnitFloat();
        }

        // Apply the global particle size scale.
        size *= scale;

        // Example: sizeBase 10, sizeMin -2, sizeMax 2, unit random 0.25 and scale 2 give (10 - 2 +
        // 1) * 2 = 18. The random draw is skipped when both offsets are 0.
        return size;
    }

    /**
     * Mirror the emitter origin on the x axis.
     */
    public void mirrorX()
    {
        originX  = -originX;
    }

    /**
     * Get the base time between particle spawns.
     *
     * @return The base spawn time.
     */
    public final float getSpawnDelayBase()
    {
        return spawnDelayBase;
    }

    public final float getSpawnDelaySpread()
    {
        return spawnDelaySpread;
    }

    protected float nextSpawnDelay()
    {
        return spawnDelayBase + MathUtil.nextSignedFloat() * spawnDelaySpread;
    }

    /**
     * Get the flags to emit into each particle created by this emitter.
     *
     * @return The flag integer value.
     */
    public final int getEmitFlags()
    {
        return emitFlags;
    }

    /**
     * Get the system this particle emitter is set to output into.
     *
     * @return The particle system this emitter spawns particles into.
     */
    public final ParticleSystem getSystem()
    {
        return system;
    }

    /**
     * Compute a particle size.
     *
     * @param factor The normalized amount to lerp between the min and max sizes.
     *
     * @return The particle size.
     */
    protected float sizeAt(float factor)
    {
        // Unlike computeSize this ignores the Float.MAX_VALUE sentinel; with base 10, min -2, max
        // 2, factor 0.5 and scale 2 it returns 20.
        float size = MathUtil.lerp(sizeBase + sizeMin, sizeBase + sizeMax, factor) * scale;

        return size;
    }

    /**
     * Get the base particle size value that was set on the emitter.
     *
     * @return The emitter size.
     */
    public final float getSizeBase()
    {
        return sizeBase;
    }

    /**
     * Get the min or max particle size min or max offset.
     *
     * @param minMax 0 for min, 1 for max.
     *
     * @return The particle size min or max offset.
     */
    public final float getSizeLimit(int minMax)
    {
        return minMax == 0 ? sizeMin : sizeMax;
    }

    /**
     * Get the particle size scale.
     *
     * @return The current global particle scale size.
     */
    public final float getScale()
    {
        return scale;
    }

    /**
     * A null result makes onStep spawn at the raw offset. With an identity system transform the
     * parent's world transform is used, unless that is still identity while its local transform is
     * not; otherwise the parent is transformed into the system's space.
     */
    protected Transform getSource()
    {
        SceneNode parent = this.getParent();
        Transform result;

        // If there is a parent.
        if (parent != null)
        {
            // If the system has no transform.
            if (system.getWorldTransform().isIdentity())
            {

                // Use the parents world transform.
                result = parent.getWorldTransform();

                // If the world transform is uninitialized.
                if (result.isIdentity())
                {
                    if (!parent.getLocalTransform().isIdentity())
                    {
                        result = getDefaultSource();
                    }
                }
            }
            else
            {
                // Compute the result.
                result = getDefaultSource();
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * Get the base particle emitter range value for the x or y axis.
     *
     * @param index The index of the axis value to get.
     *
     * @return The base range value for this axis.
     */
    public final float getAxisBase(int index)
    {
        return index == 0 ? xBase : yBase;
    }

    /**
     * Get the min or max particle emitter offsets for an axis value.
     *
     * @param minMax 0 for min, 1 for max.
     *
     * @return The min or max axis value.
     */
    public final float getAxisLimit(int xy, int minMax)
    {
        return xy == 0 ? (minMax == 0 ? xMin : xMax) : (minMax == 0 ? yMin : yMax);
    }

    /**
     * Set the emitters spawn time values.
     *
     * @param spawnDelayBase The base time between spawns.
     * @param spawnDelaySpread The range that can be added to the base to get a random time.
     */
    public void setSpawnDelay(float spawnDelayBase, float spawnDelaySpread)
    {
        this.spawnDelayBase = spawnDelayBase;
        this.spawnDelaySpread = spawnDelaySpread;

        // The first spawn is delayed by a random fraction of spawnDelayBase + spawnDelaySpread, so emitters
        // set up together do not fire in step.
        float spawnTimer = (spawnDelayBase + spawnDelaySpread) * MathUtil.nextUnitFloat();
        this.spawnTimer = spawnTimer;
    }

    /**
     * Set a natural group id to use to identify this emitter.
     *
     * @param s
     */
    public void setGroupId(int s)
    {
        this.groupId = s;
    }

    /**
     * Set the particle system this emitter should add particles to.
     *
     * @param system The particle system to set.
     */
    public void setSystem(ParticleSystem system)
    {
        this.system = system;
    }

    /**
     * Set the spawn selector sequence.
     *
     * @param spawnSelector The spawn selector sequence to set.
     */
    public void setSpawnSelector(IntSequence spawnSelector)
    {
        this.spawnSelector = spawnSelector;
    }


    /**
     * Create a copy of this emitter.
     */
    @Override
    public Object copy()
    {
        ParticleEmitter result = new ParticleEmitter(this);
        return result;
    }

    /**
     * Set the local offset for particles emitted from this emitter.
     *
     * @param x The x offset to set.
     * @param y The y offset to set.
     */
    public void setOrigin(float x, float y)
    {
        this.originX = x;
        this.originY = y;
    }

    public void setAffectors(Shape[] shapes)
    {
        // A null array throws NullPointerException. Each shape's copy() result is stored rather
        // than the passed shape.
        int n = shapes.length;

        // Create the affector array.
        affectors = new Shape[n];
        affectorWeights = new float[n];

        float weightSum = 0;

        for (int i = 0; i < n; i++)
        {
            // Copy the affector source.
            Shape copy = (Shape)shapes[i].copy();

            affectors[i] = copy;

            float weight = copy.getMeasure();

            affectorWeights[i] = weight;

            weightSum += weight;
        }

        this.weightSum = weightSum;
    }

    /**
     * Set the particle size range.
     *
     * @param dest
     * @param src
     */
    public final void setSizeRange(float dest, float src)
    {
        // Example: dest 10 and src 14 give half 4 and x 6, so setSizes(10, 6, 14).
        float half = src - dest;
        float x = dest - half;

        setSizes(dest, x, src);
    }
}
