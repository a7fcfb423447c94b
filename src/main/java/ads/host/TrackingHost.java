package ads.host;

import ads.config.ItemLookup;

import host.ActivityHost;

/**
 * The engine as the ad tracking check sees it: the Activity whose settings hold the tracking
 * limit, and the store entry that tells which store the game was installed from.
 */
public interface TrackingHost extends ActivityHost {

	/** The store entry of this installation, or null when there is none. */
	ItemLookup getItemLookup();
}
