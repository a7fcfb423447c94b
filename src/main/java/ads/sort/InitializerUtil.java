/*
 * Calls initialize on each Initializable list entry, in index order.
 */
package ads.sort;

import ads.util.ObjectBlockList;

public abstract class InitializerUtil {

	public static void initializeAll (ObjectBlockList items) {
		int nullCount = items.size();
		Object obj;
		for (int i = 0; i < nullCount; i++) {
			obj = items.get(i);
			// Nulls fail instanceof and are skipped.
			if (obj instanceof Initializable)
				((Initializable) obj).initialize();
		}
	}

}
