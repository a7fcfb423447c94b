package ads.placement;

/**
 * An ad entry that shows several entries together: its node (kind 1654 in the advert system)
 * holds the nodes of the grouped entries, all at once or one after another.
 */
public class AdEntryGroup extends AdEntry {
    private final AdEntry[] entries;

    public AdEntryGroup(AdPlacement placement, AdInstance instance, int object, int depthSpec,
            int orientation, AdEntry[] entries) {
        super(placement, instance, object, depthSpec, orientation);
        this.entries = entries;
    }

    public final int getEntryCount() {
        return entries.length;
    }

    public final AdEntry getEntry(int index) {
        return entries[index];
    }
}
