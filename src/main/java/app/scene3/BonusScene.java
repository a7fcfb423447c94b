package app.scene3;

import ads.collections.IntPairSet;
import ads.loader.ItemRef;
import app.scene.MenuScreen;
import app.scene2.TimerSlotPanel;
import app.scene5.SceneNode;

// TimerSlotPanel with a filter of ids 508 and 17.
// Also adds an effect (17) that takes no taps when building its extra node.
public class BonusScene extends TimerSlotPanel {

	private static final IntPairSet actionIds = new IntPairSet(
		new int[] { 508, 17 });

	public BonusScene(MenuScreen host, int kind, int mode, ItemRef ref) {
		super(host, kind, mode, ref);
		// The filter is installed before capacity, both in the constructor.
		setSlotBuffer(0, actionIds);
		setPrimaryIds(512, 5);
	}

	// Also creates an effect (kind 17) whose group takes no taps.
	@Override
	protected SceneNode createExtraNode() {
		SceneNode base = super.createExtraNode();
		SceneNode choiceOverlay = createEffect(17);
		// The effect joins the set cards as the last one, but its group takes no taps. The
		// superclass node, not the effect, is what gets returned.
		choiceOverlay.getGroup().setEnabled(false);
		addMenuItem(choiceOverlay);
		return base;
	}
}
