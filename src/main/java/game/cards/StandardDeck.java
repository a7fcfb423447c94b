/*
 * Fifty-two-card deck with four suits, thirteen ranks including three faces, and a two-color class
 * for each card.
 */
package game.cards;

public class StandardDeck extends RankedCardSpec
{
    private static final String[] suitNames = { "SPADES", "HEARTS", "CLUBS", "DIAMONDS" };
    private static final String[] colorNames = { "BLACK", "RED" };

    public StandardDeck()
    {
        // 13 ranks, 3 faces, 4 groups, base 2; there are no alternate groups, so indexes run 0 to
        // 51.
        super("S52", 13, 3, 4, 2);
    }

    @Override protected String[] createSecondaryNames(){
        return colorNames;
    }

    @Override protected String[] createGroupNames()
    {
        return extendWithSpecial(suitNames);
    }

    @Override protected String[] createRankNames()
    {
        final String[] a = createFaceNames(3);
        final int getFaceCount = 3, special = getRanksPerSuit() - getFaceCount;
        a[0 + special] = "JACK";
        // With special 10, ranks read ACE, 2 to 10, JACK, QUEEN, KING.
        a[1 + special] = "QUEEN";
        return a;
    }


    @Override public final int classOf(int card)
    {
        int b = groupOf(card);
        // SPADES and CLUBS (groups 0 and 2) get class 0 and the other suits class 1, matching the
        // BLACK, RED order of colorNames.
        return (b == 0 || b == 2) ? 0 : 1;
    }
}
