/*
 * Action that rotates its parent's transform component 2 over time, either spinning freely from a
 * start angle or sweeping between a minimum and a maximum. Each onStep adds the time step to a
 * running total, turns it into an angle through speed, and writes the angle back. The start angle
 * is captured from the transform on the first step on which the parent has a root scene.
 */
package app.effects;

import app.math.MathUtil;
import app.scene5.SceneNode;
import app.transform.Transform;

public class RotateAction extends SaveableObject
{
    private float speed;

    private float minValue;

    private float maxValue;

    private float startAngle;

    private boolean pingPong;

    /**
     * Running total of timeStep values; it is divided by 1000 before speed is applied.
     */
    private int elapsed4;

    public RotateAction()
    {
        super("ROTATE_TRANSFORM");
        speed= 0.3926991F;
        // The largest float value marks the minimum, maximum and start angle as unset; setRange
        // replaces the first two and onStep captures the third.
        minValue= 340282350000000000000000000000000000000.0F;
        maxValue= 340282350000000000000000000000000000000.0F;
        startAngle= 340282350000000000000000000000000000000.0F;
    }

    public RotateAction(RotateAction src)
    {
        super(src);
      
        speed= src.speed;
        minValue= src.minValue;
        maxValue= src.maxValue;
        startAngle= src.startAngle;
        pingPong= src.pingPong;
        elapsed4= src.elapsed4;
    }

    protected void onStep(int timeStep)
    {super.onStep(timeStep);
   

        SceneNode scene;
        scene= getParent();
        if (scene.getRootScene() != null)
        {
              Transform transform;
            transform= scene.getTransformSynced();

            if (startAngle== 340282350000000000000000000000000000000.0F)
                startAngle= transform.getComponent(2);

            elapsed4+=timeStep;

            float rainbowAngle;
            rainbowAngle= elapsed4/ 1000.0F;

            rainbowAngle*= speed;

            float blinkAngle;
            // Range mode applies only after setRange has set a minimum. Otherwise the angle is
            // startAngle plus the scaled elapsed time and keeps growing.
            if (minValue!=340282350000000000000000000000000000000.0F)
            {
                float rangeSize;

                rangeSize= maxValue-minValue;

                float cycles, cycleFraction;
                int cycleIndex;

                float tempAngle;
                // Counts how many range lengths have been travelled; even counts run from min to
                // max and odd counts run back. For example, range 0..2 with angle 5 gives 2.5
                // cycles, index 2 (even) and fraction 0.5, so linear mode yields 1.
                cycles= rainbowAngle/ rangeSize;
                cycleIndex= (int)cycles;
                cycleFraction= cycles-cycleIndex;

    
                if ((cycleIndex% 2)== 0)
                {
                    if (pingPong)
                        tempAngle= MathUtil.easeInOutCos(minValue,maxValue,cycleFraction);
                    else
                        tempAngle= minValue+rangeSize*cycleFraction;
                } 
                else
                {
                    if (pingPong)
                        tempAngle= MathUtil.easeInOutCos(minValue,maxValue,1.0F-cycleFraction);
                    else
                        tempAngle= maxValue-rangeSize*cycleFraction;
                } 

                blinkAngle= tempAngle;
            } 
            else
                blinkAngle= rainbowAngle+startAngle;

            transform.setComponent(2,blinkAngle);
            
        } 
    }

    public void setRange(float minAngle,float maxAngle)
    {
        minValue= minAngle;
        maxValue= maxAngle;
    }

    public void setSpeed(float rotateSpeed)
    {
        speed= rotateSpeed;
    }

    public void setPingPong(boolean isPingPong)
    {
        pingPong= isPingPong;
    }

    public Object copy()
    {
        return new RotateAction(this);
    }
}
