/*
 * Declares every Chartboost callback as abstract, so any delegate must override all of them, even
 * the More Apps ones this stub never calls; the real SDK's delegate instead gives each method a
 * default body, so callers override only what they need.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK's delegate (com.chartboost.sdk.ChartboostDelegate), which no
 * package registry serves: what the SDK asks and reports about the adverts at each location.
 * The stand-in never serves "More Apps" pages, so those callbacks are only declared.
 */
public abstract class ChartboostDelegate {

    public abstract boolean shouldRequestInterstitial(String location);

    public abstract boolean shouldDisplayInterstitial(String location);

    public abstract void didCacheInterstitial(String location);

    public abstract void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);

    public abstract void didDisplayInterstitial(String location);

    public abstract void didClickInterstitial(String location);

    public abstract void didCloseInterstitial(String location);

    public abstract void didDismissInterstitial(String location);

    public abstract boolean shouldDisplayRewardedVideo(String location);

    public abstract void didCacheRewardedVideo(String location);

    public abstract void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error);

    public abstract void willDisplayVideo(String location);

    public abstract void didDisplayRewardedVideo(String location);

    public abstract void didCompleteRewardedVideo(String location, int reward);

    public abstract void didClickRewardedVideo(String location);

    public abstract void didCloseRewardedVideo(String location);

    public abstract void didDismissRewardedVideo(String location);

    public abstract boolean shouldRequestMoreApps(String location);

    public abstract boolean shouldDisplayMoreApps(String location);

    public abstract void didCacheMoreApps(String location);

    public abstract void didFailToLoadMoreApps(String location, CBError.CBImpressionError error);

    public abstract void didDisplayMoreApps(String location);

    public abstract void didClickMoreApps(String location);

    public abstract void didCloseMoreApps(String location);

    public abstract void didDismissMoreApps(String location);

    public abstract void didFailToRecordClick(String location, CBError.CBClickError error);
}
