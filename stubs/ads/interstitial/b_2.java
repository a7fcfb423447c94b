package ads.interstitial;

import x6.k_2;

/**
 * Stand-in for the AdMob SDK's interstitial load callback (named ads.interstitial.b_2 by its
 * callers), which no package registry serves: receives the loaded advert or the load error.
 */
public abstract class b_2 {

    public abstract void onAdLoaded(a_2 interstitialAd);

    public abstract void onAdFailedToLoad(k_2 error);
}
