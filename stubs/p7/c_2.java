package p7;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import x6.a_2;
import x6.f_2;
import x6.j_2;
import x6.k_2;
import x6.o_2;

/**
 * Stand-in for the AdMob SDK's rewarded advert (named p7.c_2 by its callers), which no package
 * registry serves. Without a network it loads on the next main-looper turn, plays for
 * {@link #SHOW_MILLIS}, reports the reward as it ends and then closes. An advert shows once; a
 * request without an ad unit fails as an invalid request.
 */
public final class c_2 {

    /** How long a shown advert plays before it rewards the player and closes. */
    public static final long SHOW_MILLIS = 2000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private j_2 callback;
    private boolean shown;

    private c_2() {
    }

    /** Loads an advert for the ad unit and hands it to the load callback. */
    public static void load(Context context, String adUnitId, f_2 request, final d_2 loadCallback) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    loadCallback.onAdLoaded(new c_2());
                } else {
                    loadCallback.onAdFailedToLoad(new k_2(a_2.ERROR_CODE_INVALID_REQUEST));
                }
            }
        });
    }

    public void setFullScreenContentCallback(j_2 callback) {
        this.callback = callback;
    }

    /** Plays the advert; the listener hears of the reward when it has played to its end. */
    public void show(Activity activity, final o_2 rewardListener) {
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
                    target.onAdFailedToShowFullScreenContent(new a_2(a_2.ERROR_CODE_AD_REUSED));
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
                    rewardListener.onUserEarnedReward(new b_2());
                    if (target != null) {
                        target.onAdDismissedFullScreenContent();
                    }
                }
            }, SHOW_MILLIS);
        }
    }
}
