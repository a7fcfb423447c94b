/*
 * Adds two static card caches and two searches over the indexes that nextIndex yields for
 * positions 0, 1, 2 and so on.
 */
package game.launcher;

import app.account.AccountGroup;
import app.property.PropertyBag;
import app.store.PurchaseManager;
import ads.request.LevelGroup;
import game.cards.AbstractCardIndex;
import game.cards.CardSpec;
import game.cards.HandRank;

public abstract class ScriptedLevel extends Level {
    private static CardSpec primaryCache;
    private static AbstractCardIndex secondaryCache;


    /** Non-cloning construction.
     */
    public ScriptedLevel(final WorldScene func,
                          final PropertyBag definition,
                          final AccountGroup accountInterface,
                          final PurchaseManager ifc,
                          final LevelGroup[] group) {

        super(func, definition, accountInterface, ifc, group);
    }


    /** Cloning construction.
     */
    public ScriptedLevel(final Level other) {
        super(other);
    }


    public static CardSpec getPrimaryCache() {
        return primaryCache;
    }


    public static AbstractCardIndex getSecondaryCache() {
        return secondaryCache;
    }


    protected static int sumSeries(int base, int increment, int limit) {
        // Returns base × (limit + 1) + increment × limit × (limit + 1) / 2: base 2, increment 3
        // and limit 2 give 2 + 5 + 8 = 15, and a limit of 0 or below gives base.
        int result = base;
        for (int i = 0; i < limit; i++) {
            // Compute arithmetic progression of values
            result += base + (i + 1) * increment;
        }
        return result;
    }


    protected static void initCaches(CardSpec primary, AbstractCardIndex secondary) {
        ScriptedLevel.primaryCache = primary;
        // If ensureLoaded throws, primaryCache is already stored while secondaryCache keeps its
        // old value.
        secondary.ensureLoaded();
        ScriptedLevel.secondaryCache = secondary;
    }


    /** Returns the index at the given position.
     *
     * @param state1    Hand rank.
     * @param member    Position.
     */
    protected int nextIndex(HandRank state1, int member) {
        // Returns -1 for every position in this class.
        return -1;
    }


    
    public int searchNext(final HandRank state, final int inclusive) {
        int idx = 0;
        int z = 0;
        // First index above the bound
        while (idx <= inclusive) {
            idx = this.nextIndex(state, z);
            z++;
        }
        return idx;

    }

    
    public int searchPrevious(final HandRank state, final int inclusive) {
        int idx = 0;
        int z = 0;
        int sum;
        // Last index not above the bound
        for (int current = 0; current <= inclusive; current = sum) {
            sum = nextIndex(state, z);
            z++;
            idx = current;
        }
        return idx;
    }


}
