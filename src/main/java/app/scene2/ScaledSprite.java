/*
 * Download panel that passes 100 as its fixed fourth argument and draws itself at 80% scale.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.auction.DownloadPanel;

public class ScaledSprite extends DownloadPanel {
	
	public ScaledSprite(AbstractLevelScene parent, int w1, int w2, boolean transition, boolean buildFlag, boolean lockFlag) {
		super(parent, w1, w2, 100, transition, buildFlag, lockFlag);
		
		setScale(0.8F);
	}
}
