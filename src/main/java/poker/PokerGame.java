/*
 * Packs a scored poker hand into one int: the type times getDivisor(), plus the primary rank key
 * times stride1, plus the secondary key times stride2. When base is above 0, a base-positional
 * number of kicker ranks is added too. scoreOf picks the keys and kicker cards from a
 * TieBreakHandRank by hand type, and toKey strips the type to recover the primary rank. rankToKey
 * and fromKey place rank 0 on the top key, and the scorer from createState does the hand
 * detection.
 */
package poker;

import game.cards.AbstractCardIndex;
import game.cards.CardGroupState;
import game.cards.HandRank;
import game.cards.RankedCardSpec;
import game.cards.TieBreakHandRank;

import ads.util.IntBlockList;

import app.format.FormatPart;
import app.property.PropertyUtil;
import app.resid.StringTable;

/**
 * Indeks skor tangan poker: tipe kombinasi dikali pembagi, ditambah kunci
 * kartu utama dan kedua, serta (bila base > 0) kode kartu sisa.
 */

public class PokerGame extends AbstractCardIndex {

    /**
     * Both lists are cleared and refilled on each use, so calls on one instance must not overlap.
     */
    private IntBlockList scratchHand = new IntBlockList(5, 10);
    private IntBlockList scratchBuffer = new IntBlockList(5, 10);

    private final RankedCardSpec game;
    private final int stride1;
    private final int stride2;
    private final int base;

    public PokerGame(RankedCardSpec game, int pool, int highCardKeyCount,
                     int twoPairKeyCount, boolean includeKickers) {
        // true makes base the rank count per suit, giving one digit per kicker; false gives 0,
        // which turns off kicker encoding.
        this(game, pool, highCardKeyCount, twoPairKeyCount,
                includeKickers ? game.getRanksPerSuit() : 0);
    }

    public PokerGame(RankedCardSpec game, int pool, int highCardKeyCount,
                     int twoPairKeyCount, int base) {
        super(game, 5, 5, pool, 0, 8);
        this.game = game;
        this.base = base;
        game.getRanksPerSuit();
        this.stride1 = highCardKeyCount;
        this.stride2 = twoPairKeyCount;
    }

    @Override
    protected int[] buildKeys() {
        // Each entry is type 1, 2 or 3 with first key 1, whose rankToKey is 0.
        return new int[] {
                computeIndex(1, 1, -1),
                computeIndex(2, 1, 2),
                computeIndex(3, 1, -1) };
    }

    @Override
    protected String[] buildNames() {
        // Ordered by hand type 0 to 8, the same numbering PokerHandScorer.updateSlot uses.
        return new String[] {"HIGH_CARD", "PAIR", "TWO_PAIR", "THREE_OF_A_KIND", "STRAIGHT", "FLUSH",
                "FULL_HOUSE", "FOUR_OF_A_KIND", "STRAIGHT_FLUSH"};
    }

    // Mengodekan kartu sisa (berbasis base) sebagai angka, diisi nol sampai span - 2 digit.
    private int encodeTail(IntBlockList cards, int count, int span) {
        int size = cards.size();
        IntBlockList scratch = scratchBuffer;
        scratch.clear();
        game.mapToRanks(cards, scratch);
        for (int i = 0; i < size; i++) {
            int v = scratch.get(i);
            // Shifts each rank down one and turns rank 0 into getLastRank() before sorting.
            scratch.setAt((v == 0) ? game.getLastRank() : v - 1, i);
        }
        scratch.sort();
        int result = 0;
        int b = base;
        // Takes the count largest values, biggest first, then pads. Example: base 13, span 5,
        // count 2 and ranks 3, 9, 11 give 11*13+9 = 152, and one padding step gives 1976.
        for (int i = 0; i < count; i++) {
            result = result * b + scratch.get(size - i - 1);
        }
        for (int i = count, z = span - 2; i < z; i++) {
            result *= b;
        }
        return result;
    }

    private int computeIndex(int type, int fpOff, int spOff) {
        // Types not found or below getOffset() give Integer.MIN_VALUE, which toKey maps to -1. A key
        // of -1 (none, as a grade without a rank) adds nothing.
        if (CardGroupState.found(type) && (type >= getOffset()))
            return (type * getDivisor()) + ((fpOff != -1) ? rankToKey(fpOff) * stride1 : 0) +
                    ((spOff != -1) ? rankToKey(spOff) * stride2 : 0);
        return Integer.MIN_VALUE;
    }

    @Override
    public final int scoreOf(HandRank hand, int pool) {
        IntBlockList values = hand.getCards();
        TieBreakHandRank last = (TieBreakHandRank)hand;
        int kickerCount = 0;
        int groupType = hand.getIndex();
        int fpOff = last.valueAt(0);
        int spOff = -1;
        int estCount = values.size();
        // For a flush, card 0 gives fpOff and the following cards, up to pool cards in all, are
        // kickers; 7 cards with pool 5 copy cards 1 to 4.
        if (groupType == 5) {
            if (base > 0) {
                IntBlockList scratch = scratchHand;
                scratch.clear();
                scratch.addFrom(values, 1, Math.min(estCount, pool) - 1);
                values = scratch;
                kickerCount = scratch.size();
            }
        } else {
            values = hand.getSecondaryCards();
            // Kickers are capped at pool minus the main cards, so a 2-card pair with pool 5 keeps
            // at most 3.
            if ((values != null) && (values.size() > 0))
                kickerCount = Math.min(values.size(), pool - estCount);
            if ((groupType == 2) ||
                    (groupType == 6)) {
                // Two pair and full house take a second key, reusing the primary rank when
                // valueAt(1) is -1.
                spOff = last.valueAt(1);
                if (spOff == -1)
                    spOff = fpOff;
            }
        }
        int idx = computeIndex(groupType, fpOff, spOff);
        if ((base > 0) && (kickerCount > 0))
            idx += encodeTail(values, kickerCount, pool);
        return idx;
    }

    @Override
    public int keyOf(int type) {
        return indexFromValue(type);
    }

    @Override
    public int toKey(int idx) {
        // The primary key survives the division only while the second key and kicker parts stay
        // below stride1.
        if (idx == Integer.MIN_VALUE)
            return -1;
        idx %= getDivisor();
        idx /= stride1;
        return fromKey(idx);
    }

    @Override
    public int fromKey(int key) {
        // Inverse of rankToKey: with 13 ranks, key 12 returns 0 and key 4 returns 5.
        if (key == (game.getRanksPerSuit() - 1))
            return 0;
        return key + 1;
    }

    @Override
    public int rankToKey(int key) {
        // With 13 ranks, rank 0 gives 12 and rank 1 gives 0.
        if (key == 0)
            return game.getRanksPerSuit() - 1;
        return key - 1;
    }

    @Override
    public String nameOf(HandRank hand) {
        int index = hand.getIndex();
        // A straight flush starting at rank 0 gets rank 0's name joined on.
        if (PokerHandScorer.isEligibleForBonus(hand))
            return PropertyUtil.joinKey(nameAt(index),
                    game.rankName(0));
        return super.nameOf(hand);
    }

    @Override
    public FormatPart describeResult(StringTable table, HandRank hand, int pool) {
        int index = hand.getIndex();
        // Those hands take the label at index 9.
        if (PokerHandScorer.isEligibleForBonus(hand))
            index++;
        return super.resolveLabel(table, index, pool);
    }

    @Override
    public final int evaluate(int type, int value) {
        return computeIndex(type, value, -1);
    }

    @Override
    public CardGroupState createState(boolean trackFrequency) {
        return new PokerHandScorer(game, getMinBound(), getMaxBound());
    }

    @Override
    public HandRank createHand() {
        return new TieBreakHandRank(game);
    }

}
