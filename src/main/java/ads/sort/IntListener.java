/*
 * Callback interface through which an implementer receives a single int value.
 */
package ads.sort;

public interface IntListener {
	
	public void onIntValue (int newValue);

}
