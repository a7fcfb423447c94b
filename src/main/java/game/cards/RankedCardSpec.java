/*
 * Deck whose suits end with a run of face ranks. It records the last rank and the first face so
 * ranks can be converted between decks and compared with rank 0 counting highest.
 */
package game.cards;

public abstract class RankedCardSpec extends CardSpec
{
    private final int lastRank, firstFace;


    protected RankedCardSpec(String name, int ranksPerSuit, int getFaceCount, int groupCount, int special)
    {
        super(name, ranksPerSuit, ranksPerSuit, groupCount, groupCount, special);
        lastRank = 0 + getRanksPerSuit() - 1;
        // A standard deck gets lastRank 12 and firstFace 10; the Italian deck gets 9 and 7.
        firstFace = lastRank - getFaceCount + 1;
    }
    @Override protected int convertRankFirst(CardSpec src, int g, int r)
    {
        int newFirst = getFirstFace();

        if(src instanceof RankedCardSpec)
        {
            RankedCardSpec d = (RankedCardSpec) src;
            int srcFirst = d.getFirstFace();

            // Faces keep their distance from the first face: a standard JACK (10) becomes 7 + 10 -
            // 10 = 7. Other ranks are scaled: a standard 10 (rank 9) becomes (9 * 6 + 3) / 9 = 6,
            // the Italian 7.
            return d.isFace(r) ? newFirst + r - srcFirst : scaledIndex(0 + r, srcFirst, newFirst);
        }
        return super.convertRankFirst(src, g, r);
    }


    protected String[] createFaceNames(int getFaceCount){
        String[] a = new String[getRanksPerSuit()];
        // Writes 1 up to the non-face count, then replaces entry 0 with ACE and the last entry
        // with KING. Callers name the remaining faces.
        fillNumbers(a, getRanksPerSuit() - getFaceCount);
        a[0] = "ACE";
        a[a.length - 1] = "KING";
        return a;
    }



    @Override public final int compareRanks(int card1, int card2)
    {
        if(card1 == card2)
            return 0;
        // Returns 0 for equal values, 2 when card1 ranks higher and 1 otherwise. Rank 0 beats
        // every other rank.
        if(card1 == 0)
            return 2;
        else if(card2 != 0 && card1 >= card2)
            return 2;
        return 1;
    }

    public final int getFirstFace()
    {
        return firstFace;
    }

    public final int getLastRank()
    {
        return lastRank;
    }

    public int previousRank(int rank, boolean cycle){
        // With cycle, rank 0 steps back to the last rank and rank 1 has no predecessor (-1).
        // Without cycle, only rank 0 has none.
        return cycle ? (rank == 0 ? getLastRank() : (rank > 1 ? rank - 1 : -1)) : (rank > 0 ? rank - 1 : -1);
    }

    public final boolean isFace(int rank){
        return rank >= firstFace && rank <= lastRank;
    }

    public final int faceIndex(int face){
        return firstFace + face;
    }
}
