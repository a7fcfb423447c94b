/*
 * Base for one slot of a hand state. It holds a list of cards, a list of extra integers, a
 * selected index and a cached value. getValue computes the value through the subclass once and
 * caches it until reset, with -1 meaning not yet computed.
 */
package game.cards;

import ads.util.IntBlockList;

public abstract class CardSlot
{
    protected abstract int computeValue();

    public CardSlot(CardSpec spec)
    {
        this.spec = spec;
        // Initial capacities only; both lists grow as needed.
        this.cards = new IntBlockList(8, 16);
        this.xStripes = new IntBlockList(2, 4);
    }

    protected final int extraCount(){
        return xStripes.size();
    }

    public final void addExtra(int stripe){
        xStripes.add(stripe);
    }

    protected final CardSpec getSpec(){
        return spec;
    }
    
    public final IntBlockList getCards(){
        return cards;
    }

    /**
     * Index recorded by setSelected; the owning state counts this slot's value
     * only when it equals the slot's own index
     */
    public final int getSelected(){
        return selected;

    }

    public final void setSelected(int val){
        selected = val;
    }

    public final int getValue()
    {
        // The cached value is computed on first request after construction or reset.
        if(val == -1)
            val = computeValue();
        return val;
    }

    protected final int extraAt(int index){
        return xStripes.get(index);
    }

    public void reset()
    {
        // Returns the slot to its unselected, uncomputed state so it can be reused for the next
        // update.
        selected = -1;
        cards.clear();
        xStripes.clear();
        val = -1;
    }

    private IntBlockList xStripes;
    private final IntBlockList cards;

    private int selected = -1, val = -1;
    private final CardSpec spec;
}
