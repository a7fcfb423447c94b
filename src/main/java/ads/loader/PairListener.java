package ads.loader;

import app.scene5.ChildContainer;

/**
 * Callback that receives a pair of child containers.
 */
public interface PairListener {
	
	/**
	 * @param oldValue First container
	 * @param newValue Second container
	 */
	void onPairChanged(ChildContainer oldValue, ChildContainer newValue);
}
