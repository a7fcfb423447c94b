/*
 * Abstract score-counter scene that sets its next ids to 569 and 0 when built. After the
 * superclass has prepared, it passes itself to OverlayHelper, which adds an overlay when one
 * applies.
 */
package app.scene2;

import ads.auction.ScoreCounterScene;
import ads.loader.ItemRef;

public abstract class HudPanel extends ScoreCounterScene {

	public HudPanel(final TutorialScene p_scene, final int p_width, final int p_height, final ItemRef p_item, boolean multiColumn, boolean alternatePage) {
		super(p_scene, p_width, p_height, p_item, multiColumn, alternatePage);
		setNextIds (569, 0);
	}

	@Override
	public void onPrepare() {
		super.onPrepare ();
		
		OverlayHelper.applyOverlayIfNeeded (this);
	}
}
