/*
 * Registers a placement adapter with a PlacementManager. It also turns the device's
 * limit_ad_tracking secure setting into a small mode value, which getTrackingState reads only for
 * hosts whose item lookup reports slot 3.
 */
package ads;

import android.app.Activity;
import android.provider.Settings;

import ads.config.AppEngine;
import ads.config.ItemLookup;

import ads.host.TrackingHost;

import ads.placement.AdTypes;
import ads.placement.PlacementManager;

public class AdTrackingHelper extends AdTypes {

	public static final void fetchAdInfo(AppEngine engine, Activity context, PlacementManager sdkHandler) {
		sdkHandler.addPlacement(new app.chartboost.ChartboostAdapter(engine, context));
	}

	// Mode pelacakan hanya dibaca bila tipe item bernilai 3, selain itu 0.
	public static int getTrackingState(TrackingHost host) {
		ItemLookup item = host.getItemLookup();
		// A null item lookup is handled like any other slot and yields 0.
		if ((item != null) && (item.getSlot() == 3)) {
  		return getAdTrackingMode(host.getActivity());
		}
		return 0;
	}

	// 2 = pelacakan iklan tidak dibatasi, 1 = dibatasi, 0 = pengaturan tidak ada.
	public static int getAdTrackingMode(Activity activity) {
		int mode = 0;
		try {
			// Any nonzero setting value counts as limited.
			if (Settings.Secure.getInt(activity.getContentResolver(), "limit_ad_tracking") == 0) {
				mode = 2;
			} else {
				mode = 1;
			}
		} catch (Settings.SettingNotFoundException e) {
		}
		return mode;
	}

}
