/*
 * Describes a deck as two regions of card indexes. The first region holds firstGroupCount groups
 * of ranksPerSuit ranks. The second region follows it and holds the remaining groups, each with
 * altRanks ranks. groupOf, rankOf and indexOf convert between a card index and its group and rank.
 * Group, rank and secondary names come from subclass hooks during construction. On top of these
 * the class parses names such as S52_HEARTS_JACK, converts indexes between decks by scaling ranks,
 * and rotates indexes through a shared cursor. isCompleteSet reuses one static scratch list for
 * every instance.
 */
package game.cards;

import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.resid.Named;
import strutil.TextUtils;

/**
 * Defines the structure, rank/suit arrangement, card pool, index mapping
 * and predefined naming of a card deck.
 */
public abstract class CardSpec implements Named
{
    /**
     * Static, so every deck and caller of isCompleteSet shares the same list.
     */
    private static final IntBlockList scratchSet = new IntBlockList(52, 52);

    private int cursor = 0, period = 0;

    protected CardSpec(String name, int totalRanks, int ranksPerSuit,
                    int groupTotal, int groupCount, int base)
    {
        this.name = name;
        this.totalRanks = totalRanks;
        this.ranksPerSuit = ranksPerSuit;
        this.altRanks = totalRanks - ranksPerSuit;
        this.groupTotal = groupTotal;
        this.firstGroupCount = groupCount;
        this.altGroupCount = groupTotal - groupCount;
        this.variant = base;
        // A hypothetical deck with 15 total ranks, 13 per suit, 5 groups and 4 first groups has
        // altRanks 2 and one alternate group, giving firstSpan 52, secondSpan 2 and cardTotal 54.
        final int suitsSpan = ranksPerSuit * groupCount, secondarySpan = altRanks * altGroupCount;
        this.cardTotal = suitsSpan + secondarySpan;
        this.firstSpan = ranksPerSuit * groupCount;
        this.secondSpan = altRanks * altGroupCount;

        // The name hooks run last because extendWithSpecial and the subclasses read groupTotal,
        // firstGroupCount, altGroupCount and ranksPerSuit, which are set above.
        this.groupNames = createGroupNames();
        this.rankNames = createRankNames();
        this.secondaryNames = createSecondaryNames();
    }


    public final int getCardTotal(){
        return cardTotal;
    }

    public final int getFirstGroupCount(){
        return firstGroupCount;
    }

    public final int getGroupTotal(){
        return groupTotal;
    }

    public final int getRanksPerSuit(){
        return ranksPerSuit;
    }

    public final int getTotalRanks(){
        return totalRanks;
    }

    @Override public final String getName(){
        return name;
    }

    public final boolean hasName(String name)
    {
        // Compares names null-safely: a null argument matches only a null name.
        return name == null ? this.name == null : name.equals(this.name);
    }


    public final int rankOf(int card)
    {
        // Indexes at or past cardTotal call onInvalidIndex and report rank 0.
        if (card >= cardTotal)
        {
            onInvalidIndex(card);
            return 0;
        }
        // In the 54-card example, card 53 is in the second region: rank 13 + (53 - 52) % 2 = 14.
        // Card 27 of a standard deck is rank 27 % 13 = 1.
        return card < firstSpan ?
                card % ranksPerSuit :
                ranksPerSuit + (card - firstSpan) % altRanks;
    }

    public final int groupOf(int card)
    {
        if (card >= cardTotal)
        {
            onInvalidIndex(card);
            return 0;
        }
        // Card 53 of the 54-card example gives group 4 + 1 / 2 = 4. Card 27 of a standard deck
        // gives 27 / 13 = 2.
        return card < firstSpan ?
                card / ranksPerSuit :
                firstGroupCount + (card - firstSpan) / altRanks;
    }

    public final boolean isValid(int card){
        return card >= 0 && card < cardTotal;
    }

    public int classOf(int card){
        // No classes by default; StandardDeck overrides this.
        return -1;
    }

    public final int indexOf(int group, int rank){
        // Inverse of groupOf and rankOf: group 4 and rank 1 in the 54-card example give 52 + 0 + 1
        // = 53.
        return group < firstGroupCount ?
                group * ranksPerSuit + rank :
                firstSpan + (group - firstGroupCount) * altRanks + rank;
    }

    private void onInvalidIndex(int card){
    }

    /**
     * Returns the duplicate check of the given cards, each reduced to one period
     */
    public final boolean isCompleteSet(IntBlockList group)
    {
        // With no period there is nothing to reduce, so the list is checked directly without
        // copying.
        if(period == 0)
            return group.hasDuplicates();

        IntBlockList check = scratchSet;
        int n = group.size();
        check.clear();
        for(int i = 0; i < n; i++)
        {
            check.add(reducePeriod(group.get(i)));
        }
        return check.hasDuplicates();
    }

    public int convertIndexFrom(CardSpec src, int index)
    {
        // Group and rank are taken from the source deck and mapped separately, using the
        // first-region or second-region rules according to which region the source group lies in.
        // The card is then rebuilt with this deck's indexOf.
        final int g1 = src.getFirstGroupCount(),   g = src.groupOf(index), r = src.rankOf(index);

        final int newR, newG;
        if(g < g1)
        {
            newR = convertRankFirst(src, g, r);
            newG = convertFirst(src, g);
        }
        else
        {
            newR = convertRankSecond(src, g, r);
            newG = convertSecond(src, g);
        }
        return indexOf(newG, newR);
    }

    protected int convertFirst(CardSpec src, int g){
        // Source groups beyond this deck's first-group count wrap around by modulo.
        return g % firstGroupCount;
    }

    protected int convertSecond(CardSpec src, int g){
        return firstGroupCount + (g - src.getFirstGroupCount()) % altGroupCount;
    }

    protected int convertRankFirst(CardSpec src, int g, int r){
        return scaledIndex(r, src.ranksPerSuit, ranksPerSuit);
    }

    protected int convertRankSecond(CardSpec src, int g, int r){
        return scaledIndex(r, src.altRanks, altRanks);
    }

    public final int validOrZero(int card)
    {
        // Invalid indexes, negative ones included, become card 0 after onInvalidIndex.
        if (!isValid(card))
        {
            onInvalidIndex(card);
            card = 0;
        }
        return card;
    }

    /**
     * Turns a card name such as S52_HEARTS_JACK into a card index
     */
    public final int parseIndex(String str)
    {
        // For S52_HEARTS_JACK, the prefix S52 matches and the first underscore sits right after
        // it, so HEARTS_JACK is parsed. In a standard deck that is group 1 and rank 10, giving
        // index 13 + 10 = 23. A prefix followed by anything other than an underscore gives -1.
        if(str.startsWith(name))
        {
            int i = str.indexOf('_');
            if(i == name.length())
                return parseKey(str.substring(1 + i));
        }
        return -1;
    }

    protected int parseKey(String str)
    {
        int j = str.indexOf('_');
        String sGroup = str.substring(0, j), sRank = str.substring(j + 1);
        final int group = indexOfGroup(sGroup), rank = indexOfRank(sRank);
        // An unknown group or rank name makes the whole parse fail with -1.
        if(group == -1 || rank == -1)
            return -1;
        final int val = indexOf(group, rank);
        return val;
    }

    public int findCardIndex(ObjectBlockList decks, String str)
    {
        final int dCount = decks.size();
        // Decks are tried in list order and the first that parses the name wins. A match from
        // another deck is converted into this deck's layout.
        for(int i = 0; i < dCount; i++)
        {
            CardSpec d = (CardSpec) decks.get(i);
            int val = d.parseIndex(str);
            if(val != -1)
                return d == this ? val : convertIndexFrom(d, val);
        }
        return -1;
    }

    public final int indexOfRank(String rank)
    {
        int g = TextUtils.indexOfInArray(rankNames, rank);
        // Returns the position in the rank names, or -1.
        return g == -1 ? -1 : 0 + g;
    }

    public final int indexOfGroup(String rank)
    {
        int g = TextUtils.indexOfInArray(groupNames, rank);
        return g == -1 ? -1 : 0 + g;
    }

    public final int reducePeriod(int card){
        // A period of 0 means indexes are used as they are.
        return period == 0 ? card : card % period;
    }

    public final int groupOfCyclic(int card){
        return groupOf(reducePeriod(card));
    }

    public final int classOfCyclic(int card){
        return classOf(reducePeriod(card));
    }

    public final int rankOfCyclic(int card){
        return rankOf(reducePeriod(card));
    }

    public final String groupName(int group){
        return groupNames[0 + group];
    }

    public final String rankName(int rank){
        return rankNames[0 + rank];
    }

    public String cardName(int card)
    {
        // rotate may shift the index and advances the shared cursor when a period is set. With
        // period 0, card 0 of a standard deck becomes S52_SPADES_ACE.
        card = rotate(card);

        final int g = groupOfCyclic(card), r = rankOfCyclic(card);
        String name = groupName(g), rName = rankName(r);
        String cardName = joinPrefixed(name, rName);
        return this.name == null ? cardName : this.name + "_" + cardName;
    }


    /**
     * Preset names for each suit; typically BLACK / RED
     */
    protected String[] createSecondaryNames(){
        return null;    // Default: no alt names
    }

    protected abstract String[] createGroupNames();
    protected abstract String[] createRankNames();

    /**
     * Copies the given group names and fills the trailing groups with SPECIAL
     */
    protected String[] extendWithSpecial(String[] otherGroups)
    {
        // The given names fill the front of the array, and each alternate group position from
        // firstGroupCount on is named SPECIAL. A null argument leaves the first-region names null.
        String[] groups = new String[groupTotal];
        int j = 0;
        if(otherGroups != null)
        {
            System.arraycopy(otherGroups, j, groups, j, otherGroups.length);
        }
        for(int i = 0, n = altGroupCount; i < n; i++)
        {
            groups[firstGroupCount + i] = "SPECIAL";
        }
        return groups;
    }


    public abstract int compareRanks(int card1, int card2);


    public void mapToRanks(IntBlockList group, IntBlockList ranks)
    {
        final int n = group.size();
        int[] b = group.getData();
        for(int i = 0; i < n; i++)
        {
            ranks.add(rankOfCyclic(b[i]));
        }
    }


    public static String[] fillNumbers(String[] a, int skip){
        return fillNumbered(a, 0, skip, null);
    }

    public static String[] fillNumbered(String[] a, int offset, int skip, String prefix)
    {
        // A null array is allocated with length skip, which only fits when offset is 0.
        if(a == null)
            a = new String[skip];
        for(int i = 0; i < skip; i++)
        {
            // Numbers start at 1; with prefix P the entries read P_1, P_2 and so on.
            String s = Integer.toString(1 + i);
            if(prefix != null)
                s = joinPrefixed(prefix, s);
            a[i + offset] = s;
        }
        return a;
    }

    public static String joinPrefixed(String prefix, String str){
        return prefix == null ? str : (prefix + "_" + str);
    }


    /**
     * Gets all values in the source list that are not in the remove group
     *
     * @param all
     * @param remove
     * @param remain
     */
    public static void collectComplement(IntBlockList all, IntBlockList remove, IntBlockList remain)
    {
        final int aSize = all.size();
        // expect is how many survivors remain to be found, so the scan stops early once all are
        // collected. For all {3,5,7,9} and remove {5,9}, it adds 3 and 7 and stops before looking
        // at 9.
        int expect = aSize - remove.size();

        for(int i = 0; i < aSize && expect > 0; i++)
        {
            int key = all.get(i);
            if(!remove.contains(key))
            {
                remain.add(key);
                expect--;
            }
        }
    }

    protected static int scaledIndex(int index, int oldDivisions, int newDivisions){
        // Rounds index into the new range and clamps to the last slot. Mapping 13 divisions to 10:
        // index 12 gives (108 + 5) / 12 = 9, and index 0 gives 5 / 12 = 0.
        final int last = newDivisions - 1;
        int scaled = (index * last + (newDivisions / 2)) / (oldDivisions - 1);
        return scaled < newDivisions ? scaled : last;
    }


    public final int rotate(int pos)
    {
        // Out-of-range positions give -1 without moving the cursor.
        if(pos < 0 || pos >= cardTotal)
            return -1;
        if(period != 0)
        {
            // Each call adds period times the cursor, then advances the cursor and wraps it at
            // period, so repeated calls on the same position return different indexes.
            pos += (period * cursor);
            cursor++;
            if(cursor == period)
                cursor = 0;
        }
        return pos;
    }

    public final int rotateIndexOf(int group, int rank){
        return rotate(indexOf(group, rank));
    }

    // region : fields
    private final String name;
    private final String[] groupNames, rankNames, secondaryNames;

    private final int variant;
    /**
     * firstSpan is the index where the second region begins, secondSpan is the size of that
     * region, and cardTotal is their sum.
     */
    private final int totalRanks   // e.g 13
            , ranksPerSuit         // e.g 13 or 10
            , altRanks
            , groupTotal           // e.g 4 (Suits)
            , firstGroupCount
            , altGroupCount        // the dif between groupTotal and firstGroupCount
            , cardTotal            // e.g 40 or 52 (The total number of cards)
            , firstSpan
            , secondSpan;

   // endregion

}
