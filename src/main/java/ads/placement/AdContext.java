package ads.placement;

import ads.collections.Pair;
import app.scene5.SceneNode;

/**
 * The node an ad entry puts into a screen's slot holder. Its pair is the entry's instance, which
 * reads (adType, 0), so the slot holder knows which slot it goes to.
 */
public class AdContext extends SceneNode {
    private final AdEntry entry;

    public AdContext(AdController factory, int kind, int depth, AdEntry entry) {
        super(factory, kind, depth);
        this.entry = entry;
    }

    public final AdEntry getEntry() {
        return entry;
    }

    public final Pair getPair() {
        return entry.getInstance();
    }
}
