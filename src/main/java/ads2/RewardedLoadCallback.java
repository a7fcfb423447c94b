package ads2;

import p7.c_2;
import p7.d_2;
import x6.k_2;

public class RewardedLoadCallback extends d_2 {
    private final AdMobRewardedAdvert ad;

    public RewardedLoadCallback(AdMobRewardedAdvert ad) {
        this.ad = ad;
    }

    /**
     * Stores the loaded rewarded ad and attaches the full-screen callback to it.
     *
     * @param rewardedAd load result
     */
    @Override
    public void onAdLoaded(c_2 rewardedAd) {
        // Stored before the callback is attached, so the instance already holds the ad when
        // callbacks arrive.
        ad.onReset(rewardedAd);
        rewardedAd.setFullScreenContentCallback(new AdLoadedCallback(ad, rewardedAd));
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
