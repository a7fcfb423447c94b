/*
 * Forty-card deck with four named suits and ten ranks, the top three of them face cards.
 */
package game.cards;

public class ItalianDeck extends RankedCardSpec
{
    private static final String[] suitNames = { "CLUBS", "COINS", "CUPS", "SWORDS" };


    public ItalianDeck()
    {
        // 10 ranks per suit, 3 faces and 4 groups with no alternate groups, so card names read
        // like S40_COINS_KNIGHT.
        super("S40", 10, 3, 4, 0);
    }

    @Override protected String[] createGroupNames()
    {
        return extendWithSpecial(suitNames);
    }

    @Override protected String[] createRankNames()
    {
        String[] a = createFaceNames(3);
        final int getFaceCount = 3, special = getRanksPerSuit() - getFaceCount;
        // Exclude 8, 9 and 10 by default
        a[0 + special] = "JACK";
        // Ranks read ACE, 2 to 7, JACK, KNIGHT, KING, since special is 10 - 3 = 7.
        a[1 + special] = "KNIGHT";
        return a;
    }
}
