package app.raster;

/**
 * The number format the engine's geometry works in. MathUtil.getSampler hands out the one in use;
 * MathUtil.setSampler may replace it.
 */
public abstract class Sampler {

    /**
     * The component type code (as in app.pixel.ArrayTypes) that new shapes are built for;
     * ShapeMath.createShape builds shapes only for the float type.
     */
    public abstract int getDefault();

    /**
     * The fixed-point depth: the integer that stands for 1.0 in fixed-point data.
     */
    public abstract int getDepth();
}
