/*
 * Result of evaluating a hand: an index, where -1 means no result, plus the cards that form it and
 * the secondary cards left over. Indexed results compare by index value, and two results without
 * an index compare equal.
 */
package game.cards;

import ads.sort.ComparisonUtil;
import ads.util.IntBlockList;

public class HandRank implements Comparable
{
    public HandRank(CardSpec spec)
    {
        this.spec = spec;
    }

    public final boolean hasIndex(){
        return CardGroupState.found(index);
    }

    public final int getIndex(){
        return index;
    }

    public void setIndex(int index){
        this.index = index;
    }


    @Override public int compareTo(Object another)
    {
        HandRank b = (HandRank) another;
        // When both sides have an index, the smaller index compares lower.
        return !hasIndex() ? (!b.hasIndex() ? 0 : 1) : (!b.hasIndex() ? 2 : ComparisonUtil.compareInt(index, b.index));
    }

    public void reset()
    {
        // Back to "no result" with empty card lists, ready for CardGroupState.apply to refill.
        this.index = -1;
        this.cards.clear();
        this.secondaryCards.clear();
    }


    public void copyFrom(HandRank source)
    {
        // The list contents are copied, so the two results do not share card lists afterward.
        this.index = source.index;
        this.cards.clear();
        this.cards.addAll(source.cards);
        this.secondaryCards.clear();
        this.secondaryCards.addAll(source.secondaryCards);
    }


    public final IntBlockList getCards(){
        return cards;
    }

    public final IntBlockList getSecondaryCards(){
        return secondaryCards;
    }

    protected final CardSpec spec;

    private int index = -1;

    private final IntBlockList cards = new IntBlockList(5, 10), secondaryCards = new IntBlockList(5, 10);

}
