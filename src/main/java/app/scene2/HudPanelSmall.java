/*
 * Taunt-scene variant built with a null last argument. Like the larger HUD panel, it sets next ids
 * 569 and 0 and applies the optional overlay after the superclass prepares.
 */
package app.scene2;

import ads.auction.TauntScene;
import ads.loader.ItemRef;

public class HudPanelSmall extends TauntScene {

	public HudPanelSmall (final TutorialScene p_scene, final int p_width, final int p_height, final ItemRef p_item) {
		super(p_scene, p_width, p_height, p_item, null);
		setNextIds (569, 0);
	}

	@Override
	public void onPrepare() {
		super.onPrepare ();
		
		OverlayHelper.applyOverlayIfNeeded (this);
	}
}
