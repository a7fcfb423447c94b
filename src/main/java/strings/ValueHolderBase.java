package strings;

import app.ads.AdMobAdapter2;
import ads.config.AppEngine;

/*
 * Holds a set of string values next to a shared set of defaults.
 */
public abstract class ValueHolderBase extends AdMobAdapter2 {

	/* Shared default values
	 * 
	 */
	private static final String[] defaults = new String[] {
    		"E373A725DE02B3A497096E99E019D014",
    		"A4482FCB9B7F9FF08A174D02461B4FA8",
    		"B3D696290EDAE2602F3613516AA2959B",
    		"4FC58E9FFE7DF8EC0E8D87070C7819C7"
    };
	
	/* Construct a new value holder
	 * 
	 * @param engine
	 * @param name
	 * @param values
	 */
	public ValueHolderBase(AppEngine engine, String name, String[] values) {
		super(engine, name);
		// The array is kept as passed, not copied, so later changes by the caller show through
		// getValues.
		this.values = values;
	}

	/* Get the shared default values
	 * 
	 * @return
	 */
	protected static String[] getDefaults() {
		// Returns the shared array itself; writing into it changes the defaults for every holder.
		return defaults;
	}
	
	/* Get the values of this holder
	 * 
	 * @return
	 */
	protected final String[] getValues() {
		return values;
	}
	
	/* Values of this holder
	 * 
	 */
	private String[] values;
}
