package p7;

import x6.k_2;

/**
 * Stand-in for the AdMob SDK's rewarded-advert load callback (named p7.d_2 by its callers), which
 * no package registry serves: receives the loaded advert or the load error.
 */
public abstract class d_2 {

    public abstract void onAdLoaded(c_2 rewardedAd);

    public abstract void onAdFailedToLoad(k_2 error);
}
