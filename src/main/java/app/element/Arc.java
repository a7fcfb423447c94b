/*
 * Holds the parameters of a three-dimensional arc: segment count, radius, thickness, x and y
 * offsets, sweep angle and start angle. The getters and setters read and write those fields
 * directly, and the copy constructor and copy() duplicate all seven of them. fill() first gives
 * each property code to BaseElement.fill and handles only the codes the superclass leaves
 * unfinished.
 */
package app.element;

import app.scene5.SceneLayerBase;
import com.nornetor.jmes.math.vec.VecF4Util;

/**
 * Draws a three-dimensional Arc
 */
public class Arc extends BaseElement {
    protected static final float[] Z_AXIS = VecF4Util.ORIGIN_POINT;
    protected static final float[] UP_VECTOR = new float[] {0, 0, 1, 0};

    private int segments = 1;
    private float radius = 1;
    private float thickness = 1;
    private float offsetX = 0;
    private float offsetY = 0;
    private float sweepAngle = 0.7853982f;  // By default, an arc from 0 to 45 degrees
    protected float startAngle = 0;

    public Arc(SceneLayerBase scene5) {
        super(scene5, 403);
        setAt(2, 4);
        setChannel(0, 0xffffff);

    }

    /**
     * Copies each of the seven arc fields after super(source) has copied the base element state,
     * so a copy reproduces the same arc.
     */
    public Arc(Arc source) {
        super(source);
        this.segments = source.segments;
        this.radius = source.radius;
        this.sweepAngle = source.sweepAngle;
        this.startAngle = source.startAngle;
        this.thickness = source.thickness;
        this.offsetX = source.offsetX;
        this.offsetY = source.offsetY;
    }

    public final float getRadius() {
        return this.radius;
    }

    public final int getSegments() {
        return this.segments;
    }

    public void setRadius(float value) {
        this.radius = value;
    }

    public void setSegments(int value) {
        this.segments = value;
    }

    /**
     * Sets the sweep angle in radians.
     */
    public void setSweepAngle(float angleInRadians) {
        this.sweepAngle = angleInRadians;
    }

    /**
     * Sets the start angle.
     */
    public void setStartAngle(float angleInRadians) {
        this.startAngle = angleInRadians;
    }

    /** @see app.element.BaseElement#fill */
    @Override
    public boolean fill(int propertyCode, float[] value) {
        // The superclass gets the first chance at every code, so a code it handles never reaches
        // the switch below.
        boolean finished = super.fill(propertyCode, value);
        if (!finished) {
            finished = true;
            switch (propertyCode) {
            case 111: // sweepAngle, given in degrees
                // The incoming value is in degrees and is scaled by pi/180 into radians, so 90
                // becomes about 1.5707964.
                setSweepAngle(value[0] * (0.017453292f));
                break;
            case 112:  // startAngle
                // Unlike the sweep angle, value[0] is handed to setStartAngle with no conversion.
                setStartAngle(value[0]);
                break;
            case 106: // radius
                setRadius(value[0]);
                break;
            default:
                // An unknown code leaves the result false, so fill reports that neither this class
                // nor its superclass used the property.
                finished = false;
                break;
            }
        }
        return (finished);
    }

    @Override
    public Object copy() {
        return new Arc(this);
    }

}
