/*
 * Image top-bottom scene that can carry one extra text label. addOverlay asks the tutorial scene
 * for the label, adds it to the parent and keeps a reference. onBoundsChanged later limits it to
 * 90% of the width and places it at the horizontal centre, 62.5% of the way up the bounds.
 */
package app.scene2;

import ads.item.TextLabel;
import ads.loader.ModelRef;
import ads.loader.UiScene;
import app.geom3d.BoundingBox;
import app.scene.ImageTopBottomScene;
import app.scene5.SceneNode;
import ui.layout.LayoutUtils;

public class MarkerView extends ImageTopBottomScene {
	private TextLabel overlay;

	public MarkerView(final TutorialScene p_scene, final int p_count, final int p_height, ModelRef model) {
		super(p_scene, p_count, p_height, model);
	}

	@Override
	protected void addOverlay (final SceneNode p_parent, final UiScene scene, final float width, final float height) {
		super.addOverlay(p_parent, scene, width, height);
		TutorialScene level2 = (TutorialScene)getGameContext();
		// optional top text string
		TextLabel overlayMessage = level2.createOverlayIfActive ();
		if (overlayMessage != null) {
			p_parent.addChild2(overlayMessage);
			overlay = overlayMessage;
		}
	}
	
	@Override
	protected void onBoundsChanged(final BoundingBox p_bounds) {
		super.onBoundsChanged(p_bounds);
		
		// Stays null when addOverlay got no label, and in that case no label is moved.
		TextLabel overlay = this.overlay;
		if (overlay != null)
			LayoutUtils.limitWidth (overlay, p_bounds.getSizeX()*.9f).setTranslation (p_bounds.lerpX(.5f), p_bounds.lerpY(.625f), 0);
	}
}
