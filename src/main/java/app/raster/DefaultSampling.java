package app.raster;

import app.pixel.ArrayTypes;

/**
 * The number format used when none was set: float components, and 16.16 fixed point, so 65536
 * stands for 1.0 as in Util3D's converters.
 */
public class DefaultSampling extends Sampler {

    @Override
    public int getDefault() {
        return ArrayTypes.FLOAT;
    }

    @Override
    public int getDepth() {
        return 65536;
    }
}
