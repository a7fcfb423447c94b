/*
 * Slot whose cards list is read as consecutive runs. The extras store the run sizes, and a
 * parallel list stores a flag key for each run. countSubsets counts the len-card subsets available
 * across all runs. collectSubset picks the subset at a given position in that run-by-run order and
 * copies its cards out.
 */
package game.cards;

import ads.util.IntBlockList;
import app.math.MathUtil;
import app.bits.Combinations;

public abstract class FlaggedCardSlot extends CardSlot
{
    public FlaggedCardSlot(CardSpec spec)
    {
        super(spec);
        matches = new IntBlockList(4, 8);
    }

    @Override public void reset()
    {
        super.reset();
        // super.reset clears the cards, extras, selection and cached value; the flag keys are
        // cleared here to match.
        matches.clear();
    }

    protected final void addFlag(int key){
        matches.add(key);
    }

    public final boolean isFlagged(int index){
        return matches.contains(index);
    }

    /**
     * Adds a set of cards bearing a flag index with it
     */
    public final void addFlagged(int key, int cards)
    {
        // The key and the run size are added together, so flagAt(i) and extraAt(i) describe the
        // same run as long as extras are added only this way.
        addFlag(key);
        addExtra(cards);
    }

    /**
     * Counts the subsets of the given size over all extra groups
     */
    protected final int countSubsets(int len)
    {
        int count = 0;
        for(int i = 0, n = extraCount(); i < n; i++)
        {
            int groupSize = extraAt(i);
            // Runs shorter than len contribute nothing.
            if(groupSize == len)
                count++;
            else if(groupSize > len)
                count += MathUtil.binomial(groupSize, len);
        }
        return count;
    }

    public final int getFlagCount(){
        return matches.size();
    }

    public final int flagAt(int index){
        return matches.get(index);
    }


    protected final void collectSubset(IntBlockList out, int startIndex, int len)
    {
        IntBlockList cards = getCards();

        int[] b = cards.getData();
        out.size();

        int groupSize, subCount, j = 0;
        int uSumSets = 0, uSoFar = 0;

        // j tracks where each run starts in the cards array. It advances for every run, even runs
        // too short to use. For runs of sizes 2 and 3 with len 2, startIndex 2 skips the first
        // run's single subset and then takes position 1 of the second run's three subsets, drawn
        // from cards 2 to 4.
        for(int i = 0, n = extraCount(); i < n; i++)
        {
            groupSize = extraAt(i);
            if(groupSize >= len)
            {
                subCount = MathUtil.binomial(groupSize, len);

                uSumSets += subCount;
                // Once the running total passes startIndex, this run contains the requested
                // subset. A startIndex at or past the total adds nothing.
                if(uSumSets > startIndex)
                {
                    // Break here and use this group to produce a subset
                    int offset = startIndex - uSoFar;
                    // The combination mask has one bit per chosen card; bit k selects the k-th
                    // card of the current run.
                    final int subset = Combinations.combinationMask(len, offset);

                    for(int k = 0; k < groupSize; k++){
                        if((subset & (1 << k)) != 0){
                            out.add(b[j + k]);
                        }
                    }
                    break;
                }
                uSoFar += subCount;
            }
            j += groupSize;
        }
    }

    private final IntBlockList matches;
}
