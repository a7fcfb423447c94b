/*
 * Callbacks a slot behaviour makes when it binds a stream, updates its gains and sequence, or
 * stops it.
 */
package app.slot;

public interface SlotListener
{

    public abstract void onSlotUpdated(SlotBehavior slotbehavior, int i, float f, float f1, int j);

    public abstract void onSlotBound(SlotBehavior slotbehavior, int i, int j, float f, float f1, int k, boolean flag);

    public abstract void onSlotStopped(SlotBehavior slotbehavior, int i);
}
