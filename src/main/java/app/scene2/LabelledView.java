/*
 * Score HUD scene that, right after construction, writes GameWorldScene's first and second serial
 * values into slots 2 and 3.
 */
package app.scene2;

import ads.auction.ScoreHudScene;
import ads.loader.ItemRef;
import app.scene.GameWorldScene;

public class LabelledView extends ScoreHudScene {

	public LabelledView(final TutorialScene p_scene, final int p_width, final int p_height, final ItemRef p_item) {
		super(p_scene, p_width, p_height, p_item);
		setSlotValue (2, GameWorldScene.FIRST_SERIAL);
		setSlotValue (3, GameWorldScene.SECOND_SERIAL);
	}
}
