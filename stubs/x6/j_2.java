package x6;

/**
 * Stand-in for the AdMob SDK's full-screen content callback (named x6.j_2 by its callers), which
 * no package registry serves: what a shown interstitial or rewarded advert reports.
 */
public abstract class j_2 {

    public abstract void onAdDismissedFullScreenContent();

    public abstract void onAdFailedToShowFullScreenContent(a_2 error);

    public abstract void onAdImpression();

    public abstract void onAdShowedFullScreenContent();
}
