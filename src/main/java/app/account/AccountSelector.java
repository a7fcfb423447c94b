package app.account;

import ads.request.ShapeId;
import ads.sort.ComparisonUtil;
import ads.util.ObjectBlockList;

public abstract class AccountSelector {

	/**
	 * Matches are appended to result. getHighestLevel may resolve and cache each account's level
	 * as a side effect.
	 */
	public static void selectMatching(
			ObjectBlockList accounts,
			ShapeId applier, int operator,
			ObjectBlockList result) {
		int size  = accounts.size();
		for (int i = 0; i < size; i++) {
			AccountProfile account = (AccountProfile) accounts.get(i);
			if (ComparisonUtil.matchesTest(
					applier, account.getHighestLevel(), operator)) {
				result.add(account);
			}
		}
	}
}
