/*
 * Polls the purchase manager's availability on a fixed interval and sets the enabled state from
 * it. Deltas add up in elapsed2, which starts at the limit so that the first update checks at
 * once; for example 700 + 400 reaches 1100, triggers a check and keeps 100. setEnabled is called
 * only when flag 1024 differs from the result. Entering mode 2 calls onStop.
 */
package app.scene;

import ads.loader.ItemData;
import app.store.PurchaseManager;

public class PeriodicCheckScene extends SceneBase {
	private int intervalLimit = 1000;
	private int elapsed2 = intervalLimit;
	private final PurchaseManager connectivity;

	@Override
	protected void onStateChanged(int delta) {
		super.onStateChanged(delta);
		int elapsed = this.elapsed2 + delta;
		this.elapsed2 = elapsed;
		int limit = intervalLimit;
		if (elapsed >= limit) {
			elapsed2 = elapsed - limit;
			boolean online = connectivity.isAvailable();
			if (this.containsAny(1024) != online) {
				this.setEnabled(online);
			}
		}
	}

	@Override
	protected void onModeChanged(int oldMode, int newMode) {
		if (newMode == 2) {
			connectivity.onStop();
		}
	}

	public PeriodicCheckScene(MenuScreen context, int i, int i2, ItemData itemData) {
		super(context, i, i2, itemData);
		connectivity = context.getContext().getInputSystem();
	}
}
