/*
 * Shares one account item at a time. The first item accepted goes to the "FACEBOOK" entry when
 * that entry is matchable and active, and otherwise to the group's first filter if it is active.
 * Further items are refused until onStateChanged clears pendingShare. Entering mode 2 registers
 * this scene with the current layer scene as its pending handler.
 */
package app.scene;

import app.account.AccountGroup;
import app.account.AccountItem;
import app.account.AccountVisitor;
import app.account.AbstractSocialView;
import app.account.Matchable;
import ads.loader.ItemData;

public class FacebookShareScene extends SceneBase implements AccountVisitor {
	private AccountItem pendingShare;

	@Override
	public boolean accept(AccountItem item) {
		// While a share is pending, accept returns false, so only the first item between state
		// updates is taken.
		if (pendingShare == null) {
			pendingShare = item;
			AccountGroup accounts = this.getScene().getContext().getAccounts();
			AbstractSocialView view = accounts.findEntry("FACEBOOK");
			if (view instanceof Matchable && view.isActive()) {
				((Matchable) view).apply(item);
			} else {
				Matchable filter = accounts.getFirstFilter();
				if (filter.isActive()) {
					filter.apply(item);
				}
			}
			// Reports acceptance even when neither the entry nor the filter was active and nothing
			// was applied.
			return true;
		}
		return false;
	}

	@Override
	protected void onStateChanged(int i) {
		super.onStateChanged(i);
		if (pendingShare != null) {
			pendingShare = null;
		}
	}

	@Override
	protected void onModeChanged(int curMode, int newMode) {
		super.onModeChanged(curMode, newMode);
		if (newMode == 2) {
			getCurrentLayerScene().setPendingHandler(this);
		}
	}

	public FacebookShareScene(MenuScreen context, int i, int i2, ItemData itemData) {
		super(context, i, i2, itemData);
	}
}
