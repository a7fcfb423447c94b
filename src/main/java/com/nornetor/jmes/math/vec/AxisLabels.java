/*
 * Maps axis index 0, 1 or 2 to the upper-case letter X, Y or Z.
 */
package com.nornetor.jmes.math.vec;

public abstract class AxisLabels {

    private static final char[] AXIS_LOWER = { 'x', 'y', 'z' };
    private static final char[] AXIS_UPPER = { 'X', 'Y', 'Z' };

    public static final char getAxisLabel(int axis) {
        return AXIS_UPPER[axis];
    }
}
