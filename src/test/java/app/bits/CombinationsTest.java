/*
 * Checks that combinationMask ranks the 20 three-bit masks below 1 << 6 in strictly increasing
 * order, so they are all of them, and that nextCombination steps each to the next, wrapping from
 * the last, 0b111000, back to 0b111.
 */
package app.bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombinationsTest
{
    @Test
    public void ranksAndStepsWalkEachSubsetOnceInOrder()
    {
        // The 20 ways to take 3 of 6 cards
        int previous = 0;
        for(int rank = 0; rank < 20; rank++)
        {
            int mask = Combinations.combinationMask(3, rank);
            assertEquals(3, Integer.bitCount(mask));
            assertTrue(mask > previous && mask < 1 << 6);
            assertEquals(rank == 19 ? 0b111 : Combinations.combinationMask(3, rank + 1),
                Combinations.nextCombination(6, mask));
            previous = mask;
        }
    }
}
