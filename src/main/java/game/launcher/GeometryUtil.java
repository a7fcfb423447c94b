package game.launcher;

import game.cards.AbstractCardIndex;
import game.cards.CardGroupState;
import game.cards.HandRank;

/**
 * Builds the hands of the hand-rank chart with the card engine of the launcher levels
 * (ScriptedLevel's secondary cache).
 */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    /**
     * A fresh group buffer of the level's card engine, or null while no engine is set.
     */
    public static CardGroupState getGeometry(ScriptedLevel level) {
        AbstractCardIndex index = ScriptedLevel.getSecondaryCache();
        return index == null ? null : index.createState(false);
    }

    /**
     * Evaluates each row of cards (card indices) as one hand, in the order of the rows.
     */
    public static HandRank[] createBuffers(CardGroupState state, int[][] hands) {
        AbstractCardIndex index = ScriptedLevel.getSecondaryCache();
        HandRank[] result = new HandRank[hands.length];
        for (int i = 0; i < hands.length; i++) {
            state.reset();
            state.addCards(hands[i]);
            HandRank rank = index.createHand();
            state.applyAny(rank);
            result[i] = rank;
        }
        return result;
    }
}
