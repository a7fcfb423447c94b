/*
 * Sums the cell counts of GridFrame sets and tracks the smallest and largest cell width and height
 * among them; the constructor folds in one array, and accumulate or accumulateAll can add more
 * later.
 */
package ads.item;

/**
 * Collects the total cell count and the smallest and largest cell sizes of some frame sets.
 */

public class BoundsAccumulator
{
    public int count;

    /**
     * Minimums start at the largest float and maximums at its negation, so the first frame sets
     * both; with no frames they keep these values.
     */
    public float minX = Float.MAX_VALUE;
    public float minY = Float.MAX_VALUE;
    public float maxX = -Float.MAX_VALUE;
    public float maxY = -Float.MAX_VALUE;

    public BoundsAccumulator(GridFrame[] components)
    {
        accumulateAll(components);
    }

    public void accumulate(GridFrame frame)
    {
        count += frame.getCount();

        float w = frame.getCellWidth();
        float h = frame.getCellHeight();

        minX = Math.min(minX, w);
        minY = Math.min(minY, h);

        maxX = Math.max(maxX, w);
        maxY = Math.max(maxY, h);
    }

    public void accumulateAll(GridFrame[] components)
    {
        for (int i = 0; i < components.length; i += 1)
            accumulate(components[i]);
    }
}
