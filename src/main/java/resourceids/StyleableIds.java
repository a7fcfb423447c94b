/*
 * Holds fixed resource identifier arrays and small index constants, all set once when the class
 * loads.
 */
package resourceids;

public final class StyleableIds
{
	public static final int[] attrsGroupA;
	public static final int[] attrsGroupB;
	public static final int[] attrsGroupC;
	public static final int[] attrsGroupD;
	public static final int[] attrsGroupH;
	public static final int[] attrsGroupK;
	public static final int[] attrsGroupL;
	/**
	 * The mode and orientation constants are consecutive indices starting at 0.
	 */
	public static final int modeFirst = 0;
	public static final int modeSecond = 1;
	public static final int modeThird = 2;
	public static final int orientationFirst = 0;
	public static final int orientationSecond = 1;
	
	static
	{
		// attrsGroupA and attrsGroupL share their first value, and attrsGroupH is attrsGroupD
		// without its middle entry.
		attrsGroupA = new int[] { 16843173, 16843551, 16844359, 2130903084, 2130903204 };
		attrsGroupB = new int[] { 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183 };
		attrsGroupC = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903175, 2130903184, 2130903185, 2130903186, 2130903327 };
		attrsGroupD = new int[] { 16842755, 16842960, 16842961 };
		attrsGroupH = new int[] { 16842755, 16842961 };
		attrsGroupK = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
		attrsGroupL = new int[] { 16843173, 16844052 };
	}
}
