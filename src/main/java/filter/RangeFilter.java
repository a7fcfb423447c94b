package filter;

import ads.render.BitOps;
import ads.sort.Filter;

/**
 * Accepts the objects whose flag word at index passes a FlagUtils.matches test of mask with
 * action (0 all, 1 any, 2 none, 3 only, 4 anything). The objects must implement BitOps.
 */
public class RangeFilter extends Filter {

    private int index;
    private int mask;
    private int action;

    @Override
    public final boolean accepts(Object obj) {
        return ((BitOps) obj).testAt(index, mask, action);
    }

    public void setRange(int index, int mask, int action) {
        this.index = index;
        this.mask = mask;
        this.action = action;
    }
}
