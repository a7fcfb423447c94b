/*
 * Checks the poker index PokerGame on hands built from a StandardDeck: a card group state collects
 * cards, writes its best hand into a new HandRank, and the index names and scores that hand. The
 * score packs the hand type and ranks into one int, so the tests compare scores to check the order
 * of types, of ranks and of kickers. keyOf, toKey and evaluate take scores apart and rebuild them,
 * the way level thresholds use them. The last test checks that copyFrom gives a state its own
 * cards.
 */
package poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.cards.CardGroupState;
import game.cards.HandRank;
import game.cards.StandardDeck;
import game.cards.TieBreakHandRank;
import org.junit.Test;

/**
 * Poker hands as the game ranks them: the index's own state finds the best hand of the cards
 * held, and the index scores it.
 */
public class PokerHandRankingTest
{
    /**
     * Card names are parsed with the "S52_" prefix, and ranks are looked up by name, so the tests
     * never rely on raw card indexes.
     */
    private final StandardDeck deck = new StandardDeck();

    /** Score = type * 10^7 + top key * 2 * 10^5 + second key * 10^4 + kicker digits in base 13. */
    private final PokerGame index = new PokerGame(deck, 10000000, 200000, 10000, true);

    /** The best hand of the cards, named as the decks name them ("HEARTS_10"), with kickers. */
    private HandRank best(String... cards)
    {
        // A fresh state for every call keeps cards from one hand out of the next.
        CardGroupState state = index.createState(false);
        for(String card : cards)
            state.addCard(deck.parseIndex("S52_" + card));
        HandRank hand = index.createHand();
        // The state writes its best hand into the empty HandRank from createHand; with more than
        // five cards it picks the best five.
        state.applyFirst(hand, 1);
        return hand;
    }

    private int score(String... cards)
    {
        // scoreOf packs the hand's type and ranks into one int; an empty hand scores
        // Integer.MIN_VALUE, as the last score test shows.
        return index.scoreOf(best(cards), 5);
    }

    private String name(String... cards)
    {
        return index.nameOf(best(cards));
    }

    @Test
    public void everyHandTypeIsFoundAndOutranksTheOneBelow()
    {
        // Each row is one hand of the type at the same position, from high card up to straight
        // flush.
        String[][] hands = {
            { "SPADES_2", "HEARTS_5", "CLUBS_7", "DIAMONDS_9", "SPADES_JACK" },
            { "SPADES_2", "HEARTS_2", "CLUBS_7", "DIAMONDS_9", "SPADES_JACK" },
            { "SPADES_2", "HEARTS_2", "CLUBS_7", "DIAMONDS_7", "SPADES_JACK" },
            { "SPADES_2", "HEARTS_2", "CLUBS_2", "DIAMONDS_9", "SPADES_JACK" },
            { "SPADES_3", "HEARTS_4", "CLUBS_5", "DIAMONDS_6", "SPADES_7" },
            { "SPADES_2", "SPADES_5", "SPADES_7", "SPADES_9", "SPADES_JACK" },
            { "SPADES_2", "HEARTS_2", "CLUBS_2", "DIAMONDS_9", "SPADES_9" },
            { "SPADES_2", "HEARTS_2", "CLUBS_2", "DIAMONDS_2", "SPADES_JACK" },
            { "SPADES_3", "SPADES_4", "SPADES_5", "SPADES_6", "SPADES_7" } };
        String[] names = { "HIGH_CARD", "PAIR", "TWO_PAIR", "THREE_OF_A_KIND", "STRAIGHT", "FLUSH",
            "FULL_HOUSE", "FOUR_OF_A_KIND", "STRAIGHT_FLUSH" };
        // Starting below any score lets the high card pass the first comparison.
        int previous = Integer.MIN_VALUE;
        for(int type = 0; type < hands.length; type++)
        {
            HandRank hand = best(hands[type]);
            // getIndex is the hand type's position, 0 for high card up to 8 for straight flush.
            assertEquals(type, hand.getIndex());
            assertEquals(names[type], index.nameOf(hand));
            int score = index.scoreOf(hand, 5);
            // Scores must rise strictly with the type, whatever the ranks inside each hand.
            assertTrue(names[type], score > previous);
            previous = score;
        }
    }

    @Test
    public void moreCardsGiveTheirBestFiveCardHand()
    {
        // A flush beats the straight in the same seven cards
        HandRank flush = best("SPADES_2", "SPADES_5", "SPADES_7", "SPADES_9", "SPADES_JACK", "HEARTS_10", "DIAMONDS_8");
        assertEquals("FLUSH", index.nameOf(flush));
        assertEquals(5, flush.getCards().size());
        // The 10 of hearts would belong to the straight, not the flush, so its absence shows the
        // flush won.
        assertFalse(flush.getCards().contains(deck.parseIndex("S52_HEARTS_10")));

        // Two triples: the higher one is the triple, the lower one gives the pair
        TieBreakHandRank full = (TieBreakHandRank) best("SPADES_2", "HEARTS_2", "CLUBS_2", "DIAMONDS_9", "SPADES_9", "HEARTS_9", "CLUBS_KING");
        assertEquals("FULL_HOUSE", index.nameOf(full));
        // valueAt(0) is the triple's rank and valueAt(1) the pair's: the higher triple of nines is
        // kept whole and two of the twos form the pair.
        assertEquals(deck.indexOfRank("9"), full.valueAt(0));
        assertEquals(deck.indexOfRank("2"), full.valueAt(1));

        // Three pairs: the two highest
        TieBreakHandRank pairs = (TieBreakHandRank) best("SPADES_ACE", "HEARTS_ACE", "CLUBS_QUEEN", "DIAMONDS_QUEEN", "SPADES_KING", "HEARTS_KING", "CLUBS_2");
        assertEquals("TWO_PAIR", index.nameOf(pairs));
        // With three pairs the two highest, aces and kings, are kept and the queens drop out.
        assertEquals(deck.indexOfRank("ACE"), pairs.valueAt(0));
        assertEquals(deck.indexOfRank("KING"), pairs.valueAt(1));
    }

    @Test
    public void handsOfOneTypeCompareByTheirRanks()
    {
        HandRank aces = best("SPADES_ACE", "HEARTS_ACE", "CLUBS_3");
        HandRank kings = best("SPADES_KING", "HEARTS_KING", "CLUBS_3");
        HandRank twoPair = best("SPADES_2", "HEARTS_2", "CLUBS_3", "DIAMONDS_3");
        // As these asserts show, compareTo returns 2 when the first hand ranks higher, 1 when it
        // ranks lower and 0 when they tie.
        assertEquals(2, aces.compareTo(kings));
        assertEquals(1, kings.compareTo(aces));
        // Different suits and a different low card still tie, since both pairs of aces compare
        // equal.
        assertEquals(0, aces.compareTo(best("CLUBS_ACE", "DIAMONDS_ACE", "CLUBS_4")));
        // A pair ranks below two pair whatever its rank.
        assertEquals(1, aces.compareTo(twoPair));
    }

    @Test
    public void kickersBreakTiesBetweenEqualRanks()
    {
        int kingKicker = score("SPADES_9", "HEARTS_9", "CLUBS_KING", "DIAMONDS_4", "SPADES_2");
        int queenKicker = score("SPADES_9", "HEARTS_9", "CLUBS_QUEEN", "DIAMONDS_JACK", "SPADES_10");
        int lastKicker = score("SPADES_9", "HEARTS_9", "CLUBS_KING", "DIAMONDS_4", "SPADES_3");
        assertTrue(kingKicker > queenKicker);
        // Same pair and same first two kickers; the last kicker, 3 against 2, decides.
        assertTrue(lastKicker > kingKicker);
        // Suits do not count: the same ranks in other suits score the same.
        assertEquals(kingKicker, score("CLUBS_9", "DIAMONDS_9", "HEARTS_KING", "SPADES_4", "HEARTS_2"));
        // The pair's rank counts before any kicker
        assertTrue(score("SPADES_10", "HEARTS_10", "CLUBS_2", "DIAMONDS_3", "SPADES_4")
            > score("SPADES_9", "HEARTS_9", "CLUBS_ACE", "DIAMONDS_KING", "SPADES_QUEEN"));
    }

    @Test
    public void flushesBeyondTheTopCardCompareTheirLowerCards()
    {
        // Same king on top; the second card, 9 against 8, decides between the two flushes.
        assertTrue(score("SPADES_KING", "SPADES_9", "SPADES_7", "SPADES_5", "SPADES_2")
            > score("HEARTS_KING", "HEARTS_8", "HEARTS_7", "HEARTS_5", "HEARTS_2"));
    }

    @Test
    public void straightsCountTheAceHighOrLow()
    {
        int wheel = score("SPADES_ACE", "HEARTS_2", "CLUBS_3", "DIAMONDS_4", "SPADES_5");
        int sixHigh = score("SPADES_6", "HEARTS_2", "CLUBS_3", "DIAMONDS_4", "SPADES_5");
        int broadway = score("SPADES_ACE", "HEARTS_KING", "CLUBS_QUEEN", "DIAMONDS_JACK", "SPADES_10");
        // In the wheel the ace counts low, so toKey gives the five as its top rank, and it scores
        // below the six-high straight.
        assertEquals(deck.indexOfRank("5"), index.toKey(wheel));
        assertTrue(wheel < sixHigh);
        assertTrue(sixHigh < broadway);
    }

    @Test
    public void royalFlushTakesTheAceBonus()
    {
        HandRank royal = best("SPADES_ACE", "SPADES_KING", "SPADES_QUEEN", "SPADES_JACK", "SPADES_10", "HEARTS_9");
        // Only the ace-high straight flush takes the bonus and its own name; a king-high one and
        // the ace-low wheel keep the plain STRAIGHT_FLUSH name.
        assertTrue(PokerHandScorer.isEligibleForBonus(royal));
        assertEquals("STRAIGHT_FLUSH_ACE", index.nameOf(royal));
        assertEquals("STRAIGHT_FLUSH", name("SPADES_9", "SPADES_KING", "SPADES_QUEEN", "SPADES_JACK", "SPADES_10"));
        assertEquals("STRAIGHT_FLUSH", name("SPADES_ACE", "SPADES_2", "SPADES_3", "SPADES_4", "SPADES_5"));
    }

    @Test
    public void scoresGiveBackTheirTypeAndTopRank()
    {
        int sixHigh = score("SPADES_6", "HEARTS_2", "CLUBS_3", "DIAMONDS_4", "SPADES_5");
        // keyOf recovers the type, 4 for a straight, and toKey the top rank from the score alone.
        assertEquals(4, index.keyOf(sixHigh));
        assertEquals(deck.indexOfRank("6"), index.toKey(sixHigh));
        // A level threshold written as "STRAIGHT:6" is exactly that straight's score
        assertEquals(sixHigh, index.evaluate(index.indexOfName("STRAIGHT"), deck.indexOfRank("6")));
        // No cards, no hand
        assertEquals(Integer.MIN_VALUE, score());
        // keyOf answers -1 for the empty-hand score, so no type is read from it.
        assertEquals(-1, index.keyOf(Integer.MIN_VALUE));
    }

    /** The launcher copies the picked ammo's cards into its current ammo, as AbstractWeapon does. */
    @Test
    public void aCopyFindsTheSameHandAndKeepsItsOwnCards()
    {
        CardGroupState picked = index.createState(false), current = index.createState(false);
        for(String card : new String[] { "SPADES_2", "HEARTS_2", "CLUBS_7", "DIAMONDS_9", "SPADES_JACK" })
            picked.addCard(deck.parseIndex("S52_" + card));
        // The current state takes the picked state's cards; its best hand is the same pair.
        current.copyFrom(picked);
        HandRank hand = index.createHand();
        current.applyFirst(hand, 1);
        assertEquals("PAIR", index.nameOf(hand));
        // Clearing the picked ammo leaves the copy's cards, so a ninth makes two pairs
        picked.reset();
        current.addCard(deck.parseIndex("S52_HEARTS_9"));
        hand = index.createHand();
        current.applyFirst(hand, 1);
        assertEquals("TWO_PAIR", index.nameOf(hand));
    }
}
