/*
 * Two integer mode flags and two fixed arrays of attribute resource ids.
 */
package app.resources2;

public final class AttrIds {

    public static final int modeNone = 0;

    public static final int modeDefault = 1;

    public static final int[] attrsPrimary = {2130903120, 2130903197, 2130903198};

    public static final int[] attrsSecondary = {2130903110, 2130903135, 2130903256};
}
