package app.scene2;

import ads.auction.TrajectoryAdPlacement;
import ads.config.AppEngine;
import ads.placement.AdInstance;
import ads.placement.AdUnitConfig;
import game.launcher.Level;

public class HudLayer extends TrajectoryAdPlacement {
	
	public HudLayer(AppEngine engine, AdUnitConfig[] adUnitConfig) {
		super(engine, adUnitConfig);
	}
	
    @Override
    protected void onSourceReady() {
        super.onSourceReady();
        
        // With the ad found and a manager present, the ad offers the keys of the level sets from
        // the first key-unlockable set up to the visible count.
        AdInstance inst = getAd(1612);
        if (inst != null) {
            if (getParentManager() != null) {
                int rows = Level.getRows();
                int cols = Level.getVisibleCount();
                addLevelSetOpenRows(inst, rows, cols);
            }
        }
    }
}
