package ads.placement;

import ads.config.AppScreen;
import app.resid.HasId;

/**
 * One ad an instance offers a placement: the instance, the object id it shows under (its id in
 * the advert system's node list), and the depth and orientation of the node it puts on screen.
 */
public class AdEntry implements HasId {
    private final AdPlacement placement;
    private final AdInstance instance;
    private final int object;
    private final int depthSpec;
    private final int orientation;

    public AdEntry(AdPlacement placement, AdInstance instance, int object, int depthSpec, int orientation) {
        this.placement = placement;
        this.instance = instance;
        this.object = object;
        this.depthSpec = depthSpec;
        this.orientation = orientation;
    }

    public final AdInstance getInstance() {
        return instance;
    }

    @Override
    public final int getId() {
        return object;
    }

    /**
     * The node that shows this entry on the screen, made by the placement's controller.
     */
    public AdContext createNode(AppScreen screen) {
        return new AdContext(placement.getController(), object, depthSpec, this);
    }
}
