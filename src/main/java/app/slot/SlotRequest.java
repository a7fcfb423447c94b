/*
 * Reusable request for a slot action. It holds either a primary target (a slot id and item) or a
 * secondary one (an entry index and item that SpriteManager resolves into the primary fields),
 * plus gains, mode, direction, a count and a listener. Every setter goes through init, which
 * overwrites all fields and zeros progress.
 */
package app.slot;

public class SlotRequest
{

    private void init(int i, int j, int k, int l, int i1, 
            float f, float f1, int j1, boolean flag, SlotListener slotlistener)
    {
        primarySlot = i;
        primaryPriority = j;
        secondarySlot = k;
        secondaryPriority = l;
        count = i1;
        offsetX = f;
        offsetY = f1;
        mode = j1;
        forward = flag;
        progress = 0;
        listener = slotlistener;
    }

    public final int getProgress()
    {
        return progress;
    }

    public final boolean isBound()
    {
        // A request is bound once a primary slot id is set, either directly or through resolution.
        return primarySlot != -1;
    }

    public final void setPrimary(int i, int j, float f, float f1, int k, boolean flag, SlotListener slotlistener)
    {
        init(i, j, -1, -1, 0, f, f1, k, flag, slotlistener);
    }

    public final void setPrimaryDefault(int i, int j, int k, boolean flag)
    {
        // The defaults are gains of 1.0 and 0.0 with no listener.
        setPrimary(i, j, 1.0F, 0.0F, k, flag, null);
    }

    public final void setSecondary(int i, int j, float f, float f1, int k, boolean flag, SlotListener slotlistener)
    {
        init(-1, -1, i, j, 0, f, f1, k, flag, slotlistener);
    }

    public final void setSecondaryDefault(int i, int j, int k)
    {
        setSecondaryFull(i, j, k, false, null);
    }

    public final void setSecondaryForward(int i, int j, int k, boolean flag)
    {
        setSecondaryFull(i, j, k, flag, null);
    }

    public final void setSecondaryFixed(int i, int j, SlotListener slotlistener)
    {
        // A secondary item of -1 lets resolution pick one; mode 2 and the count are what
        // dispatchStop passes to update.
        init(-1, -1, i, -1, j, 1.0F, 0.0F, 2, false, slotlistener);
    }

    public final void setSecondaryFull(int i, int j, int k, boolean flag, SlotListener slotlistener)
    {
        setSecondary(i, j, 1.0F, 0.0F, k, flag, slotlistener);
    }

    int count;
    float offsetX;
    float offsetY;
    boolean forward;
    int progress;
    SlotListener listener;
    int primarySlot;
    int primaryPriority;
    int secondarySlot;
    int secondaryPriority;
    int mode;
}
