package app.bits;

/**
 * Combinations of k out of n items as bit masks (bit i set when item i is taken), in
 * colexicographic order: the masks of one size in increasing numeric value. In this order the
 * first binomial(n, k) masks of size k are exactly those within the lowest n bits.
 */
public abstract class Combinations
{
    /**
     * The mask of the given rank among the combinations of k items: rank 0 is the lowest k bits,
     * and for k 2 the ranks 0, 1, 2, 3 give 0b011, 0b101, 0b110, 0b1001.
     */
    public static int combinationMask(int k, int rank)
    {
        int mask = 0;
        for(int i = k; i > 0; i--)
        {
            // Highest item c with binomial(c, i) <= rank (combinatorial number system)
            int c = i - 1;
            long count = 0, next = 1;
            while(next <= rank)
            {
                c++;
                count = next;
                next = next * (c + 1) / (c + 1 - i);
            }
            rank -= (int) count;
            mask |= 1 << c;
        }
        return mask;
    }

    /**
     * The combination after the given one with the same number of items, within the lowest n
     * bits; after the last one it starts again from the first.
     */
    public static int nextCombination(int n, int mask)
    {
        if(mask == 0)
            return 0;
        final int low = mask & -mask, ripple = mask + low;
        final int next = (((ripple ^ mask) >>> 2) / low) | ripple;
        if(n < 32 && (next >>> n) != 0 || next == 0)
            return (1 << Integer.bitCount(mask)) - 1;
        return next;
    }
}
