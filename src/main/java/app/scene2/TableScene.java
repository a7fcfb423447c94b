package app.scene2;

import ads.collections.IntPairSet;
import app.scene.MenuScreen;
import app.scene.OverlayScene;
import app.scene5.SceneNode;
import ads.loader.ItemRef;

public class TableScene extends OverlayScene {
	private static final IntPairSet TEMPLATE_BOUNDS = new IntPairSet(new int[] {508, 75, 508, 83});
	
	private SceneNode leftBody;
	private SceneNode rightBody;
	
	public TableScene(MenuScreen parent, int w1, int w2, ItemRef ref) {
		super(parent, w1, w2, ref);
		
		resetOpenerType();
		clearSecondaryIds();
		clearBackground();
		
		setAt(3, 192);
		// Like the pointer trail over every screen, the overlay is hit only by its own items, so
		// taps elsewhere reach the scene below.
		clearAt(2, 256);
		setAt(3, 98308);
		// Passes a new set built from TEMPLATE_BOUNDS rather than the shared static instance
		// itself.
		setSlotBuffer(0, new IntPairSet(TEMPLATE_BOUNDS));
		setZOrder(4);
	}
	
	@Override
	protected void onPrepare() {
		super.onPrepare();
		
		if (OverlayHelper.hasOverlayContent(getSceneSession())) {
			leftBody = OverlayHelper.createConditionalLayer(this);
			rightBody = OverlayHelper.createIacDefaultLayer(this);
		}
	}
	
	/**
	 * The overlay holder is a new primary layer; registerScene adds the bodies to it.
	 */
	@Override
	protected SceneNode createExtraNode() {
		return getPrimaryLayer();
	}
	
	@Override
	protected void registerScene() {
		super.registerScene();
		
		// Either body may be null, as both are set only when onPrepare found overlay content.
		// One combined overlay is added if at least one exists.
		if (leftBody != null || rightBody != null) {
			OverlayHelper.addCombinedOverlay(this, leftBody, rightBody);
		}
	}
}
