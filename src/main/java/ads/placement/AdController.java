package ads.placement;

import ads.config.AppEngine;
import app.scene5.SceneLayerBase;

/**
 * Factory of the nodes that ad entries place into screens. It draws through the UI scene's render
 * host and knows the placement that registered with it.
 */
public abstract class AdController extends SceneLayerBase {
    private AdPlacement system;

    public AdController(AppEngine engine) {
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
}
