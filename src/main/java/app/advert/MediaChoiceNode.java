/*
 * ChoiceNode whose nodes must be VideoNodes: the video is attached to the screen after a
 * successful load, and detached once a release reports the node destroyed.
 */
package app.advert;

import ads.config.AppScreen;
import ads.placement.AdNode;
import ads.placement.AdPlacement;

public class MediaChoiceNode extends ChoiceNode {

    public MediaChoiceNode(AdPlacement placement, int defId, int kind, float weight) {
        super(placement, defId, kind, weight);
    }

    @Override
    protected boolean loadInto(AppScreen controller, AdNode data) {
        boolean fetched = super.loadInto(controller, data);
        if (fetched) {
            ((VideoNode) data).setVideoAttached(controller, true);
        }
        return fetched;
    }

    @Override
    public void onClose(Object bundle) {
        // For instances whose first() is 1610, onShow(null) runs before the base close handling.
        if (first() == 1610) {
            onShow(null);
        }
        super.onClose(bundle);
    }

    @Override
    protected boolean releaseAd(AppScreen controller, AdNode node) {
        boolean destroyed = super.releaseAd(controller, node);
        if (destroyed) {
            ((VideoNode) node).setVideoAttached(controller, false);
        }
        return destroyed;
    }
}
