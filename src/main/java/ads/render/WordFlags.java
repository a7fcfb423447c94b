package ads.render;

import ads.sort.Copyable;
import ads.util.ArrayOps;

/**
 * Array of integer flags.
 */
public class WordFlags implements FlagTarget, BitOps, Copyable
{
    /**
     * Every method without an index uses only words[0]; the At methods address any word and throw
     * ArrayIndexOutOfBoundsException past the array length.
     */
    private int[] words;

    /**
     * Initialize the flags.
     */
    public WordFlags()
    {
        // Call overload to allocate array.
        ensureSize(initialSize());
    }

    /**
     * Initialize the flags from source flags.
     */
    public WordFlags(WordFlags src)
    {
        // Copy array.
        words = ArrayOps.copyInts(src.words, words);
    }

    public final void clear(int mask)
    {
        // Just clear the first word.
        words[0] &= ~mask;
    }

    public final int getWordAt(int index)
    {
        return words[index];
    }

    public final boolean containsAll(int mask)
    {
        // Just test the first word.
        return (words[0] & mask) == mask;
    }

    /**
     * Determine if flag bits are already set in an array location.
     *
     * @param index Array index.
     *
     * @return True if all of the flag bits are already set.
     */
    public final boolean containsAllAt(int index, int mask)
    {
        return (words[index] & mask) == mask;
    }

    /**
     * Determine if any of the specified flag bits are already set.
     *
     * @return True if any of the flag bits are already set.
     */
    public final boolean containsAny(int mask)
    {
        // Just test the first word.
        return (mask & words[0]) != 0;
    }

    /**
     * Determine if any flag bits are already set in an array location.
     *
     * @param index Array index.
     *
     * @return True if any of the flag bits are already set.
     */
    public final boolean containsAnyAt(int index, int mask)
    {
        return (words[index] & mask) != 0;
    }

    /**
     * Get the initial size of this object's flag array.
     *
     * <p>Should be overridden by subclasses to indicate the number of integer
     * words of flags are required.</p>
     *
     * <p>The default implementation always returns 1: a structure with 32
     * boolean flags.</p>
     *
     * @return Number of integer words to allocate to this object initially.
     */
    protected int initialSize()
    {
        // This runs from the WordFlags constructor before subclass fields are initialized, so
        // overrides must not read instance fields.
        return 1;
    }

    @Override
    public final void setAt(int index, int mask)
    {
        words[index] |= mask;
    }

    /**
     * Set or clear flags at an array offset, according to a boolean condition.
     *
     * <p>If the condition is true then the flags are set, otherwise they are
     * cleared.</p>
     *
     * @param index Array index.
     * @param condition Set or clear condition.
     */
    public final void assignAt(int index, int mask, boolean condition)
    {
        if (condition)
        {
            setAt(index, mask);
        }
        else
        {
            clearAt(index, mask);
        }
    }

    /**
     * Set or clear the first word of this object's flags.
     */
    public final void assign(int mask, boolean condition)
    {
        assignAt(0, mask, condition);
    }

    /**
     * Set the size of the flag array.
     *
     * <p>This method can be called from a subclass constructor to resize the
     * array of integers in this object.</p>
     *
     * <p>The method preserves the values in the existing words.</p>
     * 
     * @param size Number of integer words the flags should be.
     */
    public void ensureSize(int size)
    {
        int[] oldWords = words;

        // Reallocates only when the length changes. Shrinking drops trailing words; growing keeps
        // the old words and zero-fills the rest, e.g. size 1 to 3 keeps word 0 and adds two zero
        // words.
        if (oldWords == null || oldWords.length != size)
        {
            // Allocate new array.
            words = new int[size];                        

            // If there was an array before.
            if (oldWords != null)
            {
                // Copy original words to new array.
                // Only copy the words that will fit into the new array.
                System.arraycopy(oldWords, 0, words, 0, size >= oldWords.length ? oldWords.length : size);
            } 
        }
    }

    @Override
    public final void set(int mask)
    {
        // Just set the first word.
        words[0] |= mask;
    }

    /**
     * Get this object's flag bits.
     */
    @Override
    public final int getBits()
    {
        // Only word 0 is reported, so FlagUtils searches see just the first 32 flags.
        return words[0];
    }

    @Override
    public final void clearAt(int index, int mask)
    {
        words[index] &= ~mask;
    }

    /**
     * Same action codes as BitFlags.test, applied to the word at index.
     */
    @Override
    public final boolean testAt(int index, int mask, int action)
    {
        switch (action)
        {
            // All.
            case 0:
                return (words[index] & mask) == mask;
            // Any.
            case 1:
                return (words[index] & mask) != 0;
            // Any but.
            case 2:
                return (words[index] & mask) == 0;
            // Only.
            case 3:
                return mask == words[index];
            case 4:
                return true;
        }

        return false;
    }

    @Override
    public final boolean test(int mask, int action)
    {
        // Just test the first word.
        return testAt(0, mask, action);
    }

    @Override
    public Object copy()
    {
        // Always builds a plain WordFlags, so a subclass that does not override copy loses its own
        // state here.
        return new WordFlags(this);
    }
}
