/*
 * Adds a trajectory extension to the main menu. When the source is ready and an ad for code 1612
 * exists with a config tree present, the ad is registered under TRAJECTORY_ID. A level-set unlock
 * that returns -1 releases that node, except when the request width is 540.
 */
package ads.auction;

import ads.config.AppEngine;
import ads.placement.AdInstance;
import ads.placement.AdRequest;
import ads.placement.AdUnitConfig;
import ads.trajectory.MainMenuScreen;

public class TrajectoryAdPlacement extends MainMenuScreen {
    protected static final int TRAJECTORY_ID = nextFormatId();

    public TrajectoryAdPlacement(AppEngine services, AdUnitConfig[] configs) {
        super(services, configs);
    }

    @Override
    protected void onSourceReady() {
        super.onSourceReady();

        AdInstance ad = getAd(1612);

        if (ad != null) {
            if (getConfigTree() != null) {
                addConfigNode(TRAJECTORY_ID, ad, 0, "trajectory_extension");
            }
        }

    }

    @Override
    protected int handleLevelSetUnlock(AdRequest info) {
        int result = super.handleLevelSetUnlock(info);

        // The super result is returned unchanged in either case.
        if (result == -1 && info.width != 540) {
            releaseNodeIfDone(TRAJECTORY_ID);
        }

        return result;
    }

}
