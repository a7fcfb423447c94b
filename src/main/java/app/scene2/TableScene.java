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
		
		initFrame();
		initHeader();
		initFooter();
		
		setAt(3, 192);
		setAt(2, 256);
		setAt(3, 98308);
		// Passes a new set built from TEMPLATE_BOUNDS rather than the shared static instance
		// itself.
		setSlotBuffer(0, new IntPairSet(TEMPLATE_BOUNDS));
		setLayoutMode(4);
	}
	
	@Override
	protected void buildContent() {
		super.buildContent();
		
		if (OverlayHelper.hasOverlayContent(getSceneSession())) {
			leftBody = OverlayHelper.createConditionalLayer(this);
			rightBody = OverlayHelper.createIacDefaultLayer(this);
		}
	}
	
	@Override
	protected SceneNode getContentNode() {
		return getRootNode();
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		
		// Either body may be null, as both are set only when buildContent found overlay content.
		// One combined overlay is added if at least one exists.
		if (leftBody != null || rightBody != null) {
			OverlayHelper.addCombinedOverlay(this, leftBody, rightBody);
		}
	}
}
