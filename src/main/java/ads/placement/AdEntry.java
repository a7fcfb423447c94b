package ads.placement;

import ads.config.AppScreen;
import app.resid.HasId;

/**
 * One ad an instance offers a placement: the instance, the object id it shows under (its id in
 * the advert system's node list), and the kind (depth spec, 1650 to 1660) and depth
 * (orientation) of the node it puts on screen.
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
     * The node that shows this entry on the screen, made by the placement's controller with the
     * depth spec as kind and the orientation as depth.
     */
    public AdNode createNode(AppScreen screen) {
        return (AdNode) placement.getController().newObjectWith(depthSpec, orientation,
                new AdCreateArgs(this, screen, depthSpec, orientation));
    }
}
