package ads.placement;

import ads.config.AppEngine;
import ads.loader.UiScene;
import app.scene5.SceneLayerBase;

/**
 * Factory of the nodes that ad entries place into screens. It draws through the UI scene's render
 * host and knows the placement that registered with it. An entry's node is created with the
 * entry's kind and depth as type and subtype and an AdCreateArgs as data; kinds a subclass does
 * not build get a plain AdNode.
 */
public abstract class AdObjectFactory extends SceneLayerBase {
    private AdPlacement system;

    public AdObjectFactory(AppEngine engine) {
        super(engine, engine.getScreen().getRenderHost());
    }

    /**
     * Called by the placement's constructor; a later placement replaces an earlier one.
     */
    public void registerPlacement(AdPlacement placement) {
        system = placement;
    }

    public final AdPlacement getSystem() {
        return system;
    }

    public final UiScene getUiScene() {
        return getContext().getScreen();
    }

    /**
     * A plain node for the entry, with a growing child list.
     */
    protected AdNode createNodeFor(AdCreateArgs args) {
        AdNode node = new AdNode(this, args.getKind(), args.getDepth(), args.getEntry());
        node.initCapacity(0, true);
        return node;
    }

    @Override
    protected Object createObject(int kind, int depth, Object arg) {
        if (arg instanceof AdCreateArgs) {
            return createNodeFor((AdCreateArgs) arg);
        }
        return super.createObject(kind, depth, arg);
    }
}
