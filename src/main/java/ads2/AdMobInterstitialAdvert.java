/*
 * Handles a full-screen interstitial for an AdMobAdvert. onRequest builds a request from the
 * parent and starts a load on the UI thread, and InterstitialLoadCallback hands the loaded ad back
 * through onReset. A later successful loadInto shows the stored ad on the UI thread. destroy drops
 * the stored ad, so nothing shows until another load completes.
 */
package ads2;

import android.app.Activity;

import ads.config.AppScreen;
import ads.placement.AdNode;
import ads.placement.AdInstance;
import ads.placement.AdRequest;
import ads.interstitial.a_2;
import x6.f_2;

class AdMobInterstitialAdvert extends AdInstance {
    private a_2 interstitialAd;
    private final String adUnitId;
    private final Activity activity;

    public AdMobInterstitialAdvert(AdMobAdvert advert, int id, int type
            , float sampleRate, String vid, Activity activity) {
        super(advert, id, type, sampleRate);
        this.activity = activity;
        adUnitId = vid;
        set(7);
    }

    @Override
    protected boolean loadInto(AppScreen app, AdNode ctx) {
        final boolean loaded = super.loadInto(app, ctx);
        if (loaded) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing is shown when no load has delivered an ad yet or after destroy has
                    // cleared it.
                    if (interstitialAd != null) {
                        interstitialAd.show(activity);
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
        // Any load value other than null or an a_2 makes this cast throw ClassCastException.
        interstitialAd = (a_2) load;
    }

    /**
     * Release resources against a particular instance.
     */
    @Override
    public void destroy() {
        super.destroy();
        interstitialAd = null;
    }

    /**
     * Dispatch a request.
     *
     * @param cli channel
     */
    @Override
    public void onRequest(AdRequest cli) {
        super.onRequest(cli);
        final f_2 adRequest = ((AdMobAdvert) getPlacement()).buildAdRequest();
        final InterstitialLoadCallback callback = new InterstitialLoadCallback(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a_2.load(activity, adUnitId, adRequest, callback);
            }
        });
    }
}
