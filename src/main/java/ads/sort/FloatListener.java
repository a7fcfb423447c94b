/*
 * Callback interface through which an implementer receives a single float value.
 */
package ads.sort;

public interface FloatListener {
	
	public void onFloatValue (float newValue);

}
