package ads.render;

import ads.sort.Sink;

/**
 * Apply flags to items passed through a rendering chain.
 */
public class FlagApplier extends Sink
{
    private int index;
    // True to set flags, false to clear flags.
    private boolean setMode;
    private int mask;

    /**
     * Targets must implement BitOps; mask is set or cleared in word index of each, and 0 is always
     * returned.
     */
    @Override
    public int offer(Object target)
    {
        BitOps bitOps = (BitOps)target;

        if (setMode)
        {
            bitOps.setAt(index, mask);
        }
        else
        {
            bitOps.clearAt(index, mask);
        }

        return 0;
    }
}
