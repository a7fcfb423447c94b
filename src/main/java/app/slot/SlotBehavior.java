/*
 * Base element for a sound slot owned by a SoundEngine. It holds pause, queue and flag state plus
 * a mixer channel, and subclasses implement start, update, stop, slot lookup and cost. Here pause,
 * resume and enqueue only set flags; subclasses override them to act on their streams after
 * calling up.
 */
package app.slot;

import ads.view.Element;
import app.resource.ResourceBank;

public abstract class SlotBehavior extends Element
    implements ValueListener
{

    protected SlotBehavior(SoundEngine soundengine, int i, ResourceBank resourcebank, int j)
    {
        super(soundengine, 1401, i);
        channel = 0;
    }

    public static boolean isNonZero(int i)
    {
        return i != 0;
    }

    public static boolean isValidIndex(int i)
    {
        // Both 0 and -1 count as no slot index.
        return i != 0 && i != -1;
    }

    protected void dequeue()
    {
        // Protected, so only subclasses clear the queued flag; SlotPool does so after it adds a
        // stream.
        queued = false;
    }

    public final int getIndex()
    {
        return index;
    }

    public final int getChannel()
    {
        return channel;
    }

    protected final SoundEngine getStage()
    {
        return (SoundEngine)getOwner();
    }

    /**
     * Reads the owner's pan entry for this channel, so channel must index currentPan.
     */
    protected final float getWeight()
    {
        return ((SoundEngine)getOwner()).mixer.currentPan[channel];
    }

    public final boolean isPaused()
    {
        return paused;
    }

    public final boolean isFlagged()
    {
        return flagged;
    }

    public final boolean isQueued()
    {
        return queued;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Destroying runs reset so that subclasses drop their slot state.
        reset();
    }

    @Override
    public void onValueChanged(float f)
    {
    }

    public void reset()
    {
    }

    public abstract int computeCost(int i);

    public abstract int findSlot(String s);

    /**
     * Returns an id that the listener and later update or stop calls use; in SlotPool, 0 means
     * nothing was started.
     */
    public abstract int start(int i, float f, float f1, int j, boolean flag, SlotListener slotlistener);

    public abstract int stop(int i, SlotListener slotlistener);

    public abstract int update(int i, float f, float f1, int j, SlotListener slotlistener);

    public void pause()
    {
        paused = true;
    }

    public void resume()
    {
        paused = false;
    }

    public void enqueue()
    {
        queued = true;
    }

    public void setChannel(int i)
    {
        // The channel indexes the mixer's currentPan array in getWeight, so it must lie within
        // that array.
        channel = i;
    }

    public void setFlagged(boolean flag)
    {
        flagged = flag;
    }

    protected void setIndex(int i)
    {
        index = i;
    }

    private int index;
    private boolean paused;
    private boolean queued;
    private boolean flagged;
    private int channel;
}
