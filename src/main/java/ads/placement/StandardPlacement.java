/*
 * Marks placements with flag 32 and gives them all one shared placement id from the format
 * counter.
 */
package ads.placement;

public abstract class StandardPlacement extends AdPlacement {
    public static final int defaultId = nextFormatId();

    public StandardPlacement(String placementId, AdObjectFactory controller) {
        super(placementId, controller);
        set(32);
        setPlacementId(defaultId);
    }

}
