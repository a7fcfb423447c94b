package app.geom3d;

import ads.sort.Filter;
import ads.sort.FilteredSink;
import ads.util.FloatBlockList;
import ads.util.ObjectBlockList;

/**
 * A FilteredSink that keeps the objects inserted into it sorted by a sample key, nearest (lowest)
 * first. Each object carries samplesPer floats, the key first; the objects go into the list given
 * to configure, or into an own list when that is null, and their floats into getSampleValues at
 * the same position.
 */
public class SortedSampleBuffer extends FilteredSink {

    private final int samplesPer;
    private final ObjectBlockList ownItems;
    private final FloatBlockList samples;
    private ObjectBlockList items;

    public SortedSampleBuffer() {
        this(8, 1);
    }

    public SortedSampleBuffer(int initialCapacity, int samplesPer) {
        this.samplesPer = samplesPer;
        ownItems = new ObjectBlockList(initialCapacity, initialCapacity);
        samples = new FloatBlockList(initialCapacity * samplesPer, initialCapacity * samplesPer, samplesPer);
        items = ownItems;
    }

    /**
     * Also empties the samples; a null list makes the buffer keep the objects itself.
     */
    @Override
    public void configure(ObjectBlockList nullSource, Filter newFilter, int proceedStop) {
        ownItems.clear();
        samples.clear();
        items = nullSource != null ? nullSource : ownItems;
        super.configure(items, newFilter, proceedStop);
    }

    @Override
    public void reset() {
        super.reset();
        ownItems.clear();
        samples.clear();
        items = ownItems;
    }

    /**
     * Inserts target after every object whose key (values[0]) is not greater, with the first
     * samplesPer floats of values.
     */
    public void insert(Object target, float[] values) {
        float key = values[0];
        int count = samples.getBlockCount();
        int index = count;
        while (index > 0 && samples.getAt(index - 1, 0) > key) {
            index--;
        }
        samples.insert(values, 0, samplesPer, index * samplesPer);
        // The list may already hold objects stored without a key; the sorted run follows them.
        items.insertAt(target, items.size() - count + index);
    }

    /**
     * The object with the lowest key, or null.
     */
    public Object getFirst() {
        int count = samples.getBlockCount();
        return count == 0 ? null : items.get(items.size() - count);
    }

    public FloatBlockList getSampleValues() {
        return samples;
    }
}
