package ads.render;

/**
 * Single word int flags with test methods.
 */
public abstract class BitFlags implements FlagTarget
{
    private int bits;

    /**
     * Initialize bits to zero.
     */
    public BitFlags()
    {
    }

    /**
     * Initialize bits from source bits.
     */
    public BitFlags(BitFlags src)
    {
        this.bits = src.bits;
    }

    public final void clear(int mask)
    {
        bits &= ~mask;
    }

    /**
     * Determine if all flag bits are already set.
     *
     * @return True if all of the flag bits are already set.
     */
    public final boolean containsAll(int mask)
    {
        // A zero mask always passes here.
        return (bits & mask) == mask;
    }

    /**
     * Determine if any flag bits are already set.
     *
     * @return True if any of the flag bits are already set.
     */
    public final boolean containsAny(int mask)
    {
        // A zero mask never passes here.
        return (mask & bits) != 0;
    }

    /**
     * Assign flag bits to an integer.
     *
     * @param flags Bit flags.
     */
    public final void setBits(int flags)
    {
        bits = flags;
    }

    /**
     * Set or clear flag bits.
     *
     * @param set True to set, false to clear the flags.
     */
    public final void assign(int mask, boolean set)
    {
        if (set)
        {
            // Set the flag bits.
            set(mask);
        }
        else
        {
            // Clear the flag bits.
            clear(mask);
        }
    }
    
    @Override
    public final void set(int mask)
    {
        bits |= mask;
    }    
    
    /**
     * Action codes: 0 all mask bits set, 1 any set, 2 none set, 3 bits exactly equal mask, 4
     * always true, anything else false. With bits 0b0110 and mask 0b0010, codes 0 and 1 pass and
     * codes 2 and 3 fail.
     */
    @Override
    public final boolean test(int mask, int action)
    {
        switch (action)
        {
            // All.
            case 0:
                return (bits & mask) == mask;
            // Any.
            case 1:
                return (bits & mask) != 0;
            // Any but.
            case 2:
                return (bits & mask) == 0;
            // Only.
            case 3:
                return mask == bits;
            case 4:
                return true;
        }
        return false;
    }    

    @Override
    public final int getBits()
    {
        return bits;
    }
}
