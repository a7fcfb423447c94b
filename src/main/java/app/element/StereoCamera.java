/*
 * Camera that owns a left child camera at index 0 and a right one at index 1, and keeps their
 * frustums and positions up to date lazily. Setters and markDirty raise bits in flag slot 7: 256
 * for child frustums and 512 for eye positions. getEye rebuilds whatever is stale before returning
 * a child. Frustums come from the renderer's CameraState rectangles when the left one has a
 * nonzero right edge, and otherwise from offset frustums shifted by half the eye separation.
 */
package app.element;

import ads.sort.ObjectFactory;
import app.layout.RenderDelegate;
import app.scene5.SceneLayerBase;
import app.transform.Transform;

/** Camera with a left and a right child camera.
 */
public class StereoCamera extends PerspectiveCamera
{
    static private final Rect2 scratchFrustum = new Rect2();

    private float eyeSeparation;
    private float convergence;



    protected StereoCamera(SceneLayerBase exporter)
    {
        super(exporter, 1);

        initCapacity(2, false);
        RenderDelegate canvas = getRenderer();
        ObjectFactory factory = getRoot();

        // Create the two child cameras.
        PerspectiveCamera left = (PerspectiveCamera)factory.newObjectOfSubtype(402,
                        0);
        PerspectiveCamera right = (PerspectiveCamera)factory.newObjectOfSubtype(402,
                    0);


        // For stereo type 4 (the handle's state holds stereo3DType) the child cameras use half the frustum height.
        if (canvas.getHandle().getState() == 4)
        {
            left.setAt(7, 8);
            right.setAt(7, 8);
        }

        setChildAt(0, left);
        setChildAt(1, right);
    }


    public StereoCamera(StereoCamera source)
    {
        super(source);

        eyeSeparation = source.eyeSeparation;
        convergence = source.convergence;
    }


    /*-----------------------------------------------
     * Mostly private methods.
     *-----------------------------------------------*/

    private void setEyeOffset(int eyeIndex, float ratio)
    {
        float emul = eyeSeparation * ratio;

        PerspectiveCamera cam = (PerspectiveCamera)childAt(eyeIndex);
        Transform mod = cam.getTransformSynced();
        // Resetting first keeps the offset absolute, so repeated updates don't add up.
        mod.reset();
        mod.translateBy(1, emul, 0, 0);
    }


    private void updateEyes()
    {
        // The eyes sit symmetrically about the parent: with a separation of 6, the left child is
        // moved to x = -3 and the right to x = 3.
        setEyeOffset(0, -0.5f);
        setEyeOffset(1, 0.5f);
        clearAt(7, 512);
    }


    /*-----------------------------------------------
     * Overridden methods.
     *-----------------------------------------------*/

    @Override
    public void updateChildren()
    {
        super.updateChildren();

        PerspectiveCamera left = (PerspectiveCamera)childAt(0);
        PerspectiveCamera right = (PerspectiveCamera)childAt(1);

        left.updateChildren();
        right.updateChildren();
    }


    @Override
    protected void markDirty(int comp)
    {
        // ORing in 0x100 makes every projection change also mark the child frustums stale; the
        // setters' markDirty(7) becomes 0x107, so the next getEye reruns updateFrustums.
        super.markDirty(comp | 0x100);
    }


    public PerspectiveCamera getEye(int index)
    {
        // Frustums are brought up to date before eye positions, and only when fetched here;
        // childAt alone skips both.
        if (containsAnyAt(7, 256))
        {
            updateFrustums();
        }

        if (containsAnyAt(7, 512))
        {
            updateEyes();
        }

        return (PerspectiveCamera)childAt(index);
    }


    public void setConvergence(float convergence)
    {
        this.convergence = convergence;
        // Only the frustum bit is raised, since convergence feeds the children's projection
        // offsets and not their positions.
        setAt(7, 256);
    }


    public void setEyeSeparation(float eyeWidth)
    {
        eyeSeparation = eyeWidth;
        // 768 is 256 plus 512, because the separation affects both the child frustum offsets and
        // the eye positions.
        setAt(7, 768);
    }


    /** Called when frustum is invalid.
     */
    protected void updateFrustums()
    {
        CameraState cameraState = getRenderer().getCache();
        Rect2 f0 = cameraState.getLeftFrustum();
        Rect2 f1 = cameraState.getRightFrustum();

        PerspectiveCamera left = (PerspectiveCamera)childAt(0);
        PerspectiveCamera right = (PerspectiveCamera)childAt(1);

        float x = getFrustumWidth();
        float halfEyeSeparation = eyeSeparation/2;
        float parallax = convergence;

        float aspectRatio = getInverseAspectRatio();
        float near = getNearPlane();
        float far = getFarPlane();

        // If the state has frustums set, use them for the children.
        if (f0.getRight() != 0)
        {
            // The shared scratch rectangle can be reused for both eyes because setOffCenterBounds
            // copies its values into the child before the right frustum overwrites it.
            Rect2 f = scratchFrustum;
            f.copyFrom(f0);
            left.setOffCenterBounds(f, aspectRatio, near, far, parallax, -0.0f);
            f.copyFrom(f1);
            right.setOffCenterBounds(f, aspectRatio, near, far, parallax, 0);
        }
        else
        {
            // Both children share the parent's width, inverse aspect ratio and planes; convergence
            // becomes offsetX, and half the separation is applied with opposite signs as offsetY.
            left.setOffsetFrustum(x, aspectRatio, near,
                                far, parallax, -halfEyeSeparation);

            right.setOffsetFrustum(x, aspectRatio, near,
                                far, parallax, halfEyeSeparation);
        }

        // Only the frustum bit is cleared here; a pending eye update stays marked.
        clearAt(7, 256);
    }


	@Override
	public Object copy() {
		return new StereoCamera(this);
	}
}
