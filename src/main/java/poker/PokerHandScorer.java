/*
 * Detects poker hand types 0 to 8 among the cards added to a BucketedCardList and fills one
 * PokerHandState slot per type with the cards that can form it. addCard records in suitMasks which
 * groups hold each rank. findBestSuitRun scans those masks for straight flushes, findLongestRun
 * scans rank counts for straights, and the pair-based types read the sizeAt counts and call
 * redistribute. applyOne refreshes the slots, then has one slot write a chosen variant into a
 * HandRank; the static scratch arrays are shared by every instance and overwritten on each call.
 */
package poker;

import game.cards.BucketedCardList;
import game.cards.CardGroupState;
import game.cards.CardSlot;
import game.cards.CardSpec;
import game.cards.FlaggedCardSlot;
import game.cards.HandRank;
import game.cards.RankedCardSpec;
import game.cards.TieBreakHandRank;

import ads.util.ArrayOps;
import ads.util.IntBlockList;

/**
 * Mencari kombinasi poker (tipe 0 sampai 8) pada kartu yang sudah masuk,
 * dengan mask suit per rank untuk straight flush.
 */

public class PokerHandScorer extends BucketedCardList {

    /**
     * Nine weights, one per hand type in index order; totalProbability is their sum, about 49.88.
     */
    private static final float[] rankProbabilities = {
            42.2569F, 4.7539F, 2.11285F, 0.39246F, 0.19654F, 0.14405F, 0.02401F, 0.00138F,
            0.00015F };

    private static final float totalProbability =
            ArrayOps.sumFloats(rankProbabilities, 0, rankProbabilities.length);

    private final RankedCardSpec game;

    /**
     * Indexed by rank: bit s is set once a card of group s with that rank has been added. The
     * masks are cleared by reset and copied by copyFrom.
     */
    private int[] suitMasks;

    private static final int[] scratchHolder = new int[1];

    // straight/straight flush support
    private static final int[] runLength = new int[1];
    private static final int[] runRankSum = new int[1];
    private static final int[] suitIndex = new int[1];
    private static int[] sharedScratch;

    public PokerHandScorer(RankedCardSpec game, int minWindow, int maxWindow) {
        super(game, minWindow, maxWindow,
                9, game.getGroupTotal());
        this.game = game;
        int ranks = game.getRanksPerSuit();
        int groups = game.getFirstGroupCount();
        this.suitMasks = new int[ranks];
        // The shared array only grows, so it holds at least the group count of every scorer built
        // so far; clearScratch zeroes just the first n entries.
        if ((sharedScratch == null) || (sharedScratch.length < groups)) {
            sharedScratch = new int[groups];
        }
    }

    private int[] clearScratch(int n) {
        ArrayOps.fillInts(sharedScratch, 0, 0, n);
        return sharedScratch;
    }

    private int findBestSuitRun(int minLength, int[] outLength,
                                int[] outSuit) {
        // prevRuns[s] counts consecutive ranks, going down, held in group s. Example with 13 ranks
        // and group 0 holding ranks 0, 12, 11, 10 and 9: r running from 13 down to 9 gives length
        // 5 and start 9+5-1 = 13, which wraps to 0.
        int ranks = getRankCounts().length;
        int groups = countGroups();

        int[] prevRuns = clearScratch(groups);
        int bestLength = 0;
        int bestSuit = -1;
        int bestStartRank = -1;

        // Iterate from high to low. When r==ranks, treat bit index as 0, so rank 0 can close a run at both ends.
        for (int r = ranks; r >= 0; --r) {
            int rr = (r < ranks) ? r : 0;
            for (int s = 0; s < groups; ++s) {
                if ((suitMasks[rr] & (1 << s)) != 0) {
                    int len = prevRuns[s] + 1;
                    prevRuns[s] = len;
                    // Only a strictly longer run replaces the best, so among equal lengths the
                    // first found wins: the higher ranks, then the lower group index.
                    if (len > bestLength) {
                        bestLength = len;
                        // Wrap logical start rank back into [0..ranks-1]
                        int start = r + len - 1;
                        if (start == ranks) start = 0;
                        bestStartRank = start;
                        bestSuit = s;
                    }
                } else {
                    prevRuns[s] = 0;
                }
            }
        }

        // Below minLength the output arrays stay untouched and -1 is returned.
        if (bestLength >= minLength) {
            outLength[0] = bestLength;
            outSuit[0] = bestSuit;
            return bestStartRank;
        }
        return -1;
    }

    private int findLongestRun(int minLength, int[] outLen,
                               int[] outSum, int groupIndex) {
        // Same scan as findBestSuitRun, but over rank counts in any group; curSum adds each rank's
        // card count. Counts 1, 2, 1, 1, 1 at ranks 5 to 9 give length 5, sum 6 and start 9.
        int[] c = getRankCounts();
        int ranks = c.length;
        int bestLen = 0;
        int bestSum = 0;
        int bestStart = -1;
        int curLen = 0;
        int curSum = 0;
        for (int r = ranks; r >= 0; --r) {
            int rr = (r < ranks) ? r : 0;
            int cnt = c[rr];
            if (cnt > 0) {
                curLen++;
                curSum += cnt;
                if (curLen > bestLen) {
                    bestLen = curLen;
                    bestSum = curSum;
                    // Wrap logical start rank back into [0..ranks-1]
                    int start = r + curLen - 1;
                    if (start == ranks) start = 0;
                    bestStart = start;
                }
            } else {
                curLen = 0;
                curSum = 0;
            }
        }

        if (bestLen >= minLength) {
            outLen[0] = bestLen;
            outSum[0] = bestSum;
            return bestStart;
        } else {
            outLen[0] = 0;
            outSum[0] = 0;
            return -1;
        }
    }

    /**
     * Matches a straight flush whose first value is rank 0; that value is the flag collectRange
     * takes from the run's first card.
     */
    public static boolean isEligibleForBonus(HandRank hand) {
        return ((hand.getIndex() == 8) &&
                (((TieBreakHandRank)hand).valueAt(0) == 0));
    }

    @Override
    protected final int applyOne(int index, HandRank hand) {
        // ensureUpdated runs first so the slots reflect every added card; findSlot returns the
        // slot and writes the variant number into holder[0].
        ensureUpdated();
        int[] holder = scratchHolder;
        PokerHandState state = (PokerHandState)findSlot(index, holder);
        if (state != null) {
            IntBlockList values = hand.getCards();
            state.fillHand(values, holder[0]);
            // An empty fill, as when fillHand clears a two pair or full house, returns -1.
            // Otherwise the slot's type is returned and its flag ranks are appended as tie-break
            // values.
            if (values.size() > 0) {
                index = state.getSelected();
                if (hand instanceof TieBreakHandRank) {
                    int flags = state.getFlagCount();
                    if (flags > 0) {
                        IntBlockList tokens = ((TieBreakHandRank)hand).getValues();
                        for (int i = 0; i < flags; ++i) {
                            tokens.add(state.flagAt(i));
                        }
                    }
                }
                return index;
            }
        }
        return -1;
    }

    @Override
    public void reset() {
        super.reset();
        ArrayOps.fillInts(suitMasks, 0, 0, suitMasks.length);
    }

    @Override
    protected CardSlot createSlot(CardSpec spec) {
        return new PokerHandState((RankedCardSpec)spec, getSecondCount());
    }

    protected void addWithKickers(FlaggedCardSlot slot, int k) {
        int kickers = k;
        // Rank 0 is handled first, ahead of getLastRank() and the ranks down to 1.
        redistribute(slot, kickers, 0);
        int rank = game.getLastRank();
        for (; rank >= 1; --rank) {
            redistribute(slot, kickers, rank);
        }
    }

    protected int accumulateCount(IntBlockList buffer, int toDraw) {
        IntBlockList usedCards = getUsedCards();
        // Gathers cards of the single group toDraw in the same rank order, with rank 0 first, and
        // returns the sum of collectMatching's results.
        int kickers = collectMatching(usedCards, buffer, 0, toDraw, 1);
        int rank = game.getLastRank();
        for (; rank >= 1; --rank) {
            kickers += collectMatching(usedCards, buffer, rank, toDraw,
                    1);
        }
        return kickers;
    }

    // Ambil kartu run dari startRank ke bawah; rank 0 diambil dulu, lalu lanjut dari rank terakhir.
    protected void addRun(IntBlockList buffer, int length,
                          int startRank, int targetGroup) {
        IntBlockList used = getUsedCards();
        // A targetGroup of -1 takes every group, since a straight may use any card of each rank; a
        // straight flush passes one group.
        int numGroups = (targetGroup == -1) ? countGroups()
                : 1;
        if (startRank == 0) {
            collectMatching(used, buffer, startRank, targetGroup,
                    numGroups);
            startRank = game.getLastRank();
        }
        for (int i = 0; i < length; ++i) {
            if (startRank == -1)
                break;
            collectMatching(used, buffer, startRank, targetGroup,
                    numGroups);
            startRank = game.previousRank(startRank, false);
        }
    }

    @Override
    public boolean addCard(int index) {
        if (super.addCard(index)) {
            int suit = game.groupOfCyclic(index);
            int rank = game.rankOfCyclic(index);
            suitMasks[rank] |= (1 << suit);
            return true;
        }
        return false;
    }

    @Override
    protected void updateSlot(CardSlot cardSlot, int type) {
        PokerHandState slot = (PokerHandState)cardSlot;
        // Every update starts from a cleared slot, so cards and extras from an earlier update
        // never mix in.
        slot.reset();
        int window = slot.getWindowSize();
        IntBlockList fillCache = slot.getCards();
        switch (type) {
            case 8: { // straight flush
                int startRank = findBestSuitRun(window,
                        runLength, suitIndex);
                if (startRank != -1) {
                    int length = runLength[0];
                    slot.setSelected(type);
                    addRun(fillCache, length, startRank, suitIndex[0]);
                    // Stores the run length twice as the extra pair, since each card of a straight
                    // flush run has a distinct rank.
                    slot.collectRange(length, length);
                }
                break;
            }

            case 4: { // straight
                // Get longest straight length and its card count.
                int startRank = findLongestRun(window,
                        runLength, runRankSum, type);
                if (startRank != -1) {
                    int length = runLength[0];
                    slot.setSelected(type);
                    addRun(fillCache, length, startRank, -1);
                    // Stores the run length and the card count; the count exceeds the length when
                    // ranks repeat, which computeValue turns into extra variants.
                    slot.collectRange(length, runRankSum[0]);
                }
                break;
            }

            case 5: { // flush
                // Each group with at least window cards adds its cards and count, so one slot can
                // hold several flush groups.
                if (countGroupsAtLeast(window) > 0) {
                    slot.setSelected(type);
                    int groups = countGroups();
                    for (int i = 0; i < groups; ++i) {
                        int count = getGroupCount(i);
                        if (count >= window) {
                            accumulateCount(fillCache, i);
                            slot.collectHand(count);
                        }
                    }
                }
                break;
            }

            case 7: { // four of a kind
                int quads = sizeAt(3);
                if (quads > 0) {
                    slot.setSelected(type);
                    addWithKickers(slot, 4);
                }
                break;
            }

            case 6: { // full house
                int quads = sizeAt(3);
                int pairs = sizeAt(1);
                int trips = sizeAt(2);
                // Needs two ranks of three or more cards, or a pair plus a trip or quad: one trip
                // alone fails, while two trips pass.
                if (((trips + quads) > 1) ||
                        ((pairs > 0) && ((trips > 0) || (quads > 0)))) {
                    slot.setSelected(type);
                    // Triples are distributed before pairs, so the trip part comes first.
                    addWithKickers(slot, 3);
                    addWithKickers(slot, 2);
                }
                break;
            }

            case 3: { // three of a kind
                int quads = sizeAt(3);
                int trips = sizeAt(2);
                if ((trips > 0) || (quads > 0)) {
                    slot.setSelected(type);
                    addWithKickers(slot, 3);
                }
                break;
            }

            case 2: { // two pair
                int quads = sizeAt(3);
                int pairs = sizeAt(1);
                int trips = sizeAt(2);
                // A quad alone qualifies, and so do any two ranks of pair or trip size.
                if (((pairs + trips) > 1) || (quads > 0)) {
                    slot.setSelected(type);
                    addWithKickers(slot, 2);
                }
                break;
            }

            case 1: { // pair
                int quads = sizeAt(3);
                int pairs = sizeAt(1);
                int trips = sizeAt(2);
                if ((pairs > 0) || (trips > 0) || (quads > 0)) {
                    slot.setSelected(type);
                    addWithKickers(slot, 2);
                }
                break;
            }

            case 0: { // high card
                int selected = sizeAt(0);
                if (selected > 0) {
                    slot.setSelected(type);
                    addWithKickers(slot, 1);
                }
                break;
            }
        }
    }

    @Override
    public void copyFrom(CardGroupState other) {
        super.copyFrom(other);
        // Copies as many ranks as this scorer holds, so the source must have at least that many.
        int[] source = ((PokerHandScorer)other).suitMasks;
        int[] target = this.suitMasks;
        System.arraycopy(source, 0, target, 0, target.length);
    }

}
