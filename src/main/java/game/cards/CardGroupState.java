/*
 * Tracks the cards added to one hand. Each added card updates counts per group, per rank and per
 * reduced card value, and is kept in a used list. Adding cards only sets a dirty flag. The result
 * count is recomputed lazily by ensureUpdated, which asks the subclass to update every slot and
 * sums the values of selected slots. Callers then fetch results by index: apply fills a HandRank
 * through the subclass applyOne, and applyFirst tries indexes in order and falls back to
 * applyDefault.
 */
package game.cards;

import ads.render.BitFlags;
import ads.render.FlagUtils;
import ads.util.ArrayOps;
import ads.util.IntBlockList;

public abstract class CardGroupState extends BitFlags
{
    public CardGroupState(CardSpec spec, int first, int secondary, int scope)
    {
        this.spec = spec;
        // The count arrays are sized from the spec: one entry per rank, per group and per card
        // index.
        this.rankCounts = new int[spec.getTotalRanks()];
        this.groupCounts = new int[spec.getGroupTotal()];
        this.periodCounts = new int[spec.getCardTotal()];
        this.firstCount = first;
        this.secondCount = secondary;
        this.resultScope = scope;
        // One slot is created per result scope entry, through the subclass factory.
        usedCards = new IntBlockList(secondary, secondary);

        slots = new CardSlot[scope];
        for(int i = 0; i < scope; i++)
        {
            slots[i] = createSlot(spec);
        }
    }

    /**
     * Negative indexes mean no result; zero and above are real results.
     */
    public static boolean found(int index){
        return index >= 0;
    }


    public void reset()
    {
        ArrayOps.fillInts(this.groupCounts, 0, 0, groupCounts.length);
        ArrayOps.fillInts(this.rankCounts, 0, 0, rankCounts.length);
        ArrayOps.fillInts(this.periodCounts, 0, 0, periodCounts.length);
        usedCards.clear();
        dirty = false;
        // Slots are not cleared here; the next recompute updates each of them again.
        rResultCount = 0;
    }

    public final int getUsedCount()
    {
        return usedCards.size();
    }

    public boolean addCard(int card)
    {
        final int reduced = spec.reducePeriod(card);

        // Unless containsAny(1) reports that flag as set, a card whose period-reduced value was
        // already added is rejected, returning false and leaving every count unchanged.
        if(!containsAny(1) && periodCounts[reduced] > 0)
            return false;

        usedCards.add(card);

        final int g = spec.groupOfCyclic(card), r = spec.rankOfCyclic(card);
        this.groupCounts[g]++;
        this.rankCounts[r]++;
        this.periodCounts[reduced]++;
        // Marks the cached result count as stale so the next getResultCount or findSlot call
        // recomputes it.
        dirty = true;
        return true;
    }

    public final void addCards(int[] cards){
        addCardRange(cards, 0, cards.length);
    }

    public final void addCardRange(int[] cards, int offset, int len)
    {
        // len becomes the end position. addCard's result is ignored, so rejected duplicates are
        // skipped silently.
        len += offset;
        for(int i = offset; i < len; i++){
            addCard(cards[i]);
        }
    }

    protected final int collectRank(IntBlockList cardGroupKeys, IntBlockList source, int rank, int maxCount)
    {
        return collectMatching(cardGroupKeys, source, rank, -1, maxCount);
    }

    /**
     * Adds to the second list the cards of the first that match the given rank and,
     * unless group is -1, the given group; stops once maxCards were added
     */
    protected int collectMatching(IntBlockList cardGroupKeys, IntBlockList source, int rank, int group, int maxCards)
    {
        int count = 0;
        final int[] data = cardGroupKeys.getData();
        final int size = cardGroupKeys.size();

        for(int i = 0; i < size; i++)
        {
            int val = data[i];
            int r = spec.rankOfCyclic(val), g = spec.groupOfCyclic(val);
            // group -1 accepts any group. The limit is checked only after a match is added, so a
            // maxCards of zero or less still adds the first match.
            if(r == rank && (group == -1 || g == group))
            {
                source.add(val);
                count++;
                if(count >= maxCards)
                    break;
            }
        }

        return count;
    }

    protected final void ensureUpdated()
    {
        if(dirty){
            // The flag is cleared after recomputing, so repeated reads between card additions
            // reuse rResultCount.
            recomputeResult();
            dirty = false;
        }
    }

    protected int defaultIndex(){
        return -1;
    }

    public int applyDefault(HandRank candidate)
    {
        int index = defaultIndex();
        IntBlockList cards = candidate.getCards();
        // The candidate's cards are replaced by the full used list, and it gets the default index
        // (-1 unless a subclass overrides defaultIndex).
        cards.clear();
        cards.addAll(getUsedCards());
        candidate.setIndex(index);
        return index;
    }

    public final int applyAny(HandRank candidate){
        return applyFirst(candidate, 0);
    }

    public final int applyAt(int index, HandRank candidate){
        return apply(index, candidate, 0);
    }

    public final int apply(int index, HandRank candidate, int bFlags)
    {
        // The candidate is reset first so nothing from a previous attempt leaks into this result.
        candidate.reset();
        index = applyOne(index, candidate);

        candidate.setIndex(index);

        // With flag bit 1 set and a found result, every used card not in the result's cards is
        // copied into its secondary cards.
        if(FlagUtils.containsAny(bFlags, 1) && found(index))
            CardSpec.collectComplement(getUsedCards(), candidate.getCards(), candidate.getSecondaryCards());
        return index;
    }

    public final int applyFirst(HandRank candidate, int bFlags)
    {
        final int count = getResultCount();
        // Indexes are tried from 0 upward and the first found result wins. With a result count of
        // zero, this goes straight to the default.
        for(int i = 0; i < count; i++)
        {
            int index = apply(i, candidate, bFlags);
            if(found(index))
                return index;
        }
        return applyDefault(candidate);
    }

    protected abstract CardSlot createSlot(CardSpec spec);

    protected abstract void updateSlot(CardSlot slot, int group);

    public final CardSlot getSlot(int group){
        return slots[group];
    }

    protected abstract int applyOne(int index, HandRank candidate);

    /**
     * Gets the slot and its offset associated with the passed in index, if possible
     */
    protected final CardSlot findSlot(int index, int[] offset)
    {
        // Walks the slots from the last to the first, adding their values, until the running total
        // passes index. For example, with slot values 3, 0, 2 for slots 0 to 2 and index 3: slot 2
        // brings the total to 2, slot 1 keeps it at 2, and slot 0 reaches 5, so slot 0 is returned
        // with offset 1. Returns null when index is at or past the total.
        ensureUpdated();
        CardSlot g = null;

        int soFar = 0;
        for(int i = resultScope - 1; i >= 0; i--)
        {
            g = getSlot(i);
            int val = g.getValue() + soFar;
            if(val > index)
            {
                if(offset != null)
                    offset[0] = index - soFar;
                return g;
            }
            soFar = val;
        }
        return null;
    }

    protected final IntBlockList getUsedCards(){
        return usedCards;
    }

    public final int getFirstCount(){
        return firstCount;
    }

    public final int getSecondCount(){
        return secondCount;
    }

    public final int countGroupsAtLeast(int nCount)
    {
        // With nCount 0 every group is counted.
        int n = 0;
        for(int i = 0; i < groupCounts.length; i++)
        {
            if(groupCounts[i] >= nCount)
                n++;
        }
        return n;
    }

    public final int getResultCount(){
        ensureUpdated();
        return rResultCount;
    }

    public final int countGroups(){
        return groupCounts.length;
    }

    public final CardSpec getSpec(){
        return spec;
    }

    public final int getRankCount(int rank){
        return rankCounts[rank];
    }

    /**
     * Updates every slot and sums the values of the slots whose selection is their own index
     */
    protected void recomputeResult()
    {
        // A slot's value counts toward the result only when updateSlot left it selected at its own
        // position. findSlot, in contrast, adds up every slot's value.
        CardSlot slot;
        int sum = 0, selected, index;
        for(int i = 0; i < resultScope; i++)
        {
            slot = getSlot(i);
            index = i + 0;
            updateSlot(slot, index);
            selected = slot.getSelected();
            if(selected == index)
                sum += slot.getValue();
        }
        setResultCount(sum);
    }

    protected void setResultCount(int count){
        rResultCount = count;
    }

    public final int getGroupCount(int groupIndex){
        return groupCounts[groupIndex];
    }

    protected final int[] getRankCounts(){
        return rankCounts;
    }


    public void copyFrom(final CardGroupState source)
    {
        // The copy assumes both states come from specs with the same dimensions, since each array
        // is copied to this state's own length. The source's slots and cached count are not
        // copied; the dirty flag forces a recompute instead.
        System.arraycopy(source.groupCounts, 0, this.groupCounts, 0, groupCounts.length);
        System.arraycopy(source.rankCounts, 0, this.rankCounts, 0, rankCounts.length);
        System.arraycopy(source.periodCounts, 0, this.periodCounts, 0, periodCounts.length);
        this.usedCards.clear();
        this.usedCards.addAll(source.usedCards);
        dirty = true;
        rResultCount = 0;
    }

    private int rResultCount;

    private boolean dirty;

    private final int firstCount, secondCount, resultScope;

    private final CardSlot[] slots;

    private final CardSpec spec;

    private final int rankCounts[], groupCounts[], periodCounts[];

    private final IntBlockList usedCards;

}
