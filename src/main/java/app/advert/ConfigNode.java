/*
 * Advert entry tied to one store product; BasicAdvertSystem matches it by identity and checks
 * whether it is owned, and AdvertContext turns it into a price item.
 */
package app.advert;

import ads.placement.AdEntry;
import ads.placement.AdInstance;
import ads.placement.AdPlacement;
import app.store.StoreProduct;

public class ConfigNode extends AdEntry {

    private final StoreProduct config;

    public ConfigNode(AdPlacement placement, AdInstance data, int object, int depthSpec, int orientation, StoreProduct config) {
        super(placement, data, object, depthSpec, orientation);
        this.config = config;
    }

    public StoreProduct getConfig() {
        return config;
    }
}
