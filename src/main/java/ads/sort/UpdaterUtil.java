package ads.sort;

import ads.util.ObjectBlockList;

/**
 * Helpers that advance lists of listeners by a time step.
 */
public abstract class UpdaterUtil {

	/**
	 * Passes delta to every element of the list in order; null slots are skipped. Every
	 * element must be an IntListener.
	 */
	public static void updateAll(ObjectBlockList list, int delta) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			IntListener listener = (IntListener) list.get(i);
			if (listener != null)
				listener.onIntValue(delta);
		}
	}

}
