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
        
        // The ad is shown only when it is found and a manager exists. It is sized from the level's
        // row count and visible count.
        AdInstance inst = findAd(1612);
        if (inst != null) {
            if (getManager() != null) {
                int rows = Level.getRows();
                int cols = Level.getVisibleCount();
                showAd(inst, rows, cols);
            }
        }
    }
}
