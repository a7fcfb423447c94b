/*
 * Three fixed color resource ids held as public integer constants.
 */
package app.resources2;

public final class ColorIds {
    public static final int resIdFirst = 2131034160;
    public static final int resIdSecond = 2131034165;
    public static final int resIdThird = 2131034170;
}
