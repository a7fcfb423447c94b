/*
 * Keeps the scene enabled only while the account group reports at least one entry through
 * countEmailEntries. Entering mode 2 refreshes the first entry found.
 */
package app.scene;

import ads.loader.ItemData;
import ads.util.ObjectBlockList;
import app.account.AccountGroup;
import app.account.Refreshable;

public class SoundStatusScene extends SceneBase {
	private final AccountGroup soundStore;
	private ObjectBlockList itemList = new ObjectBlockList(2, 4);

	@Override
	protected void onStateChanged(int i) {
		super.onStateChanged(i);
		// The list is cleared before each count so that entries from earlier updates do not build
		// up.
		itemList.clear();
		AccountGroup store = soundStore;
		ObjectBlockList list = itemList;
		boolean z = true;
		if (store.countEmailEntries(list, 1) <= 0) {
			z = false;
		}
		if (this.containsAny(1024) != z) {
			this.setEnabled(z);
		}
	}

	@Override
	protected void onModeChanged(int i, int index) {
		if (index == 2) {
			itemList.clear();
			// Refreshes only when the count found at least one entry, so index 0 is filled.
			if (soundStore.countEmailEntries(itemList, 1) > 0) {
				((Refreshable) itemList.get(0)).refresh();
			}
		}
	}

	public SoundStatusScene(MenuScreen context, int i, int i2, ItemData itemData) {
		super(context, i, i2, itemData);
		soundStore = context.getContext().getAccounts();
	}
}
