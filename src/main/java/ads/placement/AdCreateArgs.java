package ads.placement;

import ads.config.AppScreen;

/**
 * What an AdObjectFactory gets to build the node of an ad entry: the entry, the screen it is
 * shown in, and the entry's node kind and depth, which are also the type and subtype of the
 * creation call.
 */
public class AdCreateArgs {
    private final AdEntry entry;
    private final AppScreen screen;
    private final int kind;
    private final int depth;

    public AdCreateArgs(AdEntry entry, AppScreen screen, int kind, int depth) {
        this.entry = entry;
        this.screen = screen;
        this.kind = kind;
        this.depth = depth;
    }

    public final AdEntry getEntry() {
        return entry;
    }

    /**
     * @return the screen the node is for; null for a request not tied to a screen
     */
    public final AppScreen getScreen() {
        return screen;
    }

    public final int getKind() {
        return kind;
    }

    public final int getDepth() {
        return depth;
    }
}
