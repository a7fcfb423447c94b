/*
 * Holds the cards the scorer collected for one hand type, counts in computeValue how many distinct
 * windowSize-card hands that type allows, and writes hand number index into a list in fillHand.
 * Both methods read the same layout: card subsets for pair-based types, and for straights and
 * flushes the cards block by block, with extras giving each block's size. groupBits keeps the next
 * combination mask for each flush group and lastKey the last index filled, so consecutive indices
 * can step forward instead of recomputing; reset clears both.
 */
package poker;

import game.cards.CardSpec;
import game.cards.FlaggedCardSlot;
import game.cards.RankedCardSpec;

import ads.util.IntBlockList;

import app.bits.Combinations;
import app.math.MathUtil;

/**
 * Slot satu kombinasi poker: menghitung banyaknya varian tangan untuk tipe
 * terpilih dan mengisi kartu varian ke-n.
 *
 * Untuk straight dan straight flush, data ekstra berpasangan (panjang run,
 * jumlah kartu); untuk flush, satu jumlah kartu per grup.
 */

public class PokerHandState extends FlaggedCardSlot {

    private final int windowSize;
    private IntBlockList groupBits;
    private int lastKey;

    public PokerHandState(RankedCardSpec rankedGame, int playerHand) {
        super(rankedGame);
        this.windowSize = playerHand;
        this.groupBits = new IntBlockList(1, 2);
    }

    public final int getWindowSize() {
        return windowSize;
    }

    protected final void collectHand(int index) {
        // Adds the group's card count as an extra, seeds its mask with the first windowSize-card
        // combination and flags the rank of each of the first index cards.
        addExtra(index);
        groupBits.add(
                Combinations.combinationMask(windowSize, 0));
        IntBlockList cards = getCards();
        CardSpec game = getSpec();
        for (int i = 0; i < index; ++i) {
            int val = cards.get(i);
            addFlag(game.rankOfCyclic(val));
        }
    }

    protected final void collectRange(int a, int b) {
        addExtra(a);
        addExtra(b);
        IntBlockList scratch = getCards();
        // The flag is the rank of the first collected card, the top of the run.
        int val = scratch.firstElement();
        CardSpec game = getSpec();
        addFlag(game.rankOfCyclic(val));
    }

    @Override
    public void reset() {
        super.reset();
        groupBits.clear();
        lastKey = -1;
    }

    public void fillHand(IntBlockList dest, int index) {
        CardSpec spec = getSpec();
        switch (getSelected()) {
            case 0: { // high card
                dest.add(getCards().get(index));
                break;
            }

            case 1: { // pair
                collectSubset(dest, index, 2);
                break;
            }

            case 2: { // two pair
                int count = countSubsets(2);
                int i = 0;
                // combinationMask(2, index) picks which two pair subsets form hand index, matching
                // computeValue's C(pairs, 2).
                int mask = Combinations.combinationMask(2, index);
                for (; i < count; ++i) {
                    if ((mask & (1 << i)) != 0)
                        collectSubset(dest, i, 2);
                }
                // A complete set empties dest, which applyOne reports as -1.
                if (spec.isCompleteSet(dest)) {
                    dest.clear();
                }
                break;
            }

            case 3: { // three of a kind
                collectSubset(dest, index, 3);
                break;
            }

            case 7: { // four of a kind
                collectSubset(dest, index, 4);
                break;
            }

            case 6: { // full house
                int pairCount = countSubsets(2);
                // index splits into trip number index / pairCount and pair number index %
                // pairCount; pairCount 3 with index 4 gives trip 1 and pair 1.
                collectSubset(dest, index / pairCount, 3);
                collectSubset(dest, index % pairCount, 2);
                if (spec.isCompleteSet(dest)) {
                    dest.clear();
                }
                break;
            }

            case 5: { // flush
                int[] total = getCards().getData();
                int numGroups = extraCount();
                int cumulative = 0;
                int groupIndex = 0;
                // Walks the groups adding C(count, windowSize) until index is passed. With counts
                // 6 and 5 and window 5, index 6 lands in the second group at local offset 6 - 7 +
                // 1 = 0.
                for (int i = 0; i < numGroups; ++i) {
                    int count = extraAt(i);
                    cumulative += MathUtil.binomial(count, windowSize);
                    if (cumulative > index) {
                        // Mask berikutnya dipakai ulang bila indeks berurutan, selain itu dihitung dari indeks
                        int mask =
                                (lastKey != -1) && (index != (lastKey + 1)) ? Combinations
                                        .combinationMask(
                                                windowSize, index - cumulative
                                                        + MathUtil.binomial(count, windowSize))
                                        : groupBits.get(i);
                        // Bit j of the mask selects card j of this group's block.
                        for (int j = 0; j < count; ++j) {
                            if ((mask & (1 << j)) != 0)
                                dest.add(total[groupIndex + j]);
                        }
                        // Stores the next combination so the following index needs no
                        // recomputation.
                        mask = Combinations.nextCombination(count, mask);
                        groupBits.setAt(mask, i);
                        break;
                    }
                    groupIndex += count;
                }
                break;
            }

            case 4: { // straight
                int[] total = getCards().getData();
                final int numGroups = extraCount() / 2;
                int groupIndex = 0;
                for (int i = 0; i < numGroups; ++i) {
                    int length = extraAt(i * 2);
                    int count = extraAt(i * 2 + 1);
                    // combos is the number of windowSize-rank windows in the run; index /
                    // (getValue() / combos) picks how many top ranks to skip.
                    int combos = length - windowSize + 1;
                    int last = count - 1;
                    int skipCount;
                    if (combos == 1) {
                        skipCount = 0;
                    } else {
                        skipCount = index / (getValue() / combos);
                    }
                    int cumulative = index;
                    int j = 0;
                    int accum = 0;
                    while (dest.size() < windowSize) {
                        int pos = groupIndex + j;
                        int e = total[pos];
                        int rank = spec.rankOfCyclic(e);
                        int next = (j < last) ? spec.rankOfCyclic(
                                total[pos + 1]) : -1;
                        accum++;
                        // On a rank change, accum is the count of equal-rank cards just passed,
                        // and cumulative % accum picks one of them as a mixed-radix digit.
                        // Example: accum 2 with cumulative 3 gives skip 0, the last of the two
                        // cards, and cumulative becomes 1.
                        if (rank != next) {
                            if (accum > 1) {
                                int skip = accum - 1 - cumulative % accum;
                                cumulative /= accum;
                                e = total[pos - skip];
                            }
                            // Skipped ranks still use up index digits before the window starts.
                            if (skipCount > 0) {
                                --skipCount;
                            } else {
                                dest.add(e);
                            }
                            accum = 0;
                        }
                        ++j;
                    }
                    groupIndex += count;
                }
                break;
            }

            case 8: { // straight flush
                IntBlockList values = getCards();
                int numGroups = extraCount() / 2;
                int cumulative = 0;
                int groupIndex = 0;
                for (int i = 0; i < numGroups; ++i) {
                    int count = extraAt(i * 2);
                    // A run of count cards holds count - windowSize + 1 consecutive windows. Runs
                    // of 6 and 5 with window 5 give 2 and 1, so index 2 copies five cards from the
                    // second run's first card, position 6.
                    int combos = count - (windowSize - 1);
                    if ((cumulative + combos) > index) {
                        dest.addFrom(values, groupIndex + (index - cumulative),
                                windowSize);
                        break;
                    } else {
                        cumulative += combos;
                    }
                    groupIndex += count;
                }
                break;
            }

        }
        // Saved for the flush case's consecutive-index check.
        lastKey = index;
    }

    @Override
    public int computeValue() {
        switch (getSelected()) {
            case 0:
                // One variant per flag.
                return getFlagCount();
            case 1:
                return countSubsets(2);
            case 2:
                // Two distinct pairs chosen from those available: 3 pairs give 3.
                return MathUtil.binomial(
                        countSubsets(2),
                        2);
            case 3:
                return countSubsets(3);
            case 7:
                return countSubsets(4);
            case 6: {
                int pairCount = countSubsets(2);
                // Every trip combines with every pair.
                return countSubsets(3) *
                        pairCount;
            }
            case 5: {
                int numGroups = extraCount();
                int total = 0;
                for (int i = 0; i < numGroups; ++i) {
                    int count = extraAt(i);
                    // Counts 6 and 5 with window 5 give 6 + 1 = 7.
                    total += MathUtil.binomial(count, windowSize);
                }
                return total;
            }
            case 4: {
                int[] data = getCards().getData();
                final int numGroups = extraCount() / 2;
                CardSpec spec = getSpec();
                int groupIndex = 0;
                int total = 0;
                for (int i = 0; i < numGroups; ++i) {
                    int length = extraAt(i * 2);
                    int count = extraAt(i * 2 + 1);
                    int combos = length - windowSize + 1;
                    int prevRank = spec.rankOfCyclic(data[groupIndex]);
                    int j = 1;
                    int run = 0;
                    int product = 1;
                    // Setiap rank yang punya beberapa kartu melipatgandakan jumlah varian
                    while (j < count) {
                        int rank = spec.rankOfCyclic(data[groupIndex + j]);
                        if (rank == prevRank) {
                            run++;
                        } else {
                            // run counts the repeats after a rank's first card, so run + 1 is that
                            // rank's card count. A run of 6 with one doubled rank and window 5
                            // gives 2 windows times 2 = 4.
                            if (run > 0) {
                                run++;
                                product *= run;
                            }
                            run = 0;
                        }
                        j++;
                        prevRank = rank;
                    }
                    if (run > 0) {
                        run++;
                        product *= run;
                    }
                    total += combos * product;
                    groupIndex += count;
                }
                return total;
            }
            case 8: {
                int numGroups = extraCount() / 2;
                int kickers = 0;
                int cumulative = 0;
                for (int i = 0; i < numGroups; ++i) {
                    // Reads the first value of each extra pair, the run length, stepping by 2; a
                    // run of 6 with window 5 adds 2.
                    int end = extraAt(cumulative);
                    int start = end - windowSize + 1;
                    kickers += start;
                    cumulative += 2;
                }
                return kickers;
            }
            default:
                return 0;
        }
    }

}
