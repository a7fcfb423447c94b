/*
 * Listener that tracks one slot binding: onSlotBound records the behaviour, id and priority, while
 * onSlotStopped or reset return the controller to slot index 0 and priority 2.
 */
package app.slot;

public class SlotController
    implements SlotListener
{

    public SlotController()
    {
        slotIndex = 0;
        priority = 2;
        reset();
    }

    public final int getPriority()
    {
        return priority;
    }

    public final int getSlotIndex()
    {
        return slotIndex;
    }

    public final boolean hasValidSlot()
    {
        // If the bound slot reports itself active, the binding is dropped and the method returns
        // false.
        if(slot != null && slot.isActive())
        {
            reset();
            return false;
        }
        return SlotBehavior.isNonZero(slotIndex);
    }

    public final boolean isEngaged()
    {
        return hasValidSlot() && SlotBehavior.isValidIndex(slotIndex);
    }

    public void stopBoundSlot()
    {
        // Needs a bound slot whenever the index is not -1. The stop callback resets this
        // controller first, and then stop's return value, 0 for SlotPool, becomes the index.
        if(slotIndex != -1)
            slotIndex = slot.stop(slotIndex, this);
    }

    protected void reset()
    {
        setSlotIndex(0);
        slot = null;
        priority = 2;
    }

    protected void setSlotIndex(int i)
    {
        slotIndex = i;
    }

    @Override
    public void onSlotStopped(SlotBehavior slotbehavior, int i)
    {
        reset();
    }

    @Override
    public void onSlotBound(SlotBehavior slotbehavior, int i, int j, float f, float f1, int k, boolean flag)
    {
        slot = slotbehavior;
        setSlotIndex(i);
        // Priority is kept as a short, so k is truncated to 16 bits.
        priority = (short)k;
    }

    public void releaseSlot()
    {
        if(hasValidSlot())
            stopBoundSlot();
    }

    @Override
    public void onSlotUpdated(SlotBehavior slotbehavior, int i, float f, float f1, int j)
    {
    }

    private int slotIndex;
    private SlotBehavior slot;
    private short priority;
}
