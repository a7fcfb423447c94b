/*
 * Moves the scene along one axis during states 3 and 4. Progress is eased, with easeInSin in state
 * 3 and easeOutSin in state 4, and then turned into an offset of (1 - alpha) times the bounds'
 * maximum extent on the chosen axis. In both states the offset therefore shrinks from the full
 * extent to zero as alpha rises.
 */
package ads.loader;

import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.transform.Transform;

/**
 * Slides the scene in or out along one axis.
 */
public class SlideTransition extends TransitionBase
{
    // Direction: 0 and 2 move along x, 1 and 3 along y.
    private int mode = 1;

    public SlideTransition()
    {
    }

    @Override
    protected void applyProgress(GameScene scene, int step, float alpha)
    {
        switch (step)
        {
            case 3:
                alpha = MathUtil.easeInSin(0.0f, 1.0f, alpha);
                applySlide(scene, step, alpha);
                break;

            case 4:
                alpha = MathUtil.easeOutSin(0.0f, 1.0f, alpha);
                applySlide(scene, step, alpha);
                break;
        }
    }

    // transform helpers

    protected void applySlide(GameScene scene, int step, float alpha)
    {
        BoundingBox bounds = scene.getBoundsNode();
        Transform tcore = scene.getTransformSynced();
        Transform tlocal = tcore.obtainScratch(1);
        float tweenx = 0.0f, tweeny = 0.0f;
        // Mode 1, the default, starts offset by +maxY, mode 3 by -maxY, mode 2 by +maxX and mode 0
        // by -maxX; any other value leaves both offsets at 0, so the scene does not move.
        switch (mode)
        {
            case 3:
                tweeny = -bounds.maxY;
                break;
            case 1:
                tweeny = +bounds.maxY;
                break;

            case 2:
                tweenx = +bounds.maxX;
                break;
            case 0:
                tweenx = -bounds.maxX;
                break;
        }
        tlocal.reset();
        // Example: in mode 1 with maxY 200 and eased alpha 0.25, the scene is shifted by 150 along
        // y.
        tlocal.translateBy(1, (1.0f - alpha) * tweenx,
                           (1.0f - alpha) * tweeny, 0.0f);
        tcore.applyTransform(tlocal);
        tcore.releaseScratch(1);
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public SlideTransition setMode(int mode)
    {
        this.mode = mode;
        return this;
    }
}
