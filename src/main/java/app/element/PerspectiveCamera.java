package app.element;

import app.geom3d.HasAspectRatio;
import app.geom3d.OrientedBox;
import app.geom3d.Ray3D;
import app.layout.LayoutUtils;
import app.math.MathUtil;
import app.scene5.SceneLayerBase;
import app.transform.Matrix4;
import app.transform.Transform;
import app.transform.Transform4;
import com.nornetor.jmes.math.vec.VecF3D;
import com.nornetor.jmes.math.vec.VecF4Util;

/** <p>
 * Camera element that builds a projection matrix from its frustum settings.</p>
 */
public class PerspectiveCamera extends BaseElement implements HasAspectRatio
{

    private Matrix4 projectionMatrix = new Matrix4();
    private Matrix4 viewProjection = new Matrix4();
    private float frustumHeight;
    private float frustumWidth;
    private float nearPlane;
    private float farPlane;
    private float fovY;

    /**
     * 0 matches no case in getProjectionMatrix, so the matrix keeps its contents. 1 is symmetric
     * orthographic, 2 perspective, 3 offset or off-center.
     */
    protected int projectionMode = 0;
    private final Rect2 offCenterFrustum = new Rect2();
    private float offsetY;
    private float offsetX;

    static private final Transform4 identityMatrix = new Matrix4();
    /**
     * Shared by every camera and overwritten by each computePickRay call.
     */
    static private final float nearPoint[] = VecF4Util.create();
    static private final float farPoint[] = VecF4Util.create();
    static private final float scratch[] = new float[4*8];


    private OrientedBox cachedMatrix;

    /*-------------------------------------------------------------------
     * Static methods.
     *-------------------------------------------------------------------*/

    /** Compute the perpendicular distance necessary to frame a given object.
     *  @param size Length of the dimension of the object to frame.
     *  @param fov Field of view.
     */
    static public float computeDistance(float size, float fov)
    {
        // distance = (size/2)/tan(fov/2), so size 2 at fov pi/2 gives 1. A fov of zero gives
        // infinity.
        float phi = fov*0.5f;

        return
                (size/2) /
                        (float)Math.tan(phi);
    }

    /**
     * Compute the size in world units at specified depth.
     * @param depth Depth to use.
     * @param fov Field of view.
     */
    static public float computeExtent(float depth, float fov)
    {
        // Inverse of computeDistance: depth 1 at fov pi/2 gives 2.
        return depth * 2 * (float)Math.tan(fov*0.5f);
    }

    /*-------------------------------------------------------------------
     * Constructor support.
     *-------------------------------------------------------------------*/

    protected PerspectiveCamera(SceneLayerBase exporter)
    {
        this(exporter, 0);
    }

    protected PerspectiveCamera(SceneLayerBase exporter, int dynamic)
    {
        super(exporter, 402, dynamic);

        setAt(2, 4);
        setAt(7, 192);
        // Enabling the cache marks the box stale, so the first getCachedMatrix writes it.
        setCacheEnabled(true);
    }

    /** Copy constructor.
     */
    public PerspectiveCamera(PerspectiveCamera camera)
    {
        super(camera);
        setCacheEnabled(true);
        copyFrom(camera);
    }


    /*-------------------------------------------------------------------
     * Overridden methods.
     *-------------------------------------------------------------------*/

    @Override
    public boolean fill(int type, float args[])
    {
        boolean done = super.fill(type, args);
        if (!done)
        {
            switch (type)
            {
            // The angle arrives in degrees and is multiplied by pi/180, so 90 gives about 1.5708.
            // frustumHeight is kept as it is.
            case 105:
                // Degrees to radians.
                setFrustumSize(args[0] * 0.017453292f, frustumHeight);
                break;

            case 108:
                setNearPlane(args[0]);
                break;

            case 104:
                setFarPlane(args[0]);
                break;

            // Unhandled types return false without marking anything dirty.
            default:
                return done;
            } // end switch

            // markDirty(7) sets bits 1, 2 and 4, so the projection, the view-projection and the
            // cached box all go stale.
            markDirty(7);
            set(2);
            done = true;
        } // end if
        return done;
    } // end callback

    @Override  protected int initialSize()
    {
        return 8;
    }


    @Override
    public Object copy()
    {
        return new PerspectiveCamera(this);
    }

    /*-------------------------------------------------------------------
     * Public methods.
     *-------------------------------------------------------------------*/


    /** Updates the children of this camera.
     */
    public void updateChildren()
    {
        // Default implementation--none.
    }

    /**
     * @return Frustum width setting.
     */
    final public float getFrustumWidth()
    {
        return frustumWidth;
    }

    /**
     * @return Scale on the first axis of the projection matrix.
     */
    final public float getProjectionScale()
    {
        return getProjectionMatrix().getScaleAxis(0);
    }

    /*-------------------------------------------------------------------
     * Optimized lookups.
     *-------------------------------------------------------------------*/

    /** Obtains the cached box, rewriting it first if it is out of date.
     *
     * @return Cached box.
     */
    public OrientedBox getCachedMatrix()
    {
        // Bit 4 in slot 7 marks the box stale; setCacheEnabled(true) and markDirty set it.
        if (containsAnyAt(7, 4))
        {
            writeProjectionTo(cachedMatrix);
            clearAt(7, 4);
        }
        return cachedMatrix;
    }


    /** Writes the projection settings of this camera into the box.
     *
     * @param destination Box to write to.
     */
    public void writeProjectionTo(OrientedBox destination)
    {
        // getProjectionScale may rebuild the projection matrix first. The second value is the
        // reciprocal of frustumHeight.
        destination.setOrientation(getProjectionScale(),
                1/frustumHeight, nearPlane, farPlane);
    }


    /**
     * @return Y to X ratio.
     */
    @Override
    final public float getAspectRatio()
    {
        // frustumHeight holds the X over Y ratio, so 16/9 gives 0.5625; zero gives infinity.
        return 1/frustumHeight;
    }


    /**
     * @return X to Y ratio.
     */
    @Override
    final public float getInverseAspectRatio()
    {
        return frustumHeight;
    }

    /*-------------------------------------------------------------------
     * Optimized calculations, with data maintained in other methods.
     *-------------------------------------------------------------------*/

    /** Compute the vertical extent of the frustum at distance d.
     */
    final public float heightAt(float d)
    {
        // fovY is derived in setFrustumSize, so it is current only after that has run.
        return computeExtent(d, fovY);
    }


    final public float widthAt(float d)
    {
        // frustumWidth is used as an angle in radians here.
        return computeExtent(d, frustumWidth);
    }


    /**
     * @return Position of the near plane.
     */
    final public float getNearPlane()
    {
        return nearPlane;
    }


    final public void projectToDepth(float x, float y, float depth, float depthX, VecF3D result)
    {
        // Scales x and y by depthX/depth: x 2 with depth 4 and depthX 8 gives x 4 and z 8. A zero
        // depth gives infinities or NaN.
        float depthScale = depthX/depth;
        result.set(x*depthScale, y*depthScale, depthX);
    }


    final public float getDepthScale(float depth)
    {
        return getProjectionMatrix().computeFrustumX(depth);
    }


    final public Matrix4 getProjectionMatrix()
    {
        // Rebuilt only while bit 1 is set. The bit is cleared whatever the mode, including 0.
        if (containsAnyAt(7, 1))
        {
            switch (projectionMode)
            {
                case 1:
                    projectionMatrix.setOrthoSymmetric(frustumWidth, frustumHeight, nearPlane, farPlane);
                    break;

                case 2:
                    projectionMatrix.setPerspectiveFov(frustumWidth, frustumHeight, nearPlane, farPlane);
                    break;

                case 3:

                    // A zero right edge means no off-center rect, so the symmetric form with
                    // offsets is used.
                    if (offCenterFrustum.getRight() != 0)
                    {
                        Rect2 f = offCenterFrustum;
                        projectionMatrix.setFrustumFov(f.left, f.getRight(), f.getBottom(), f.top, nearPlane, farPlane, offsetX, offsetY);
                    }
                    else
                    {
                        projectionMatrix.setPerspective(frustumWidth, frustumHeight, nearPlane, farPlane, offsetX, offsetY);
                    }

                    break;
            }
            clearAt(7, 1);
        }
        return projectionMatrix;
    }


    /** Matrix derived from the projection matrix, rebuilt when out of date.
     */
    final public Transform4 getViewProjection()
    {
        Matrix4 proj = getProjectionMatrix();

        // The projection is fetched first so that a stale projection is rebuilt before being
        // copied. Bit 2 is tracked apart from bit 1.
        if (containsAnyAt(7, 2))
        {
            viewProjection.copyFrom(proj);
            viewProjection.invertInPlace();
            clearAt(7, 2);
        }

        return viewProjection;
    }


    /** Scales a value by the frustum height at the near plane and the given depth.
     */
    final public float toWorldY(float v, float depth)
    {
        // heightAt(near)/near is the height per unit depth, so this gives v times the height at
        // depth. Example: half-angle tangent 0.5, near 1 and depth 10 give 10v. A zero near gives
        // NaN or infinity.
        return v * heightAt(nearPlane) * depth / nearPlane;
    }


    /** Scales a value by the frustum width at the near plane and the given depth.
     */
    final public float toWorldX(float v, float depth)
    {
        return v * widthAt(nearPlane) * depth / nearPlane;
    }


    /** Builds a ray through a screen position, from the near plane point to the far plane point.
     * @param x Screen X.
     * @param y Screen Y.
     * @param transform Transform applied to the ray, skipped if null or identity.
     * @param ray Result.
     */
    public void computePickRay(float x, float y, Transform transform, Ray3D ray)
    {
        // Both points share the screen position. z values of -1 and 1 are the near and far ends in
        // normalized device space, with w 1.
        float near[] = nearPoint;
        near[0] = LayoutUtils.toSignedRange(x);
        near[1] = LayoutUtils.invertSignedRange(y);
        near[2] = -1;
        near[3] = 1;

        float far[] = farPoint;
        far[0] = LayoutUtils.toSignedRange(x);
        far[1] = LayoutUtils.invertSignedRange(y);
        far[2] = 1;
        far[3] = 1;

        Matrix4 proj = getProjectionMatrix();
        // Adjust the far depth when the far/near ratio is very large.
        if ((nearPlane != 0 ? farPlane/nearPlane : 0) > 100000)
        {
            far[2] += proj.getElement(11);
        }

        // Both points go through the view-projection transform and are then divided by w.
        Transform inverse = getViewProjection();
        inverse.transformPoints(near, 0, 1, 4);
        inverse.transformPoints(far, 0, 1, 4);
        VecF4Util.homogenize(near);
        VecF4Util.homogenize(far);

        float x0 = near[0];
        float y0 = near[1];
        float z0 = near[2];
        // The origin is the near point. The direction runs to the far point and is not normalized.
        ray.set(x0, y0, z0, far[0] - x0, far[1] - y0, far[2] - z0);

        if (transform != null && !transform.isIdentity())
        {
            ray.transform(transform);
        }
    }

    final public int getProjectionMode()
    {
        // 0 while no projection has been set up; see projectionMode.
        return projectionMode;
    }


    /**
     * @return Frustum height, halved when flag 8 is set.
     */
    protected float getHalfHeight()
    {
        // Bit 8 is set on stereo child cameras for display kind 4.
        if (containsAnyAt(7, 8))
        {
            return frustumHeight/2f;
        }
        return frustumHeight;
    }


    /*------------------------------------------------------------
     * Overridables for setting up the camera.
     *------------------------------------------------------------*/

    /**
     * Enables or disables the cached box.
     */
    public void setCacheEnabled(boolean value)
    {
        // Disabling drops the box. Enabling keeps an existing box and marks it stale, so the next
        // getCachedMatrix rewrites it.
        if (!value)
        {
            cachedMatrix = null;
        }
        else
        {
            if (cachedMatrix == null)
            {
                cachedMatrix = new OrientedBox();
            }
            setAt(7, 4);
        }
    }


    /**
     * The plane setters mark nothing dirty; callers follow with markDirty(7).
     */
    protected void setFarPlane(float v)
    {
        farPlane = v;
    }


    protected void setNearPlane(float v)
    {
        nearPlane = v;
    }

    final public float getFarPlane()
    {
        return farPlane;
    }


    private void setOffCenterFrustum(Rect2 r)
    {
        offCenterFrustum.copyFrom(r);
    }


    /**
     * In setPerspective frustumHeight receives the X over Y ratio. Nothing is marked dirty here.
     */
    private void setFrustumSize(float frustumX, float frustumY)
    {
        frustumWidth = frustumX;
        frustumHeight = frustumY;
        fovY =  MathUtil.tanHalfScaled(frustumX, frustumY);
    }


    /**
     * offCenterFrustum is left as it was, so a nonzero right edge from an earlier
     * setOffCenterBounds still takes precedence in mode 3.
     */
    public void setOffsetFrustum(float fovX, float fovY, float n, float f, float offsetXIn, float offsetYIn)
    {
        setFrustumSize(fovX, fovY);
        setNearPlane(n);           // Near Frustum plane.
        setFarPlane(f);            // Far Frustum plane.
        offsetX = offsetXIn;
        offsetY = offsetYIn;

        projectionMode = 3;
        markDirty(7);
    }


    /**
     * @param fovX Field of view in X.
     * @param fovY Field of view in Y.
     * @param n Near plane.
     * @param f Far plane.
     */
    public void setFrustum(float fovX, float fovY, float n, float f)
    {
        setFrustumSize(fovX, fovY);
        setNearPlane(n);           // Near Frustum plane.
        setFarPlane(f);            // Far Frustum plane.
        projectionMode = 2;
        markDirty(7);
    }

    /** Sets a perspective projection and positions the camera over the content.
     * @param dX X offset of the content.
     * @param dY Y offset of the content.
     * @param contentWidth Width of the covered area, in world units.
     * @param contentHeight Height of the covered area, in world units.
     * @param gameFobY Field of view in radians, or Float.MAX_VALUE to compute it from the height and depth.
     * @param cameraDepthOffsetIn Distance of the camera from the content.
     * @param nearPlaneIn Near plane.
     * @param farPlaneIn Far plane.
     */
    public void setPerspective(float dX, float dY, float contentWidth, float contentHeight, float gameFobY,
            float cameraDepthOffsetIn, float nearPlaneIn, float farPlaneIn)
    {
        // Float.MAX_VALUE asks for the angle that fits contentHeight at the camera depth: height 2
        // at depth 1 gives 2*atan2(1, 1) = pi/2.
        if (gameFobY == Float.MAX_VALUE)
        {
            gameFobY = 2* (float)MathUtil.atan2(contentHeight/2, cameraDepthOffsetIn);
        }

        // A zero contentHeight makes the ratio infinite.
        setFrustumSize(gameFobY,  //in radians, covered by the projection area.
                contentWidth/contentHeight);     // X over Y ratio.
        setNearPlane(nearPlaneIn);           // Near Frustum plane.
        setFarPlane(farPlaneIn);

        projectionMode = 2;

        applyViewTransform(dX, dY, contentWidth, contentHeight, cameraDepthOffsetIn);
        markDirty(7);
    }


    /**
     * Resets the synced transform and turns it half a turn about X, so Y and Z point the opposite
     * way. It is then centered over the content at -d: content at 0,0 sized 800 by 600 at depth
     * 500 lands at 400, 300, -500.
     */
    private void applyViewTransform(float dX, float dY, float contentWidth, float contentHeight, float d)
    {
        Transform mat = getTransformSynced();
        mat.reset();

        // Rotate half a turn about the X axis.
        mat.setRotation(1, (float)Math.PI, 1, 0, 0);

        // Center over the content and move back by the depth offset.
        mat.translateBy(1, dX + contentWidth/2, dY+contentHeight/2, -d);
    }


    public void setOffCenterBounds(Rect2 f, float n, float near, float far,
            float ox, float oy)
    {
        // Stores f's bottom as frustumWidth and n as frustumHeight. When StereoCamera calls this,
        // n carries the X over Y ratio.
        setFrustumSize(f.getBottom(), n);
        setOffCenterFrustum(f);

        setNearPlane(near);           // Near Frustum plane.
        setFarPlane(far);             // Far Frustum plane.
        offsetX = ox;
        offsetY = oy;
        projectionMode = 3;
        markDirty(7);
    }

    /** Copies the projection settings.
     *
     * @param other Camera to copy from.
     */
    public void copyFrom(PerspectiveCamera other)
    {
        // The cached box is not copied. markDirty then makes the copied
        // matrices rebuild on next use, except in mode 0.
        projectionMode = other.projectionMode;
        frustumHeight= other.frustumHeight;
        nearPlane= other.nearPlane;
        farPlane = other.farPlane;
        fovY= other.fovY;
        frustumWidth = other.frustumWidth;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        offCenterFrustum.copyFrom(other.offCenterFrustum);
        projectionMatrix.applyTransform(other.projectionMatrix);
        viewProjection.applyTransform(other.viewProjection);

        markDirty(7);
    }

    /**
     * Sets the given bits in slot 7. StereoCamera widens the bits it passes.
     */
    protected void markDirty(int set)
    {
        setAt(7, set);
        set(2);
    }

}
