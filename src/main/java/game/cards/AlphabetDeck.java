/*
 * Deck of one group holding the 26 letter ranks A to Z, ranked by plain integer order.
 */
package game.cards;

import ads.sort.ComparisonUtil;

public class AlphabetDeck extends CardSpec
{
    public AlphabetDeck()
    {
        // 26 total ranks, all in one first-region group, with no alternate groups; card index
        // equals rank.
        super("ALPHA", 26, 26, 1, 1, 0);
    }

    @Override public int compareRanks(int card1, int card2){
        return ComparisonUtil.compareInt(card1, card2);
    }

    @Override protected String[] createGroupNames(){
        // With one group and no alternate groups, this yields a single null name, so cardName
        // returns names such as ALPHA_A.
        return extendWithSpecial(null);
    }

    @Override protected String[] createRankNames()
    {
        String[] a = new String[getRanksPerSuit()];
        int ranksPerSuit = a.length;
        for(int i = 0; i < ranksPerSuit; i++){
            // Character codes from 65 upward give the letters A, B, C and so on.
            a[i] = String.valueOf((char)(65 + i));
        }
        return a;
    }
}
