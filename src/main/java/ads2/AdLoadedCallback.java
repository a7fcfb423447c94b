package ads2;

import ads.placement.AdInstance;
import x6.a_2;
import x6.j_2;

/**
 * Forwards the full-screen callbacks of a loaded ad to its {@link AdInstance}.
 */
public class AdLoadedCallback extends j_2 {
    private final AdInstance instance;
    private final Object ad;

    public AdLoadedCallback(AdInstance instance, Object ad) {
        this.instance = instance;
        this.ad = ad;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        instance.onClose(ad);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(a_2 adError) {
        // Reports false for this ad; the error itself is not passed on.
        instance.onStatusChanged(ad, false);
    }

    /**
     * No event is forwarded for onAdImpression().
     */
    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdShowedFullScreenContent() {
        instance.onHide(ad);
    }
}
