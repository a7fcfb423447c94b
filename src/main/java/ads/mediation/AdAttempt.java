package ads.mediation;

import ads.config.AppScreen;
import ads.placement.AdInstance;
import ads.placement.AdNode;
import ads.placement.AdRequest;

/**
 * One full-screen advert of an AdAdapter's network. A request has the network load it for the
 * location of the screen that asked (the one of slot -1 for a request no screen made); put into
 * a screen, it is shown at that location. The network's reports arrive as the AdInstance
 * callbacks: loaded (onReset), failed (onStatusChanged), on show (onHide), closed (onClose) and
 * the reward of a video (onShow).
 */
public class AdAttempt extends AdInstance {
    private String location;

    public AdAttempt(AdAdapter adapter, int adType, int weight, float price) {
        super(adapter, adType, weight, price);
        // The flags of the AdMob adverts of the same kinds: a rewarded video closed before its
        // reward reports failure (16); all keep the ready list (1), load again after a close (2)
        // and need a new request after being shown (4).
        set((adType == 1610) ? 23 : 7);
    }

    /**
     * The network's location this advert was last loaded for; null before the first request.
     */
    public final String getLocation() {
        return location;
    }

    final boolean isAt(String placement) {
        return (location == null) ? (placement == null) : location.equals(placement);
    }

    /**
     * True while the advert loads or is on show.
     */
    final boolean isPending() {
        return getState() == 2 || getPhase() != 2;
    }

    @Override
    public void onRequest(AdRequest request) {
        super.onRequest(request);
        AdAdapter adapter = (AdAdapter) getPlacement();
        location = (request == null) ? adapter.getPlacementName(-1, 0)
                : adapter.getPlacementName(request.width, request.height);
        adapter.cacheAd(first(), location);
    }

    @Override
    protected boolean loadInto(AppScreen screen, AdNode context) {
        if (super.loadInto(screen, context)) {
            ((AdAdapter) getPlacement()).showAd(context);
            return true;
        }
        return false;
    }
}
