package app.geometry;

import com.nornetor.jmes.math.vec.AxisLabels;

/**
 * Abstract subclass of AxisLabels that declares no members of its own.
 */
public abstract class VectorBase extends AxisLabels {
}
