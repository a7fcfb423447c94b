package app.scene3;

import ads.item.QuadSprite;
import ads.loader.ItemRef;
import app.anim.InterpolatedTrack;
import app.scene2.HudPanelSmall;
import app.scene5.SceneNode;
import app.slot.SlotController;

// HudPanelSmall that binds an animated track to its quad sprite on each state change
// and assigns its slot controller once.
public class MeterScene extends HudPanelSmall {

	// Animation curve: 4 key times (0, 250, 500, 750), values 0 to 3.
	private InterpolatedTrack speedCurve = new InterpolatedTrack(
		new int[] { 0, 250, 500, 750 },
		new float[] { 0.0f, 1.0f, 2.0f, 3.0f }, 1, 5);
	private final SlotController transform = new SlotController();

	public MeterScene(LevelScene host, int kind, int mode, ItemRef ref) {
		super(host, kind, mode, ref);
		// Reserves capacity before any state change can bind the track or assign a slot.
		setPrimaryIds(512, 5);
	}

	@Override
	protected SceneNode getOverlayStyle() {
		return null;
	}

	@Override
	protected void onStateChanged(int newState) {
		super.onStateChanged(newState);
		QuadSprite sprite = getCounter();
		// A counter without a curve (TauntScene gives one only to multi-frame counters) ends the
		// update here, so neither the track nor the slot is applied for this state.
		if (sprite.getBehavior() == null) return;
		// Bind animation curve to the quad.
		sprite.applyKeyframe(speedCurve);
		SlotController ctrl = transform;
		// This check keeps repeated state changes from assigning the same controller again.
		if (!ctrl.hasValidSlot()) {
			// Assign the controller a slot only when it has none yet.
			getBackgroundLayer().request(1, -1, 2, false, ctrl);
		}
	}
}
