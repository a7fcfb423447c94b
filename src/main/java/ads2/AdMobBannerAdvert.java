/*
 * Shows a fixed-size banner for an AdMobAdvert. The constructor builds an AdView, wraps it in a
 * FrameLayout container held as the slot, and routes its events through AdEventForwarder. A
 * successful loadInto attaches the container to the parent's ad manager, releaseAd detaches it,
 * and onRequest loads a new ad using the parent's request settings. Every view operation is posted
 * to the UI thread, while requests and layout parameters are built on the calling thread.
 */
package ads2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import ads.SlotBinding;
import ads.config.AppScreen;
import ads.placement.AdNode;
import ads.placement.AdRequest;
import layout.LayoutParamsFactory;
import surface.ViewHolder;
import x6.f_2;
import x6.g_2;

class AdMobBannerAdvert extends SlotBinding {
    /**
     * The size is always the standard banner size, so getWidth and getHeight are fixed for the
     * life of the placement.
     */
    private final g_2 adSize;
    private AdView adView;
    private final Activity activity;
    private final float density;
    private ViewGroup container;

    public AdMobBannerAdvert(AdMobAdvert advert, int id, int type
            , float sampleRate, String vid, Activity activity) {
        super(advert, id, type, sampleRate);
        this.activity = activity;
        adSize = g_2.BANNER;

        AdView newView = new AdView(activity);
        newView.setAdUnitId(vid);
        newView.setAdSize(adSize);
        // The forwarder turns the view's load event into onReset and its open and close events
        // into onHide and onClose.
        newView.setAdListener(new AdEventForwarder(this));
        adView = newView;

        Context context = activity.getApplicationContext();
        ViewGroup viewGroup = new FrameLayout(context);
        viewGroup.addView(newView);
        container = viewGroup;
        slot = new ViewHolder(viewGroup);

        // The size accessors multiply the banner's size by this density; for example, a width of w
        // at density 2.0 reports 2w.
        density = context.getResources().getDisplayMetrics().density;
        set(8);
    }

    @Override
    protected boolean loadInto(AppScreen app, AdNode ctx) {
        final boolean loaded = super.loadInto(app, ctx);
        if (loaded) {
            // The attach is posted to the UI thread, and the hasView check keeps repeated
            // successful loads from adding the container twice.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AdMobAdvert advert = (AdMobAdvert) getPlacement();
                    if (!advert.adManager.hasView(container)) {
                        advert.adManager.addView(container);
                    }
                }
            });
        }
        return loaded;
    }

    @Override
    public final float getWidth() {
        return density * adSize.getWidth();
    }

    @Override
    public final float getHeight() {
        return density * adSize.getHeight();
    }

    /**
     * Release resources against a particular instance.
     */
    @Override
    public void destroy() {
        super.destroy();
        // The AdView is destroyed on the UI thread after the superclass cleanup has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.destroy();
            }
        });
    }

    @Override
    protected void applyLayout(AdNode ctx) {
        // The parameters are built from ctx on the calling thread; only applying them to the view
        // happens on the UI thread.
        final ViewGroup.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(ctx);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Dispatch a request.
     *
     * @param cli channel
     */
    @Override
    public void onRequest(AdRequest cli) {
        super.onRequest(cli);
        // The request reflects the parent's flags at this moment, such as the npa extra, even
        // though the load itself runs later on the UI thread.
        final f_2 adRequest =
                ((AdMobAdvert) getPlacement()).buildAdRequest();
        activity.runOnUiThread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                adView.loadAd(adRequest);
            }
        });
    }

    @Override
    protected boolean releaseAd(AppScreen app, AdNode ctx) {
        final boolean released = super.releaseAd(app, ctx);
        if (released) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AdMobAdvert advert = (AdMobAdvert) getPlacement();
                    // The container is removed only if it is present, so a release without a
                    // matching attach does nothing.
                    if (advert.adManager.hasView(container)) {
                        advert.adManager.removeView(container);
                    }
                }
            });
        }
        return released;
    }
}
