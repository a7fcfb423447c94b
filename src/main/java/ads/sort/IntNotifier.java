/*
 * Pushes one int value to every listener in a list, in index order.
 */
package ads.sort;

import ads.util.ObjectBlockList;

public class IntNotifier {

	public static void notifyEach (ObjectBlockList listeners,int newValue) {
		int numChildren = listeners.size();
		for (int id = 0; id < numChildren; id++) {
			((IntListener) listeners.get(id)).onIntValue(newValue);
		}
	}

}
