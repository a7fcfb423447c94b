/*
 * ChoiceNode with no added behaviour, passing its arguments straight to the base.
 */
package app.advert;

import ads.placement.AdPlacement;

public class DefaultChoiceNode extends ChoiceNode {

    public DefaultChoiceNode(AdPlacement placement, int defId, int kind, float weight) {
        super(placement, defId, kind, weight);
    }
}
