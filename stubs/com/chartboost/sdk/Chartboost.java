package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.GDPR;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost), which no package registry
 * serves. Without a network it caches an advert for a location on the next main-looper turn,
 * shows a cached one for {@link #SHOW_MILLIS} and then dismisses it; a rewarded video reports its
 * reward as it ends, unless the back key closes it first. Showing a location with nothing cached reports NO_AD_FOUND. Nothing happens
 * before the SDK is started.
 */
public final class Chartboost {

    /** How long a shown advert stays on screen before it is dismissed. */
    public static final long SHOW_MILLIS = 2000;

    /** The reward a completed video reports, one unit of what the game grants for it. */
    public static final int VIDEO_REWARD = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();

    private static boolean started;
    private static ChartboostDelegate delegate;
    private static GDPR dataUseConsent;
    /** The timed end of the advert on screen, or null. */
    private static Runnable showing;
    /** How the advert on screen ends when the back key closes it. */
    private static Runnable closeEarly;

    private Chartboost() {
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        started = true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void addDataUseConsent(Context context, GDPR consent) {
        dataUseConsent = consent;
    }

    public static void cacheInterstitial(final String location) {
        if (!started) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null || delegate.shouldRequestInterstitial(location)) {
                    cachedInterstitials.add(location);
                    if (delegate != null) {
                        delegate.didCacheInterstitial(location);
                    }
                }
            }
        });
    }

    public static void cacheRewardedVideo(final String location) {
        if (!started) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cachedRewardedVideos.add(location);
                if (delegate != null) {
                    delegate.didCacheRewardedVideo(location);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        if (!started || delegate == null) {
            return;
        }
        if (!cachedInterstitials.remove(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        if (!delegate.shouldDisplayInterstitial(location)) {
            return;
        }
        final ChartboostDelegate target = delegate;
        target.didDisplayInterstitial(location);
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                target.didDismissInterstitial(location);
            }
        };
        show(dismiss, dismiss);
    }

    public static void showRewardedVideo(final String location) {
        if (!started || delegate == null) {
            return;
        }
        if (!cachedRewardedVideos.remove(location)) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        if (!delegate.shouldDisplayRewardedVideo(location)) {
            return;
        }
        final ChartboostDelegate target = delegate;
        target.willDisplayVideo(location);
        target.didDisplayRewardedVideo(location);
        show(new Runnable() {
            @Override
            public void run() {
                target.didCompleteRewardedVideo(location, VIDEO_REWARD);
                target.didDismissRewardedVideo(location);
            }
        }, new Runnable() {
            @Override
            public void run() {
                target.didDismissRewardedVideo(location);
            }
        });
    }

    /**
     * Closes the advert on screen, as the back key does.
     *
     * @return true if an advert was showing
     */
    public static boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        MAIN.removeCallbacks(showing);
        showing = null;
        Runnable close = closeEarly;
        closeEarly = null;
        close.run();
        return true;
    }

    /**
     * Keeps the advert on screen for SHOW_MILLIS, then runs its end; the back key runs close
     * instead, so a video closed early gives no reward.
     */
    private static void show(final Runnable end, Runnable close) {
        closeEarly = close;
        showing = new Runnable() {
            @Override
            public void run() {
                showing = null;
                closeEarly = null;
                end.run();
            }
        };
        MAIN.postDelayed(showing, SHOW_MILLIS);
    }
}
