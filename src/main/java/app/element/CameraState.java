/*
 * Holds stereo viewing data: left and right frustum rectangles, convergence and separation;
 * StereoCamera reads the rectangles and FovInterpolator reads the convergence.
 */
package app.element;

import app.input.InputManager;

public class CameraState
{

private Rect2 leftFrustum = new Rect2();
private Rect2 rightFrustum = new Rect2(leftFrustum);

private float convergence;
private float separation;

private final InputManager owner;

public CameraState(InputManager man)
{
    owner = man;
}


final public Rect2 getLeftFrustum()
{
    return leftFrustum;
}


final public Rect2 getRightFrustum()
{
    return rightFrustum;
}


final public float getConvergence()
{
    return convergence;
}


final public boolean hasConvergence()
{
    // Zero or negative convergence counts as unset.
    return convergence > 0;
}


/** Sets the convergence distance.
 * @param dist Distance.
 */
public void setConvergence(float dist)
{
    convergence = dist;
}


public void setSeparation(float dist)
{
    separation = dist;
}


}
