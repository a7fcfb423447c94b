/*
 * Bridges the mediation layer's AdAdapter to the Chartboost SDK. The full constructor starts the
 * SDK with the given app id and signature, installs a ChartboostListener as its delegate and
 * passes the unit configs to loadAds; without configs it sets flag 128 instead, which
 * onBackPressed checks before asking the SDK. cacheAd and showAd dispatch on the same type codes:
 * 1610 selects the rewarded-video calls, and 1611 or 1612 the interstitial calls. The listener
 * routes SDK callbacks back to the matching attempt through getAd(1610) or getInterstitialAttempt,
 * and setFlags turns consent values into a GDPR data-use consent.
 */
package app.chartboost;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.GDPR;

import ads.config.AppEngine;
import ads.mediation.AdAdapter;
import ads.mediation.AdAttempt;
import ads.placement.AdNode;
import ads.placement.AdUnitConfig;

public class ChartboostAdapter extends AdAdapter {

	private final Activity activity;

	private final Context appContext;

	private ChartboostListener delegate;

	public ChartboostAdapter(AppEngine engine, Activity activity) {
		// Passes null configs, so this adapter never starts the SDK and only sets flag 128.
		this(engine, null, null, null, activity);
	}

	public ChartboostAdapter(AppEngine engine, String appKey, String signature, AdUnitConfig[] config,
			Activity activity) {
		super(engine);
		this.activity = activity;
		// Kept for the SDK start and consent calls; the activity itself is only used to post work
		// to the UI thread.
		this.appContext = activity.getApplicationContext();
		if (config != null) {
			delegate = new ChartboostListener();
			// SDK start, delegate registration and loadAds happen only on this path, in that
			// order.
			Chartboost.startWithAppId(appContext, appKey, signature);
			if (delegate != null)
				Chartboost.setDelegate(delegate);
			loadAds(config);
		} else {
			set(128);
		}
	}

	@Override
	public void setFlags(int consent) {
		// The base class records the consent value first. Only 1 and 2 reach the SDK: 2 becomes
		// BEHAVIORAL and 1 becomes NON_BEHAVIORAL, while 0 or any other value returns early with
		// nothing sent.
		super.setFlags(consent);
		GDPR.GDPR_CONSENT consentType;
		if (consent == 2)
			consentType = GDPR.GDPR_CONSENT.BEHAVIORAL;
		else if (consent == 1)
			consentType = GDPR.GDPR_CONSENT.NON_BEHAVIORAL;
		else
			return;
		Chartboost.addDataUseConsent(appContext, new GDPR(consentType));
	}

	@Override
	public void onResume() {
		// Every lifecycle callback tests flag 128 (no SDK started), which it leaves set. Here the
		// test comes before the base resume runs, elsewhere after.
		containsAny(128);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		containsAny(128);
	}

	@Override
	protected void cacheAd(int type, String placement) {
		// Unknown type codes match no case and cache nothing; 1611 and 1612 share the interstitial
		// cache, which is keyed only by placement.
		switch (type) {
		case 1610:
			Chartboost.cacheRewardedVideo(placement);
			break;
		case 1612:
		case 1611:
			Chartboost.cacheInterstitial(placement);
			break;
		}
	}

	/**
	 * Maps slot ids to the SDK's named locations, and any unlisted slot yields null. Slot 555 uses
	 * getScreenPlacement when mode is 1 and "Default" otherwise, so getPlacementName(555, 0)
	 * returns "Default".
	 */
	@Override
	protected String getPlacementName(int slot, int mode) {
		String mapped = null;
		switch (slot) {
		case 555:
			if (mode == 1)
				mapped = getScreenPlacement();
			else
				mapped = "Default";
			break;
		case 556:
			mapped = "Game Screen";
			break;
		case 521:
			mapped = "Main Menu";
			break;
		case 540:
		case 541:
			mapped = "Level Complete";
			break;
		case 552:
			mapped = "Quit";
			break;
		case 539:
			mapped = "Game Over";
			break;
		case 536:
			mapped = "Pause";
			break;
		case -1:
			mapped = "Default";
			break;
		}
		return mapped;
	}

	@Override
	protected void showAd(AdNode context) {
		// The attempt is read on the calling thread; its location and type are read later, inside
		// the posted runnable.
		final AdAttempt attempt = (AdAttempt) context.getPair();
		// The SDK show calls are posted to the UI thread, so showAd returns before the ad is
		// shown.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String placement = attempt.getLocation();
				int type = attempt.first();
				switch (type) {
				case 1610:
					Chartboost.showRewardedVideo(placement);
					break;
				case 1612:
				case 1611:
					Chartboost.showInterstitial(placement);
					break;
				}
			}
		});
	}

	@Override
	public void destroy() {
		super.destroy();
		containsAny(128);
	}

	@Override
	public void onStop() {
		super.onStop();
		containsAny(128);
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// The SDK is asked only when containsAny(128) returns false. On the main thread its answer
		// is used. Off it, the call is posted and the press counts as handled at once, but only
		// while attached.
		if (!containsAny(128)) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				handled = Chartboost.onBackPressed();
			} else if (hasActiveAds()) {
				handled = true;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Chartboost.onBackPressed();
					}
				});
			}
		}
		// When neither path handles the press, the base adapter decides.
		return handled || super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();
		containsAny(128);
	}

	/**
	 * Forwards SDK callbacks to attempts: rewarded-video events go to getAd(1610), and
	 * interstitial events go to the attempt found by placement. More Apps callbacks and
	 * willDisplayVideo do nothing, and each should* hook returns true, so no request or display is
	 * vetoed here.
	 */
	class ChartboostListener extends ChartboostDelegate {

		@Override
		public void didCacheInterstitial(String placement) {
			// A successful cache resets the attempt with the placement. Display maps to onHide,
			// and click, close and dismiss all map to onClose.
			getInterstitialAttempt(placement).onReset(placement);
		}

		@Override
		public void didCacheMoreApps(String placement) {

		}

		@Override
		public void didCacheRewardedVideo(String placement) {
			getAd(1610).onReset(placement);
		}

		@Override
		public void didClickInterstitial(String placement) {
			// A click is reported the same way as a close, through onClose.
			getInterstitialAttempt(placement).onClose(placement);
		}

		@Override
		public void didClickMoreApps(String placement) {

		}

		@Override
		public void didClickRewardedVideo(String placement) {
			getAd(1610).onClose(placement);
		}

		@Override
		public void didCloseInterstitial(String placement) {
			getInterstitialAttempt(placement).onClose(placement);
		}

		@Override
		public void didCloseMoreApps(String placement) {

		}

		@Override
		public void didCloseRewardedVideo(String placement) {
			getAd(1610).onClose(placement);
		}

		@Override
		public void didCompleteRewardedVideo(String placement, int reward) {
			// Completion is the only event that passes the reward amount, boxed as an Integer,
			// through onShow.
			getAd(1610).onShow(new Integer(reward));
		}

		@Override
		public void didDismissInterstitial(String placement) {
			getInterstitialAttempt(placement).onClose(placement);
		}

		@Override
		public void didDismissMoreApps(String placement) {

		}

		@Override
		public void didDismissRewardedVideo(String placement) {
			getAd(1610).onClose(placement);
		}

		@Override
		public void didDisplayInterstitial(String placement) {
			getInterstitialAttempt(placement).onHide(placement);
		}

		@Override
		public void didDisplayMoreApps(String placement) {

		}

		@Override
		public void didDisplayRewardedVideo(String placement) {
			getAd(1610).onHide(placement);
		}

		@Override
		public void didFailToLoadInterstitial(String placement,
				CBError.CBImpressionError error) {
			// Load failures report status false, and the CBError detail is dropped.
			getInterstitialAttempt(placement).onStatusChanged(placement, false);
		}

		@Override
		public void didFailToLoadMoreApps(String placement, CBError.CBImpressionError error) {

		}

		@Override
		public void didFailToLoadRewardedVideo(String placement,
				CBError.CBImpressionError error) {
			getAd(1610).onStatusChanged(placement, false);
		}

		@Override
		public void didFailToRecordClick(String placement, CBError.CBClickError error) {

		}

		@Override
		public boolean shouldDisplayInterstitial(String placement) {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps(String placement) {
			return true;
		}

		@Override
		public boolean shouldDisplayRewardedVideo(String placement) {
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String placement) {
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps(String placement) {
			return true;
		}

		@Override
		public void willDisplayVideo(String placement) {

		}
	}
}
