package ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import x6.f_2;
import x6.j_2;
import x6.k_2;

/**
 * Stand-in for the AdMob SDK's interstitial advert (named ads.interstitial.a_2 by its callers),
 * which no package registry serves. Without a network it loads on the next main-looper turn,
 * shows for {@link #SHOW_MILLIS} and then closes, reporting each step to the full-screen callback.
 * An advert shows once; a request without an ad unit fails as an invalid request.
 */
public final class a_2 {

    /** How long a shown advert stays on screen before it closes. */
    public static final long SHOW_MILLIS = 2000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private j_2 callback;
    private boolean shown;

    private a_2() {
    }

    /** Loads an advert for the ad unit and hands it to the load callback. */
    public static void load(Context context, String adUnitId, f_2 request, final b_2 loadCallback) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    loadCallback.onAdLoaded(new a_2());
                } else {
                    loadCallback.onAdFailedToLoad(new k_2(x6.a_2.ERROR_CODE_INVALID_REQUEST));
                }
            }
        });
    }

    public void setFullScreenContentCallback(j_2 callback) {
        this.callback = callback;
    }

    /** Shows the advert over the activity; it closes by itself after {@link #SHOW_MILLIS}. */
    public void show(Activity activity) {
        final j_2 target = callback;
        final boolean reused = shown;
        shown = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (reused) {
                    target.onAdFailedToShowFullScreenContent(new x6.a_2(x6.a_2.ERROR_CODE_AD_REUSED));
                    return;
                }
                target.onAdShowedFullScreenContent();
                target.onAdImpression();
            }
        });
        if (!reused) {
            MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onAdDismissedFullScreenContent();
                    }
                }
            }, SHOW_MILLIS);
        }
    }
}
