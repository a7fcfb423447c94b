package app.effects;

import ads.sort.IntListener;
import ads.util.ObjectBlockList;

/**
 * A behavior that belongs to an owner.
 */
public abstract class SceneBehavior implements IntListener
{
    /** The owner of this behavior. */
    private final ActorBase owner;

    /**
     * Create a behavior for the given owner.
     *
     * @param owner the owner of this behavior
     */
    protected SceneBehavior(ActorBase owner)
    {
        // The owner is fixed at construction and never changes afterwards.
        this.owner = owner;
    }

    /**
     * Return the priority of this behavior relative to another behavior.
     *
     * @param other the behavior to compare against
     * @return a value for comparison
     */
    public abstract int priorityOf(SceneBehavior other);

    /**
     * Apply whatever behavior is required.
     *
     * @param level the level to manipulate
     * @param from the first list
     * @param to the first value
     * @param to2 the second value
     * @param to3 the second list
     */
    public abstract void apply(ActorBase level, ObjectBlockList from, float to, float to2, ObjectBlockList to3);

    /**
     * Does nothing by default.
     *
     * @param ticks the number of ticks since the last call
     */
    @Override
    public void onIntValue(int ticks)
    {
    }

    /**
     * Get the owner of this behavior.
     *
     * @return the owner
     */
    protected final ActorBase getOwner()
    {
        // Subclasses reach the owner only through this getter, because the field is private and
        // final.
        return owner;
    }
}
