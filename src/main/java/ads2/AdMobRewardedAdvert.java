package ads2;

import android.app.Activity;

import ads.config.AppScreen;
import ads.placement.AdNode;
import ads.placement.AdInstance;
import ads.placement.AdRequest;
import p7.b_2;
import p7.c_2;
import x6.f_2;
import x6.o_2;

class AdMobRewardedAdvert extends AdInstance implements o_2 {
    private c_2 rewardedAd;
    private final String adUnitId;
    private final Activity activity;

    public AdMobRewardedAdvert(AdMobAdvert advert, int type, float sampleRate
            , String vid, Activity activity) {
        // Id is fixed at 1610, the id createAd maps to this class.
        super(advert, 1610, type, sampleRate);
        this.activity = activity;
        adUnitId = vid;
        set(23);
    }

    @Override
    protected boolean loadInto(AppScreen app, AdNode ctx) {
        final boolean loaded = super.loadInto(app, ctx);
        if (loaded) {
            final AdMobRewardedAdvert rewardedAdvert = this;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows only if onReset has delivered an ad, since rewardedAd is null otherwise;
                    // this instance is passed as the listener so onUserEarnedReward receives the
                    // reward.
                    final c_2 ad = rewardedAd;
                    if (ad != null) {
                        ad.show(activity, rewardedAdvert);
                    }
                }
            });
        }
        return loaded;
    }

    /**
     * Perform any adjustments to the advert instance itself.
     *
     * @param load usually a result recovered from a load operation
     */
    @Override
    public void onReset(Object load) {
        super.onReset(load);
        // A null load clears the ad; an object of another type throws ClassCastException.
        rewardedAd = (c_2) load;
    }

    /**
     * Passes the reward item on to {@link #onShow}.
     *
     * @param rewardItem the reward item
     */
    @Override
    public void onUserEarnedReward(b_2 rewardItem) {
        // The reward item is handed on unchanged.
        onShow(rewardItem);
    }

    /**
     * Release resources against a particular instance.
     */
    @Override
    public void destroy() {
        super.destroy();
        rewardedAd = null;
    }

    /**
     * Dispatch a request.
     *
     * @param cli channel
     */
    @Override
    public void onRequest(AdRequest cli) {
        super.onRequest(cli);
        final f_2 adRequest =
                ((AdMobAdvert) getPlacement()).buildAdRequest();
        final RewardedLoadCallback callback = new RewardedLoadCallback(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; the result arrives through RewardedLoadCallback.
                c_2.load(activity, adUnitId, adRequest, callback);
            }
        });
    }
}
