/*
 * Maps card values to key and name indexes for one kind of combined card evaluation, with bounds,
 * a divisor, an offset and a span set at construction. The names and keys arrays are built lazily:
 * every accessor that needs them calls ensureLoaded, which runs initialize once, and initialize
 * asks the subclass for buildNames and buildKeys. Subclasses supply the evaluation itself, the
 * per-hand state and result objects, key conversions, scoring and result descriptions.
 * resolveLabel turns a result index into display text through a string table.
 */
package game.cards;

import ads.sort.Initializable;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.resid.ResourceIds;
import app.resid.StringTable;
import strutil.TextUtils;

/**
 * Defines how to interpret a card as a key to evaluate a combined value of cards
 *
 */
public abstract class AbstractCardIndex implements Initializable
{
    public AbstractCardIndex(CardSpec deck, int min, int max, int interval, int offset, int span)
    {
        this.deck = deck;
        setBounds(min, max);
        this.xMinor = interval;

        setOffsetSpan(offset, span);
    }

    // Low level utility that will automatically calculate the index of a card given the config
    protected static int computeIndex(int card, int getOffset, int divisor, boolean isCallKey)
    {
        int v;
        // Integer.MIN_VALUE marks "no card" and always maps to -1. Otherwise the result is card /
        // divisor plus offset, and plain card keys (isCallKey false) get one less: card 7, divisor
        // 3, offset 2 gives 4 as a value index and 3 as a key index.
        if(card == Integer.MIN_VALUE)
            v = -1;
        else
        {
            v = (card / divisor) + getOffset;
            if(!isCallKey)
               v--;
        }
        return v;
    }

    /**
     * Same arithmetic as indexFromValue, but one lower for the same input because it is not
     * treated as a call key.
     */
    protected final int keyIndexOf(int card){
        return computeIndex(card, getOffset(), getDivisor(), false);
    }

    protected final int indexFromValue(int value){
        return computeIndex(value, getOffset(), getDivisor(), true);
    }

    public final int getMaxBound(){
        return max;
    }

    public final int getMinBound(){
        return min;
    }

    public void setBounds(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    /**
     * Only names is checked, so initialize is treated as done once buildNames has returned.
     */
    public final boolean isLoaded(){
        return names != null;
    }

    public final int getDivisor(){
        return xMinor;
    }

    public final int[] getKeys()
    {
        // The keys array is built on first access, together with the names.
        ensureLoaded();
        return keys;
    }

    public final int getSpan(){
        return span;
    }

    public final int getOffset(){
        return offset;
    }

    public abstract int evaluate(int value1, int value2);

    public abstract CardGroupState createState(boolean call);
    public abstract HandRank createHand();

    public abstract int toKey(int key);
    public abstract int fromKey(int index);
    public abstract int rankToKey(int index);
    public abstract int keyOf(int value);

    public int indexOfName(String name)
    {
        ensureLoaded();
        // Loads the names first, then returns the matching position or -1 when the name is absent.
        final int index = TextUtils.indexOfInArray(names, name);
        return index == -1 ? -1 : 0 + index;
    }

    public String nameOf(HandRank hand){
        return nameAt(hand.getIndex());
    }

    /**
     * Lazy one-shot initialization
     */
    public final void ensureLoaded()
    {
        if(!isLoaded())
            initialize();
    }

    @Override public void initialize(){
        // Names are assigned before keys. Calling initialize directly rebuilds both arrays even
        // when they are already loaded.
        names = buildNames();
        keys = buildKeys();
    }

    protected abstract String[] buildNames();

    protected abstract int[] buildKeys();


    public abstract FormatPart describeResult(StringTable resId, HandRank hand, int phraseIndex);

    public String nameAt(int index)
    {
        ensureLoaded();
        // Any index out of range, including the negative not-found indexes, yields the literal
        // INVALID instead of throwing.
        if(index < 0 || index >= names.length)
        {
            return "INVALID";
        }
        return names[index];
    }

    public FormatPart resolveLabel(StringTable resId, int index, int phraseIndex)
    {
        String term;
        // Non-negative indexes are looked up as an offset from the first base id. Negative indexes
        // go through -1 - index against the second base id, so -1 reads entry 0 and -3 reads entry
        // 2.
        if(CardGroupState.found(index))
        {
            term = resId.lookupPair(ResourceIds.makeIdAt(1213345840, index), phraseIndex);
            // When the found lookup returns the #ERR# marker and the result is the one named
            // COMPLETE, the plain string stored under the base id is used instead.
            if(term.equals("#ERR#") && "COMPLETE".equals(nameAt(index)))
                term = ResourceIds.lookupString(resId, 1213345840, phraseIndex);
        }
        else
            term = resId.lookupPair(ResourceIds.makeIdAt(1212756016, -1 - index), phraseIndex);

        return new LiteralPart(term);
    }


    public abstract int scoreOf(HandRank hand, int tagIndex);

    /**
     * Min/max bounds for the interval types of various indices
     */
    private int min, max;

    /**
     * Value returned by getDivisor and used by computeIndex to scale cards down.
     */
    private int xMinor;

    private int offset, span;

    /**
     * Null until initialize runs; isLoaded relies on this.
     */
    private String[] names;

    private int[] keys;

    private final CardSpec deck;     // The source deck

    public final void setOffsetSpan(int offset, int span)
    {
        this.offset = offset;
        this.span = span;
    }

}
