/*
 * Scales the scene about the centre of its bounds: in state 3 the scale follows progress, and in
 * state 4 it follows 1 minus progress, so the scene shrinks as the exit advances. Each step builds
 * a translate, scale, translate sequence in scratch transform 1 and applies it to the scene's
 * synced transform.
 */
package ads.loader;

import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.transform.Transform;

/** Scales the scene about the centre of its bounds. */
public class RotateTransition extends TransitionBase
{
    public RotateTransition()
    {
    }

    public RotateTransition(RotateTransition copy)
    {
        super(copy);
    }
    // transform helpers

    @Override
    public void applyProgress(GameScene scene, int step, float alpha)
    {
        switch (step)
        {
            case 3:
                applyRotation(scene, step, alpha);
                break;
            case 4:
                applyRotation(scene, step, 1.0f - alpha);
                break;
        }
    }

    protected void applyRotation(GameScene scene, int step, float alpha)
    {
        Transform overriden = scene.getTransformSynced();
        Transform local = overriden.obtainScratch(1);
        float powb = 1.10f, pow0 = 0.35f, range = 1.0f;
        // The scale comes from piecewiseLerp over 0 to 1 with shape values 1.10 and 0.35, then is
        // kept at no less than 0.001 so the scene never collapses to zero size.
        float paint = Math.max(MathUtil.piecewiseLerp(0.000f, range, powb, pow0, alpha), 0.001f);
        BoundingBox bounds = scene.getBoundsNode();
        local.reset();
        // Moves the centre to the origin, scales there and moves back, so the centre stays fixed
        // while the size changes.
        local.translateBy(1, -bounds.getCenterX(), -bounds.getCenterY(),
                          0.0f);
        local.scaleBy(1, paint, paint, 1.0f);
        local.translateBy(1, bounds.getCenterX(), bounds.getCenterY(), 0.0f);

        overriden.applyTransform(local);
        overriden.releaseScratch(1);
    }

    @Override
    public Object copy()
    {
        return new RotateTransition(this);
    }
}
