package game.cards;

import ads.util.IntBlockList;

/**
 * Hand result that breaks ties by comparing its tiebreak values in order
 */
public class TieBreakHandRank extends HandRank
{
    public TieBreakHandRank(CardSpec spec)
    {
        super(spec);
        values = new IntBlockList(5, 16);
    }

    @Override public int compareTo(Object another)
    {
        TieBreakHandRank result = (TieBreakHandRank) another;
        int j = super.compareTo(another);
        if(j == 0)
        {
            // Same index: compare the first tiebreak values, then the second ones if both exist
            int v1 = valueAt(0), v2 = result.valueAt(0);
            j = spec.compareRanks(v1, v2);
            if(j == 0)
            {
                int ov1 = valueAt(1), ov2 = result.valueAt(1);
                if(ov1 != -1 && ov2 != -1)
                    j = spec.compareRanks(ov1, ov2);
            }
        }
        return j;
    }

    @Override public void reset()
    {
        super.reset();
        values.clear();
    }

    @Override public void copyFrom(HandRank source)
    {
        super.copyFrom(source);
        this.values.clear();
        this.values.addAll(((TieBreakHandRank) source).values);
    }

    public final int valueAt(int index){
        return index < values.size() ? values.get(index) : -1;
    }

    public final IntBlockList getValues(){
        return values;
    }

    /**
     * Additional integers used to break ties between two members of the same group.
     */
    private IntBlockList values;
}
