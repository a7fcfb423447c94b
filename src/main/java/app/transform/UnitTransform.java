/*
 * Supplies unit-scale answers and empty rotation setters for transforms that store no scale or
 * rotation; create builds a subclass from a type code.
 */
package app.transform;

import com.nornetor.jmes.math.vec.VecF3D;

/** A transform that has the effect of a unit transform
 */
public abstract class UnitTransform extends Transform {
    
    protected UnitTransform(final int flags1) {
        super(flags1);
    }

    
    /** Copy construction.
     */
    public UnitTransform(final UnitTransform other) {
        super(other);
    }

    
    /** Constructs appropriate subclass.
     */
    public static UnitTransform create(final int type) {
        // Type 4 gives a TranslateTransform, and every other type gives null, so callers must
        // check the result.
        return ((type == 4) ? new TranslateTransform() : null);
    }

    
    @Override
    public float getScaleAxis(final int axis) {
        return 1.0F;
    }

    
    @Override
    public void getScale(final VecF3D out) {
        // Sets x, y and z to 1 through VecF3D.setAll.
        out.setAll(1.0F);
    }

    
    @Override
    public void getScaleArray(final float[] out) {
        out[0] = 1.0F;
        out[1] = 1.0F;
        out[2] = 1.0F;
    }

    
    @Override
    public void setRotation(final int index, final float rotation1, final float value2, final float value3,
                            final float value4) {
    }

    
    @Override
    public void rotateEuler(final int index, final float scale1, final float scale2, final float value3) {
    }

}
