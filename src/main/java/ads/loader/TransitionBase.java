/*
 * Animates a scene through states 3 and 4 by elapsed time. handleAction, reached through
 * InputHandler.onIntValue, divides elapsed time by the state's length (500 by default) and passes
 * the result to the subclass's applyProgress until it reaches 1. At full progress the scene's
 * transform is reset and the scene moves on: state 3 to mode 2, state 4 to finishExit. An apply
 * event sets pendingFinish, which adds one applyProgress at exactly 1.0 before that switch.
 */
package ads.loader;

import app.listeners.ApplyTarget;
import app.transform.Transform;

/**
 * Base transition: drives the scene through states 3 and 4 by elapsed time.
 */
public abstract class TransitionBase extends InputHandler
{
    /** Durations of states 3 and 4. */
    private int forwardLength = 500, backwardLength = 500;
    /** Set by an apply event; forces one more step at full progress. */
    private boolean pendingFinish = false;

    public TransitionBase()
    {
    }

    public TransitionBase(TransitionBase copy)
    {
        super(copy);

        // Copies both lengths; pendingFinish starts false on the copy.
        forwardLength = copy.forwardLength;
        backwardLength = copy.backwardLength;
    }

    @Override
    public void apply(ApplyTarget host, int arg1, int arg2)
    {
        super.apply(host, arg1, arg2);
        pendingFinish = true;
    }

    @Override
    protected void handleAction(GameScene scene, int step, int param)
    {
        if (step == 3 || step == 4)
        {
            final float alpha = getProgress(scene, step);
            // Example: 250 into state 3 with length 500 gives alpha 0.5, so the animation keeps
            // running.
            if (alpha < 1.0f)
                applyProgress(scene, step, alpha);
            else
            {
                if (pendingFinish)
                {
                    applyProgress(scene, step, 1.0f);
                    // Cleared here, so the next step at full progress resets the transform and
                    // moves on.
                    pendingFinish = false;
                }
                else
                {
                    // Clear the transform and move the scene on
                    Transform tform = scene.getTransformSynced();
                    // Resetting drops the animation's offset or scale and leaves the scene at its
                    // plain transform.
                    tform.reset();
                    if (step == 3)
                        scene.setMode(2);
                    else if (step == 4)
                        scene.finishExit();
                }
            }
        }
    }

    protected float getProgress(GameScene scene, int state)
    {
        float alpha;
        switch (state)
        {
            case 3:
                alpha = scene.getElapsed() / (float)forwardLength;
                break;
            case 4:
                alpha = scene.getElapsed() / (float)backwardLength;
                break;
            default:
                alpha = 0.0f;
                break;
        }
        return alpha;
    }

    /**
     * Apply progress to the scene.
     */
    protected abstract void applyProgress(GameScene scene, int op, float range);
}
