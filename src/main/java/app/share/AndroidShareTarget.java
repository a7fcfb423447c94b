package app.share;

import android.app.Activity;
import android.content.Intent;

import app.account.AccountItem;
import app.account.Matchable;
import app.account.SizedHolder;

/**
 * The platform's share target, the filter the account group is given: it shares an item (the
 * game's name and store title) through Android's share sheet. It serves the main menu's share
 * (holder flag 4) and the other screens' share (flag 2).
 */
public class AndroidShareTarget implements Matchable {

	private final Activity activity;

	public AndroidShareTarget(Activity activity) {
		this.activity = activity;
	}

	/** The share sheet is always there. */
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean matches(SizedHolder source) {
		return source.containsAny(2 | 4);
	}

	/** Opens the share sheet with the item's texts; the item is released once handed on. */
	@Override
	public void apply(AccountItem source) {
		String text = source.secondaryLabel == null ? source.label : source.label + " " + source.secondaryLabel;
		final Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, source.label)
				.putExtra(Intent.EXTRA_TEXT, text);
		source.release();
		activity.runOnUiThread(() -> activity.startActivity(Intent.createChooser(send, null)));
	}
}
