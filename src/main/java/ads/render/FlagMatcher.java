/*
 * Matches int flag words against one fixed mask and test action.
 */
package ads.render;

public class FlagMatcher
{
    private final int action;
    private final int mask;

    public FlagMatcher(int action, int mask)
    {
        this.action = action;
        this.mask = mask;
    }

    public boolean matches(int flags)
    {
        // Action 0 needs all mask bits, 1 any, 2 none, 3 exact equality.
        return FlagUtils.matches(flags, mask, action);
    }
}
