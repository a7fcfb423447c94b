package ads.render;

import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;
import strutil.TextUtils;
import strutil.Tokenizer;

/**
 * Static utility methods for flag bits.
 */
public class FlagUtils
{
    /**
     * countMatchingList casts a list's backing array to FlagTarget[], which works only when that
     * array was created as FlagTarget[], for example by this factory.
     */
    public static final ArrayFactory FLAG_ARRAY_FACTORY = new ArrayFactory()
    {
        @Override
        public Object[] newArray(int size)
        {
            return new FlagTarget[size];
        }
    };

    public static final ArrayFactory SETTER_ARRAY_FACTORY = new ArrayFactory()
    {
        @Override
        public Object[] newArray(int size)
        {
            return new BitOps[size];
        }
    };

    /**
     * Combine flags with an inverted flag set.
     */
    static public int andNot(int dest, int andNot)
    {
        // Clears every andNot bit in dest, e.g. dest 0b1011 with andNot 0b0011 gives 0b1000.
        int mask = ~andNot;
        int result = dest & mask & mask;
        return result;
    }

    public static int countMatchingList(ObjectBlockList entries, int mask, int action, int offset, int count, ObjectBlockList matches)
    {
        return countMatching((FlagTarget[])entries.getData(), mask, action, offset, count, matches);
    }

    /**
     * Count matching entries.
     *
     * @param entries Entries to count.
     * @param mask Mask to check against entry flag bits.
     * @param offset Offset into the array of entries to start counting at.
     * @param count Number of entries to count.
     *
     * @param action Test action.
     *
     * @return Number of entries whose flag bits pass the test.
     */
    public static int countMatching(FlagTarget[] entries, int mask, int action, int offset, int count, ObjectBlockList matches)
    {
        // Scans offset to offset + count - 1, which must lie within the array; null entries are
        // skipped and not counted. Unless matches is null, matching entries are appended to it in
        // array order.
        int result = 0;

        for (int i = offset, n = offset + count; i < n; i++)
        {
            FlagTarget entry = entries[i];

            if (entry != null)
            {
                if (FlagUtils.matches(entry.getBits(), mask, action))
                {
                    result++;

                    if (matches != null)
                    {
                        matches.add(entry);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Get the first item in a list whose flag bits pass the test.
     *
     * <p>Null entries in the list are skipped.</p>
     *
     * @return <code>null</code> if no item passes the test.
     */
    public static FlagTarget findMatch(ObjectBlockList list, int mask, int action)
    {
        return FlagUtils.findMatchFrom(list, mask, action, 0);
    }

    /**
     * Get the first item in a list whose flag bits pass the test.
     *
     * <p>Null entries in the list are skipped.</p>
     *
     * @param offset Not used; the search always starts at the first entry.
     *
     * @return <code>null</code> if no item passes the test.
     */
    public static FlagTarget findMatchFrom(ObjectBlockList objects, int mask, int action, int offset)
    {
        int i = FlagUtils.findMatchIndex(objects, mask, action, offset);

        return i != -1 ? (FlagTarget)objects.get(i) : null;
    }

    /**
     * Get the index in a list of the first item whose flag bits pass the test.
     *
     * <p>Null entries in the list are skipped.</p>
     *
     * @param offset Not used; the search always starts at the first entry.
     *
     * @return -1 if no matching entry was found. Otherwise the index of the entry.
     */
    public static int findMatchIndex(ObjectBlockList objects, int mask, int action, int offset)
    {
        // offset is reused as the result and starts at -1, the not-found value.
        offset = -1;

        for (int i = 0, n = objects.size(); i < n; i++)
        {
            FlagTarget sprite = (FlagTarget)objects.get(i);

            if (sprite != null)
            {
                if (FlagUtils.matches(sprite.getBits(), mask, action))
                {
                    offset = i;
                    break;
                }
            }
        }

        return offset;
    }

    /**
     * Test the specified flags against a bit flag value using an action.
     *
     * @param flags Flags to test.
     * @param mask Bits to test.
     * @param action Test action constant.
     *
     * @return False if the the test fails.
     */
    public static boolean matches(int flags, int mask, int action)
    {
        boolean result;
        // Example with flags 0b0101 and mask 0b0100: codes 0 and 1 pass, code 2 fails, and code 3
        // fails because another bit is also set. Codes outside 0 to 4 always fail.
        switch (action)
        {
            // All.
            case 0:
                result = (flags & mask) == mask;
                break;
            // Any.
            case 1:
                result = (flags & mask) != 0;
                break;
            // Any but.
            case 2:
                result = (flags & mask) == 0;
                break;
            // Only.
            case 3:
                result = mask == flags;
                break;
            // Zero.
            case 4:
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * Determine if all flag bits are already set.
     *
     * @param flags Target for flags test.
     * @param mask Bits to test.
     *
     * @return True if all of the flag bits are already set.
     */
    public static boolean containsAll(int flags, int mask)
    {
        return (flags & mask) == mask;
    }

    /**
     * Determine if any of the specified flag bits are already set.
     *
     * @param flags Target for flags test.
     * @param test Bits to test.
     *
     * @return True if any of the flag bits are already set.
     */
    public static boolean containsAny(int flags, int test)
    {
        return (flags & test) != 0;
    }

    /**
     * Parse bit values from a delimited string.
     *
     * @param value The string containing flag name values.
     * @param names Flag identifier names.
     * @param bits Bit flag values.
     * @param delimiter Token delimiter.
     */
    public static int parseFlags(String value, char delimiter, String[] names, int[] bits)
    {
        // Convert provided string to tokens.
        String[] tokens = new Tokenizer(value, delimiter).getTokens();

        return parseFlagValues(tokens, names, bits);
    }

    /**
     * Parse an array of bit flag values from an array of tokens and a values table.
     *
     * @param tokens The tokens to lookup in the value table.
     * @param names Flag identifier names.
     * @param values Bit values matching the names.
     */
    public static int parseFlagValues(String[] tokens, String[] names, int[] values)
    {
        int result = 0;

        for (int i = 0; i < tokens.length; i++)
        {
            String token = tokens[i];

            // Names must match exactly and names[i] must pair with values[i]; an empty token array
            // yields 0.
            int pos = TextUtils.indexOfInArray(names, token);

            // If the token is not present in the provided list of names.
            if (pos == -1)
            {
                // Any unknown token aborts the whole parse, so no partial result is returned.
                throw new IllegalArgumentException("XmlDataObject.parseFlags(): Invalid flag: " + token);
            }

            int value = values[pos];
            result = FlagUtils.combine(result, value);
        }

        return result;
    }

    /**
     * Combine a set of bit flags into an integer value.
     *
     * <p>Add the bit flag values onto an existing integer.</p>
     *
     * @param flags Bit flags. Normally each bit value will be unique.
     *
     * @return 32 bit integer with flags combined to existing value.
     */
    public static int combine(int dest, int flags)
    {
        // OR is idempotent, so repeated flags add nothing: combine(0b0001, 0b0100) gives 0b0101,
        // and combining 0b0100 again changes nothing.
        return dest |= flags;
    }

    /**
     * Set flags in an array of flag objects.
     *
     * @param flags Flag bits.
     * @param flagObjects Objects with flag bits.
     */
    public static void setAll(FlagTarget[] flagObjects, int flags)
    {
        FlagUtils.setRange(flagObjects, 0, flagObjects.length, flags);
    }

    public static void setRange(FlagTarget[] flagObjects, int offset, int count, int flags)
    {
        // Entries are not null-checked; a null in the range throws NullPointerException, and the
        // range must lie within the array.
        for (int i = offset, n = offset + count; i < n; i++)
        {
            FlagTarget flagObject = flagObjects[i];

            flagObject.set(flags);
        }
    }

    /**
     * Set or clear a set of bit flags on an integer.
     *
     * @param dest The integer value to apply flags to.
     * @param flags The bit flag values to apply to the integer.
     * @param set True to set, false to clear.
     * @return The flags applied to the original value.
     */
    public static int combineOrClear(int dest, int flags, boolean set)
    {
        // Example: dest 0b0110 with flags 0b0010 gives 0b0110 when setting and 0b0100 when
        // clearing.
        int result;
        if (set)
        {
            result = FlagUtils.combine(dest, flags);
        }
        else
        {
            result = FlagUtils.andNot(dest, flags);
        }

        return result;
    }
}
