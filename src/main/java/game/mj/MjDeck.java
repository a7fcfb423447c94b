package game.mj;

import ads.sort.ComparisonUtil;
import game.cards.CardSpec;

/**
 * Mahjong suit tiles as a card spec: three suits of tiles numbered 1 to 9. The rank is also the
 * frame of the SUIT_MJ tile sprite.
 */
public class MjDeck extends CardSpec
{
    private static final String[] suitNames = { "DOTS", "BAMBOO", "CHARACTERS" };

    public MjDeck()
    {
        super("MJ", 9, 9, suitNames.length, suitNames.length, 0);
    }

    @Override public int compareRanks(int card1, int card2){
        return ComparisonUtil.compareInt(card1, card2);
    }

    @Override protected String[] createGroupNames(){
        return extendWithSpecial(suitNames);
    }

    @Override protected String[] createRankNames(){
        return fillNumbers(new String[getRanksPerSuit()], getRanksPerSuit());
    }
}
