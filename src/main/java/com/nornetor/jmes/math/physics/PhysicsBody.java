/*
 * Base for a simulated body whose shapes, bounding box, volume and mass come from a JointState
 * definition and its owning ConstraintGroup, optionally through per-body remapped copies of those
 * shapes. recomputeBounds turns the current shapes into the box, volume and mass, and
 * refreshShapes and fitShapesToBounds remap the shapes into a new box before that. setWorld runs
 * the subclass add and remove hooks and tells each attached PhysicsJoint, which then decides
 * whether it joins a world. updateSleep combines the joints, the subclass velocity check and the
 * inherited bit flags to count the body down to rest.
 */
package com.nornetor.jmes.math.physics;

import ads.render.BitFlags;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.sort.CloneUtil;
import ads.sort.Copyable;
import ads.sort.Expirable;

import app.physics.joint.ConstraintGroup;
import app.physics.joint.JointState;
import app.physics.joint.PhysicsWorld;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.geom3d.Shape2D;

import app.transform.Transform;

import ads.util.ObjectBlockList;

public abstract class PhysicsBody extends BitFlags implements Copyable, Expirable {

    /**
     * One vector shared by every body; getSupportDistance hands it to each shape as the distance
     * output and copies the best result out of it.
     */
    private static final VecF3D scratch = new VecF3D();

    /**
     * Sleep limits shared by all bodies, set together through setSleepTolerances and multiplied by
     * each body's timeScale in updateSleep.
     */
    protected static float sleepLinearTolerance;
    protected static float sleepAngularTolerance;

    private PhysicsWorld world;
    /**
     * Created on the first addJoint and null until then, which findJoint, hasAwakeJoint and
     * notifyJointsWorldChanged check before walking it.
     */
    private ObjectBlockList joints;
    protected Object userData;
    protected float timeScale = 1f;
    /**
     * Holds the position between pullPosition, which reads it from the subclass, and pushPosition,
     * which writes it back.
     */
    private final VecF3D workVec = new VecF3D();
    protected final JointState definition;
    /**
     * Null until refreshShapes first remaps the owner's shapes; while null, getShape reads the
     * owner's shapes directly.
     */
    private Shape[] localShapes;
    private final BoundingBox bounds;

    private float mass;
    private float volume;
    protected int sleepCounter;

    /**
     * Shares the definition, clones each local shape through CloneUtil and takes the box through
     * BoundingBox.copyOf; world, joints and user data are not carried over, so the copy starts
     * outside any world.
     */
    public PhysicsBody(PhysicsBody source) {
        definition = source.definition;
        Shape[] src = source.localShapes;
        if (src == null)
            localShapes = null;
        else
            localShapes = (Shape[]) CloneUtil.cloneAllItems(src, new Shape[src.length]);

        bounds = BoundingBox.copyOf(source.bounds);
        mass = source.mass;
        volume = source.volume;
        timeScale = source.timeScale;
        sleepCounter = source.sleepCounter;
    }

    /**
     * Sets flag bit 2 and then fills box, volume and mass from the owner's shapes, because no
     * local shapes exist yet.
     */
    public PhysicsBody(JointState definition) {
        this.definition = definition;
        set(2);
        bounds = new BoundingBox();
        recomputeBounds();
    }

    /**
     * Merges every shape into a pooled scratch shape, a 2D rectangle when the first shape is a
     * Shape2D and a 3D box otherwise, and sums each shape's measure as the volume. A 2D result
     * becomes a box through setFromRectUnitZ. Mass is nonzero only for definition index 1: with
     * limit at Float.MAX_VALUE it is volume times infinite, so volume 2 and infinite 3 give 6;
     * otherwise it is limit itself.
     */
    private void recomputeBounds() {
        Shape content;
        float contentSize = 0f;

        int i;
        final int size = getShapeCount();

        if (getShape(0) instanceof Shape2D)
            content = BoundingBox2.obtain();
        else
            content = BoundingBox.obtainPooled();

        // A pooled object may still hold an earlier result, so it is emptied before any shape is
        // added.
        content.reset();
        for (i=0; i < size; i++) {
            Shape shape = getShape(i);
            contentSize += shape.getMeasure();
            content.add(shape);
        }

        if (content instanceof BoundingBox2)
            bounds.setFromRectUnitZ((BoundingBox2) content);
        else
            bounds.copyFrom((BoundingBox) content);

        content.refresh();
        volume = contentSize;
        if (definition.index == 1) {
            if (definition.limit == Float.MAX_VALUE)
                mass = volume * definition.infinite;
            else
                mass = definition.limit;
        }
        else
            mass = 0f;
    }

    public static void setSleepTolerances(float linear, float angular) {
        sleepLinearTolerance = linear;
        sleepAngularTolerance = angular;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public abstract void resolveContacts(Transform world);

    /**
     * Order matters: when leaving, joints are told first and the subclass last, and when joining
     * the reverse, with the field assigned in between, because a joint's update reads both bodies'
     * getWorld and joins only when both are non-null.
     */
    public final void setWorld(PhysicsWorld world) {
        if (this.world != null) {
            notifyJointsWorldChanged(null);
            onRemovedFromWorld(this.world);
        }
        this.world = world;
        if (world != null) {
            onAddedToWorld(world);
            notifyJointsWorldChanged(world);
        }
    }

    protected abstract void onRemovedFromWorld(PhysicsWorld world);

    protected abstract void onAddedToWorld(PhysicsWorld world);

    public final void pullPosition() {
        getPosition(workVec);
    }

    /**
     * Returns the flag bits it set. Index 0 returns 0 with flags untouched, and an active joint
     * skips the check and sets mask 6. Otherwise a reset or a count below 15 clears bit 4, sets
     * bit 2 and returns 2; at 15 or more it clears mask 6 and returns 0. The count keeps rising
     * after that, so every later call without a reset also returns 0.
     */
    public final int updateSleep() {
        int delta = 6;
        int i = 0;

        if (definition.index == 0)
            return 0;

        if (!hasAwakeJoint()) {
            // Both limits scale with timeScale, so a timeScale of 0.5 halves them.
            float threshold1 = sleepLinearTolerance * timeScale;
            float threshold2 = sleepAngularTolerance * timeScale;
            // After 15 consecutive failed threshold checks the body goes to rest.
            boolean awake = true;
            if (isBelowSleepThreshold(threshold1, threshold2))
                sleepCounter = 0;
            else if (++sleepCounter >= 15)
                awake = false;

            if (awake) {
                delta = 4;
                i = 2;
            }

            clear(delta);
            delta = i;
        }

        set(delta);
        return delta;
    }

    protected void addJoint(PhysicsJoint joint) {
        if (joints == null) {
            joints = new ObjectBlockList(1, 4);
        }
        joints.add(joint);
    }

    public abstract void getLinearVelocity(VecF3D output);

    public abstract void setLinearVelocity(VecF3D input);

    /**
     * The list can hold null holes, so only non-null entries are counted and the scan stops once
     * getNonNullCount of them have been seen; returns the first joint whose other end is the given
     * body, or null.
     */
    public final PhysicsJoint findJoint(PhysicsBody other) {
        int handled = 0;
        if (joints == null)
            return null;
        int nulls = joints.getNonNullCount();
        for (int i = 0; handled < nulls; i++) {
            PhysicsJoint j = (PhysicsJoint) joints.get(i);
            if (j != null) {
                handled++;
                if (j.getOther(this) == other)
                    return j;
            }
        }
        return null;
    }

    protected abstract boolean isBelowSleepThreshold(float linear, float angular);

    public abstract float getSpeed();

    public final int getIndex() {
        return definition.index;
    }

    public final BoundingBox getBounds() {
        return bounds;
    }

    /**
     * True when flag bit 4 is set, as updateSleep leaves it after finding an active joint.
     */
    @Override
    public final boolean isExpired() {
        return containsAny(4);
    }

    /**
     * Zero unless definition index is 1; with limit at Float.MAX_VALUE it returns infinite itself,
     * otherwise limit over the current volume, so limit 4 and volume 2 give 2. A zero volume then
     * yields infinity or NaN by float division.
     */
    protected final float getInverseMass() {
        float i;
        if (definition.index == 1) {
            if (definition.limit == Float.MAX_VALUE)
                i = definition.infinite;
            else {
                i = definition.limit / getVolume();
            }
        }
        else
            i = 0f;
        return i;
    }

    /**
     * The index must be below getShapeCount.
     */
    protected final Shape getShape(int index) {
        return localShapes != null ? localShapes[index] : definition.owner.getConstraint(index);
    }

    public abstract float getExtent();

    public abstract void getPosition(VecF3D output);

    public final float getMass() {
        return mass;
    }

    /**
     * True when flag bit 2 or bit 4 is set.
     */
    @Override
    public final boolean isActive() {
        return containsAny(6);
    }

    /**
     * Always the owner's count, which also sizes localShapes when refreshShapes creates it.
     */
    protected final int getShapeCount() {
        return definition.owner.getConstraintCount();
    }

    public final Object getUserData() {
        return userData;
    }

    public final JointState getDefinition() {
        return definition;
    }

    public abstract boolean checkCollision(Transform world);

    public final float getVolume() {
        return volume;
    }

    public final PhysicsWorld getWorld() {
        return world;
    }

    /**
     * Keeps the largest strictly positive distance over all shapes and copies that shape's output
     * vector into output when output is non-null. If no depth is positive the result is 0 and
     * output is left unchanged; depths -1, 0.5 and 2 give 2.
     */
    public float getSupportDistance(Shape probe, VecF3D output) {
        float result = -Float.MAX_VALUE;
        int shapes = getShapeCount();
        for (int i = 0; i < shapes; i++) {
            Shape shape = getShape(i);
            float depth = shape.getDistance(probe, scratch);
            if (depth > 0f && depth > result) {
                if (output != null)
                    output.set(scratch);
                result = depth;
            }
        }
        if (result == -Float.MAX_VALUE)
            return 0f;
        return result;
    }

    /**
     * A joint counts as active while it belongs to a world, so a joined body in a world skips the
     * sleep countdown.
     */
    public final boolean hasAwakeJoint() {
        if (joints != null) {
            int size = joints.size();
            for (int i = 0; i < size; i++) {
                if (((PhysicsJoint) joints.get(i)).isActive())
                    return true;
            }
        }
        return false;
    }

    /**
     * Remaps the owner's shapes from the owner's box into values only when the two boxes differ;
     * copies are made lazily per missing slot and reused later. Bounds, volume and mass are
     * recomputed either way.
     */
    protected void refreshShapes(BoundingBox values) {
        JointState joint = definition;
        ConstraintGroup group = joint.owner;
        BoundingBox bounds = group.getBounds();
        if (!bounds.equalsBox(values)) {
            Shape shape;
            Shape src;
            int size = group.getConstraintCount();
            if (localShapes == null)
                localShapes = new Shape[size];
            for (int i = 0; i < size; i++) {
                src = group.getConstraint(i);

                if (localShapes[i] == null)
                    localShapes[i] = (Shape) src.copy();

                shape = localShapes[i];
                shape.transformFrom(src, bounds, values);
            }
        }
        recomputeBounds();
    }

    public final void removeJoint(PhysicsJoint j) {
        joints.remove(j);
    }

    public final void pushPosition() {
        setPosition(workVec);
    }

    public final void setTimeScale(float scale) {
        timeScale = scale;
    }

    public abstract void setDensity(float density);

    public abstract void setPosition(VecF3D input);

    /**
     * A box with zero X size is ignored, leaving shapes and bounds as they are.
     */
    public final void fitShapesToBounds(BoundingBox bounds) {
        if (bounds.getSizeX() != 0f)
            refreshShapes(bounds);
    }

    /**
     * Walks from the last joint to the first because a joint told of a null world empties its slot
     * through setBody, which removes it from this list during the loop.
     */
    protected void notifyJointsWorldChanged(PhysicsWorld world) {
        if (joints != null) {
            for (int i = joints.size() - 1; i >= 0; i--) {
                ((PhysicsJoint) joints.get(i)).onWorldChanged(this, world);
            }
        }
    }
}
