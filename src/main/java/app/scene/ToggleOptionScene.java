/*
 * Purchase button for one product and slot. It registers as a transaction listener in the
 * constructor and removes itself in onDestroy. Each state change sets the active flag from
 * handleItem. Entering mode 2 while the product state is 0 either requests the purchase or, when
 * the product is not verified and its provider has positive priority, opens scene 544.
 * refreshState copies the product state into the value and enables the group only in state 0.
 */
package app.scene;

import ads.collections.PairSupport;
import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.ItemData;
import ads.loader.UiScene;
import ads.trajectory.PriceFormatter;
import app.format.FormatPart;
import app.format.StringChoicePart;
import app.resid.StringTable;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import app.store.TransactionEvent;
import app.store.TransactionListener;

public class ToggleOptionScene extends SceneBase implements TransactionListener {
	private final PurchaseManager inputManager;
	private final StoreProduct target2;
	private final int slot;
	private boolean pending = true;

	public ToggleOptionScene(MenuScreen context, int i, int spriteId, ItemData data, PurchaseManager inputManager, StoreProduct target2, int slot) {
		super(context, i, spriteId, data);
		this.inputManager = inputManager;
		this.target2 = target2;
		this.slot = slot;
		inputManager.registerListener(this);
	}

	/**
	 * Four choices: the first price value, two table strings, and the digit characters.
	 */
	public static FormatPart buildToggleOptions(UiScene scene, StoreProduct product, int index) {
		StringChoicePart choice = new StringChoicePart(4);
		StringTable table = scene.getStringTable();
		choice.setChoice(0, PriceFormatter.getPrice(scene.getContext().getInputSystem(), product, index, table).valueAt(0));
		choice.setChoice(1, table.getString(1886745393));
		choice.setChoice(2, table.getString(1886745394));
		choice.setChoice(3, "0123456789");
		return choice;
	}

	protected void refreshState() {
		int state = target2.getState();
		setValue(state + 0);
		// The group stays clickable only in state 0, which is the only state in which mode 2
		// starts a purchase.
		getGroup().setEnabled(state == 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inputManager.removeListener(this);
	}

	@Override
	protected void onStateChanged(int i) {
		super.onStateChanged(i);
		setActiveIfChanged(inputManager.handleItem(target2, slot));
	}

	@Override
	protected void onModeChanged(int oldMode, int currentMode) {
		super.onModeChanged(oldMode, currentMode);
		if (currentMode == 2 && target2.getState() == 0) {
			if (inputManager.verifyItem(target2, slot)) {
				inputManager.requestPurchase(target2, slot);
			} else if (target2.getProvider(slot).getPriority() > 0) {
				AppScreen screen = getAppScreen();
				// Avoids queueing a second command while scene 544 is already the current layer or
				// another command is pending.
				if (!PairSupport.spanMatches(screen.getCurrentLayer(), 544, -2) && !screen.hasPendingCommand()) {
					screen.queueCommand(new ScreenCommand(130, new ScreenParams(544)));
				}
			}
		}
		// The state is refreshed on entering mode 0 or 2, whether or not a purchase started.
		if (currentMode == 0 || currentMode == 2) {
			refreshState();
		}
	}

	@Override
	protected int computeStepIndex(int steps) {
		// Always returns -1, whatever the steps.
		return -1;
	}

	@Override
	public void onTransactionEvent(TransactionEvent event) {
		// Compares by identity, so only events carrying this exact product object refresh it,
		// whether or not they are completed.
		if (event.product == target2) {
			refreshState();
		}
	}
}
