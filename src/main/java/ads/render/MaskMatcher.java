/*
 * Filter that accepts FlagTarget objects whose flags pass a mask test set through setMaskValue.
 */
package ads.render;

import ads.sort.Filter;

public class MaskMatcher extends Filter
{
    private int mask;
    private int value;

    @Override
    public final boolean accepts(Object src)
    {
        FlagTarget target = (FlagTarget)src;
        // Value is the test action, so with defaults of zero, BitFlags and WordFlags accept every
        // object.
        boolean result = target.test(mask, value);

        return result;
    }

    public void setMaskValue(int mask, int value)
    {
        this.mask = mask;
        this.value = value;
    }
}
