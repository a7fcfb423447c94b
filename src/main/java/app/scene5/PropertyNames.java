/*
 * Maps fixed tables of property names to and from indexes: three velocity axis, deviation-minimum
 * and deviation-maximum names, plus body type names. Booleans are written as "TRUE" or "FALSE".
 */
package app.scene5;

import strutil.TextUtils;

/**Property names and values used for the velocity and body type settings.
 * */
public abstract class PropertyNames {
	/**@see #getVelocityAxisName(int)*/
	private final static String[] velocityAxisNames={"velocityX","velocityY","velocityZ"};
	/**@see #getVelocityMinName(int)*/
	private final static String[] velocityMinNames={"velocityDevMinX","velocityDevMinY","velocityDevMinZ"};
	/**@see #getVelocityMaxName(int)*/
	private final static String[] velocityMaxNames={"velocityDevMaxX","velocityDevMaxY","velocityDevMaxZ"};
	private final static String[] bodyTypeNames={"STATIC","DYNAMIC","KINEMATIC"};

	/**
	 * Valid indexes are 0 to 2 for X, Y and Z; any other index throws
	 * ArrayIndexOutOfBoundsException, as in the two getters below.
	 */
	public static String getVelocityAxisName(int p_index){return velocityAxisNames[p_index];}
	public static String getVelocityMaxName(int p_index){return velocityMaxNames[p_index];}
	public static String getVelocityMinName(int p_index){return velocityMinNames[p_index];}
	
	public static String boolToString(boolean p_bool){return p_bool ? "TRUE" : "FALSE";}
	/**
	 * Only the exact string "TRUE" gives true; "true", "FALSE" and null all give false.
	 */
	public static boolean stringToBool(String p_str){return "TRUE".equals(p_str);}
	/**
	 * Returns whatever TextUtils.indexOfInArray reports for the string's position in the body type
	 * table.
	 */
	public static int bodyTypeOrdinal(String p_str){return TextUtils.indexOfInArray(bodyTypeNames,p_str);}
	public static String getBodyTypeName(int p_ordinal){return bodyTypeNames[p_ordinal];}
}
