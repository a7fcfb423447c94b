package app.element;

/**
 * Mechanism for interpolating a field of view scale.
 *
 */
public class FovInterpolator
{
private final CameraState state;

private float startValue;
private float endValue;
private float interpolated;

private float referenceFov = (float)Math.PI/2;
private float focalDistance = 300;


public FovInterpolator(CameraState stateIn)
{
    state = stateIn;
    // Reads the state's convergence, so stateIn must not be null.
    configure( 0.0f, 0.13f, (float)Math.PI/2);
}


/** Computes the scale for an object, based on the FOV and focal distance.
 * @param inFocusDepth The real distance.
 * @param depth Depth the object is at.
 * @param fov FOV to use.
 */
static public float computeScale(float inFocusDepth, float depth, float fov)
{
    // scale = depth*tan(fov/2) / (inFocusDepth/2), so depth 100 at fov pi/2 with inFocusDepth 200
    // gives 1. A zero inFocusDepth gives infinity.
    float depthFov = depth * (float)Math.tan(fov/2);
    float focalFov = (inFocusDepth/2);
    return depthFov/focalFov;
}


/**
 * @return Depth of the plane to keep in focus.
 */
final public float getFocalDistance()
{
    return focalDistance;
}


/** Computes the interpolated scale adjusted from the reference FOV to the given FOV.
 * @param fov FOV to use.
 * @return Scale for the given FOV.
 */
final public float scaleForFov(float fov)
{
    // An exact match skips the tangent ratio; otherwise the value is scaled by
    // tan(fov/2)/tan(ref/2).
    if (fov == referenceFov) return interpolated;

    return interpolated * (float)(Math.tan(fov/2)/Math.tan(referenceFov/2));
}


/**
 * @return Focal distance.
 */
final public float getDistance()
{
    return focalDistance;
}


public void setFocalDistance(float v)
{
    focalDistance = v;
}


/** Interpolates between the start and end values at the specified time.
 */
protected void interpolate(float t)
{
    // t is not clamped, so a convergence above 1 extrapolates. From 0 to 0.13, t 0.5 gives 0.065.
    interpolated = startValue + (endValue - startValue) * t;
}


/** Sets the values to interpolate between and the reference FOV, then
 * interpolates using the convergence of the camera state.
 */
public void configure(float startValueIn, float endValueIn, float refFov)
{
    startValue = startValueIn;
    endValue = endValueIn;
    referenceFov = refFov;
    interpolate(state.getConvergence());
}


} // end class
