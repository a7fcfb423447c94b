package ads.placement;

import ads.collections.IntPairSet;
import ads.collections.Pair;
import ads.config.AppScreen;
import ads.loader.UiScene;
import app.scene5.SceneNode;

/**
 * The node an ad entry puts into a screen's slot holder, built by the placement's
 * AdObjectFactory. Its pair is the entry's instance, which reads (adType, 0), so the slot holder
 * knows which slot it goes to. Its params are the resource pairs it shows, which it adds to the
 * keys of the screen it is prepared for.
 */
public class AdNode extends SceneNode {
    private final AdEntry entry;
    private IntPairSet params;
    private AppScreen screen;

    public AdNode(AdObjectFactory factory, int kind, int depth, AdEntry entry) {
        super(factory, kind, depth);
        this.entry = entry;
    }

    public final AdEntry getEntry() {
        return entry;
    }

    public final Pair getPair() {
        return entry.getInstance();
    }

    public final AdObjectFactory getController() {
        return (AdObjectFactory) getOwner();
    }

    public final UiScene getUiScene() {
        return getController().getUiScene();
    }

    /**
     * The resource pairs this node shows; null until set.
     */
    public final IntPairSet getParams() {
        return params;
    }

    public void setParams(IntPairSet params) {
        this.params = params;
    }

    /**
     * @return the screen this node was last attached to, or null
     */
    public final AppScreen getScreen() {
        return screen;
    }

    /**
     * Called when the screen is entered: the node's resource pairs join the screen's keys, so
     * they are loaded with the screen's own.
     */
    public void onPrepare(AppScreen screen, IntPairSet keys) {
        if (params != null && keys != null) {
            keys.addAllIfAbsent(params);
        }
    }

    /**
     * Called when the node is handed to a screen to be shown there; the node is laid out again.
     */
    public void onAttach(AppScreen screen) {
        this.screen = screen;
        markNeedsUpdate();
    }
}
