package app.ads2;

import android.content.Context;

import com.google.android.gms.internal.ads.l70;
import com.google.android.gms.internal.ads.ra0;

import adload.AdLoadRequest;

public final class RewardedAdLoader implements Runnable {
  /** The context used to load the rewarded interstitial ad. */
  public final Context context;
  /** The ad unit ID of the rewarded interstitial ad to load. */
  public final String adUnitId;
  /** The request object used to load the rewarded interstitial ad. */
  public final AdLoadRequest requestSupplier;
  /** The callback for the rewarded interstitial ad. */
  public final AdContext callback;

  public RewardedAdLoader(Context context, String adUnitId, AdLoadRequest requestSupplier, AdContext callback) {
    this.context = context;
    this.adUnitId = adUnitId;
    this.requestSupplier = requestSupplier;
    this.callback = callback;
  }

  @Override
  public final void run() {

    try {
      (new ra0(
                  context,
                  adUnitId))
              .d(
                      requestSupplier.build(),
                      callback);
    } catch (IllegalStateException e) {
      (l70.c(this.context)).a(e, "RewardedInterstitialAd.load");
    }
  }
}
