/*
 * Advert entry carrying one fixed int value alongside the usual placement, instance, object, depth
 * and orientation arguments.
 */
package app.advert;

import ads.placement.AdEntry;
import ads.placement.AdInstance;
import ads.placement.AdPlacement;

public class ValueNode extends AdEntry {

    private final int value;

    public ValueNode(AdPlacement placement, AdInstance instance, int object, int depthSpec, int orientation, int value) {
        super(placement, instance, object, depthSpec, orientation);
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
