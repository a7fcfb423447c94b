package ads2;

import ads.placement.AdInstance;
import ads.interstitial.a_2;
import ads.interstitial.b_2;
import x6.k_2;

public class InterstitialLoadCallback extends b_2 {
    private final AdInstance ad;

    public InterstitialLoadCallback(AdInstance ad) {
        this.ad = ad;
    }

    /**
     * Stores the loaded interstitial ad and attaches the full-screen callback to it.
     *
     * @param interstitialAd load result
     */
    @Override
    public void onAdLoaded(a_2 interstitialAd) {
        // Stored before the callback is attached, so the instance already holds the ad when
        // callbacks arrive.
        ad.onReset(interstitialAd);
        interstitialAd.setFullScreenContentCallback(new AdLoadedCallback(ad, interstitialAd));
    }

    /**
     * Reports a failed load; an error code of 1 is passed on as true.
     *
     * @param adError the error that occurred.
     */
    @Override
    public void onAdFailedToLoad(k_2 adError) {
        // A failed load carries no ad, so null is passed.
        ad.onStatusChanged(null, (adError.getCode() == 1));
    }
}
