/*
 * Advert entry carrying an AbstractSocialView model alongside the usual placement, instance,
 * object, depth and orientation values, with the model fixed at construction.
 */
package app.advert;

import ads.placement.AdEntry;
import ads.placement.AdInstance;
import ads.placement.AdPlacement;
import app.account.AbstractSocialView;

public class ModelNode extends AdEntry {
    private final AbstractSocialView model;

    public ModelNode(AdPlacement placement, AdInstance data, int object, AbstractSocialView model, int depthSpec, int orientation) {
        super(placement, data, object, depthSpec, orientation);
        this.model = model;
    }

    public final AbstractSocialView getModel() {
        return model;
    }
}
