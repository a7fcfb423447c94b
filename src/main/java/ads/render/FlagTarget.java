package ads.render;

/**
 * An object with int flag bits.
 */
public interface FlagTarget
{
    /**
     * Test this target's state against a flag mask.
     *
     * @param mask Bit mask used in test.
     * @param action Test action.
     */
    boolean test(int mask, int action);

    /**
     * Set target flag bits.
     *
     * @param mask Bits to set.
     */
    void set(int mask);

    /**
     * Get target flag bits.
     *
     * @return Flag bits.
     */
    int getBits();
}
