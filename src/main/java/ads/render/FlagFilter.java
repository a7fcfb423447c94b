package ads.render;

import ads.sort.Filter;

/**
 * Accepts objects whose flag word at an offset passes a mask test, with the action codes of
 * {@link BitOps#testAt(int, int, int)}. Every tested object must implement BitOps.
 */
public class FlagFilter extends Filter
{
    private int offset;
    private int mask;
    private int action;

    public void setMasks(int offset, int mask, int action)
    {
        this.offset = offset;
        this.mask = mask;
        this.action = action;
    }

    @Override
    public boolean accepts(Object o)
    {
        return ((BitOps) o).testAt(offset, mask, action);
    }
}
