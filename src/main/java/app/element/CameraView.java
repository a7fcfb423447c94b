package app.element;

import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.OrientedBox;
import app.geom3d.Shape;
import app.scene5.SceneEntity;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.transform.Matrix4;
import app.transform.Transform;
import ads.request.GameLevel;
import com.nornetor.jmes.math.vec.VecF3D;

public class CameraView extends SceneNode
{
    /**
     * The four anchors of a region passed to getAnchor, in this order.
     */
    static private final int cornerIndices[] = { 0, 1, 2, 3 };

    private final SceneEntity context;
    private VecF3D pendingOffset = new VecF3D();


/** Creates a camera view node.
 *
 * @param exporter Owning exporter.
 * @param descData Descriptor data.
 * @param options Additional options to pass.
 * @param doc Root scene.
 */
public CameraView(SceneLayerBase exporter, int descData, int options, SceneEntity doc)
{
    super(exporter, descData, options);
    context = doc;

    // One child slot: the camera at index 0, which getCamera reads back with a cast, so only a
    // PerspectiveCamera belongs there.
    initCapacity(1, false);
}


/** Special contructor for copy.
 */
public CameraView(CameraView source)
{
    super(source);
    context = source.context;
}

/**
 * @param child Camera element.
 * @return Parent camera view, or null if the parent is not one.
 */
static public CameraView findFromCamera(PerspectiveCamera child)
{
    SceneNode parent = child.getParent();
    // Null when the camera has no parent or its parent is of another type.
    return (parent instanceof CameraView ? (CameraView)parent : null);
}


/*------------------------------------------------------------------------------------
 * Rendering methods.
 *------------------------------------------------------------------------------------*/

public float getNearPlaneOffset()
{
    // Subclasses can change the base offset; here it is 0, so this is the near plane itself.
    return getCameraNearPlane() - getBaseOffset();
}


/**
 * @return Base offset from origin.
 */
public float getBaseOffset()
{
    return 0;
}


protected void applyTransform(VecF3D offset)
{
    getTransformSynced().setTranslationVec(offset);
}


public void setCamera(PerspectiveCamera newItem)
{
    setChildAt(0, newItem);
}

/** Places the view at the given offset against the direction and orients it along the direction.
 */
public void setLookAt(VecF3D up, float offset)
{
    // The reference up must not be parallel to up, so plus or minus Y uses -Z instead. Only exact
    // matches count; vectors close to Y still use Y.
    VecF3D refUp;

    if (VecF3D.NEG_UNIT_Y.equals(up) ||
        VecF3D.UNIT_Y.equals(up))
        refUp = VecF3D.NEG_UNIT_Z;
    else refUp = VecF3D.UNIT_Y;

    // The view sits offset units back along up. The temp copy leaves up unchanged and is popped at
    // the end.
    VecF3D cameraOffset = VecF3D.getTempCopy(up);
    Transform loc = getLocalTransform();
    cameraOffset.scaleLocal(-offset);
    loc.setTranslationVec(cameraOffset);
    Transform abs = getTransformSynced();
    abs.mixVectors(up, refUp);
    VecF3D.popTemp();
}


/** Moves the view to the given position, after giving subclasses a chance to adjust it.
 */
protected void setPosition(VecF3D cameraPosition)
{
    VecF3D offset = VecF3D.getTemp();
    // Copied so that onPositionChanged can alter the position without touching the caller's
    // vector.
    offset.set(cameraPosition);
    onPositionChanged(offset);
    applyTransform(offset);
    VecF3D.popTemp();
}


/** Moves the view by the given offset from its current local position.
 */
protected void offsetPosition(float horizontalOffset, float verticalOffset, float thirdOffset)
{
    VecF3D offset = VecF3D.getTemp();

    // Get current position.
    Transform loc = getLocalTransform();
    // The new position is the current local translation plus the deltas: (1, 2, 3) with (0, 0, 5)
    // gives (1, 2, 8).
    loc.getTranslation(offset);

    offset.addComponents(horizontalOffset, verticalOffset, thirdOffset);
    setPosition(offset);
    VecF3D.popTemp();
}


/**
 * Hook for subclasses; every offset passes through here.
 */
protected void updatePosition(float horizontalOffset, float verticalOffset, float thirdOffset)
{
    offsetPosition(horizontalOffset, verticalOffset, thirdOffset);
}


/** Override to adjust a position before it is applied.
 */
protected void onPositionChanged(VecF3D direction)
{
}


public void onTargetChanged(VecF3D locOnTarget)
{
}


@Override
final public SceneEntity getRootScene()
{
    return context;
}


/** Applies any queued offset after the state changes.
 */
@Override
protected void onStateChanged(int newState)
{
    super.onStateChanged(newState);

    // Applied once and then cleared, so it is not applied again on the next state change.
    if (!pendingOffset.isZero())
    {
        VecF3D os = pendingOffset;
        updatePosition(os.x, os.y, os.z);
        pendingOffset.setZero();
    }
}


/** Applies an offset now if the scene allows it, otherwise queues it
 * until the next state change (unless the mode is 103).
 */
public void queueOffset(float deltaX, float deltaY, float deltaZ)
{
    SceneEntity canvas = getRootScene();
    // With children and tracked items the offset applies now. With children but nothing tracked it
    // is dropped. With no children it is added to the pending offset unless the mode is 103, and
    // queued offsets add up.
    if (canvas.hasChildren())
    {
        if (canvas.hasTrackedItems())
        {
            updatePosition(deltaX, deltaY, deltaZ);
        }
    }
    else if (getMode() != 103)
    {
        pendingOffset.addComponents(deltaX, deltaY, deltaZ);
    }
}


public void queueWorldOffset(float deltaX, float deltaY, float deltaZ)
{
    VecF3D localOffset = VecF3D.getTemp();
    // useWorldRot 0 starts from zero, so only the rotated deltas are queued, not the camera
    // position.
    transformOffset(deltaX, deltaY, deltaZ, localOffset, 0, false);
    queueOffset(localOffset.x, localOffset.y, localOffset.z);
    VecF3D.popTemp();
}


/** Builds a box from the camera projection, clipped to the region and
 * transformed by the camera's world transform.
 */
public Shape buildTransform(BoundingBox2 visibleRegion)
{
    PerspectiveCamera camera = getCamera();

    OrientedBox m =  OrientedBox.obtain();
    // Built from the child camera's projection, so the camera must be set.
    camera.writeProjectionTo(m);

    m.clipToBounds(visibleRegion);

    m.transform(camera.getWorldTransform());
    return m;
}


public void transformOffset(float globalU, float globalV, float depth, VecF3D localOffset, int useWorldRot, boolean translateTarget)
{
    Matrix4 worldMat = (Matrix4)getCamera().getWorldTransform();
    // Temps are taken only for nonzero components, in U, V, depth order. They are popped below in
    // reverse to keep the temp stack in order.
    VecF3D globalU2 = (globalU == 0 ? null : VecF3D.getTemp());
    VecF3D globalV2 = (globalV == 0 ? null : VecF3D.getTemp());
    VecF3D depthV = (depth == 0 ? null : VecF3D.getTemp());

    // Get the axes of the camera's world matrix (only those needed).
    worldMat.extractAxes(globalU2, globalV2, depthV, 0, true);

    // Start from zero or from the camera position.
    if (useWorldRot == 0)
        localOffset.setZero();
    else
        worldMat.getTranslation(localOffset);

    // Depth is subtracted, so a positive depth moves against the third axis. A nonzero useWorldRot
    // starts from the camera's world position instead of zero.
    if (depthV != null)
    {
        localOffset.addScaled(depthV, -depth);
        VecF3D.popTemp();
    }

    // Add the U and V value.
    if (globalV2 != null)
    {
        localOffset.addScaled(globalV2, globalV);
        VecF3D.popTemp();
    }

    if (globalU2 != null)
    {
        localOffset.addScaled(globalU2, globalU);
        VecF3D.popTemp();
    }
}


/** Projects the corners of a region through the camera view and collects them in a box.
 * @param visibleRegionIn Region whose corners are used.
 * @param transformedPlanes Box that receives the projected corners.
 */
public void traverseCorners(BoundingBox2 visibleRegionIn, BoundingBox transformedPlanes)
{
    VecF3D projectionPos = VecF3D.getTemp();
    VecF3D localPos = VecF3D.getTemp();

    // The box is emptied first, so it holds only these four corners.
    transformedPlanes.reset();

    for (int k = 0;  k < cornerIndices.length;  ++k)
    {
        visibleRegionIn.getAnchor(cornerIndices[k], projectionPos);
        toCornerOffset(projectionPos, localPos);

        transformedPlanes.addPointVec(localPos);
    }
    VecF3D.popTemps(2);
}

/** Translates a position in the camera frustum into world space, offset from the camera.
 * @param ndcPos Position to translate.
 * @param localOffset Result of the translation.
 */
public void toCornerOffset(VecF3D ndcPos, VecF3D localOffset)
{
    PerspectiveCamera camera = getCamera();

    // Depth along the camera axis, less the base offset. Coordinates are centered by subtracting
    // 0.5, so 0..1 maps to -0.5..0.5, and y is negated. x goes through toWorldY and y through
    // toWorldX, and useWorldRot 1 starts the result from the camera position.
    float depth = getDepthOffset() - getBaseOffset();

    // Get position in world.
    transformOffset(camera.toWorldY(ndcPos.x  - 0.5f, depth),
                    camera.toWorldX(-(ndcPos.y - 0.5f), depth), depth, localOffset, 1, false);
}


/*----------------------------------------------------------
 * Overridden
 *----------------------------------------------------------*/
public final PerspectiveCamera getCamera()
{
    return (PerspectiveCamera)childAt(0);
}


final public GameLevel getTypedContext()
{
    return (GameLevel)context;
}


@Override
public Object copy()
{
    return new CameraView(this);
}


public float getDepthOffset()
{
    // Distance of this view along the camera axis, measured with the camera's own position.
    return computeDistanceTo(this);
}


/** Computes the distance to another position in the scene, as projected along the camera axis.
 * @param node Node to compute the distance to.
 */
public float computeDistanceTo(SceneNode node)
{
    Matrix4 worldMat = (Matrix4)getCamera().getWorldTransform();

    VecF3D depgV = VecF3D.getTemp();
    worldMat.extractAxes(null, null, depgV, 0, true);
    // For this view the camera's world position is used rather than the view's.
    Transform axis = (node != this) ? node.getWorldTransform() : worldMat;

    VecF3D position = VecF3D.getTemp();
    axis.getTranslation(position);
    // The absolute position is projected, not the vector from the camera: axis (0, 0, 1) and
    // position (3, 4, 10) give 10.
    float dist = position.dot(depgV);
    VecF3D.popTemps(2);
    return dist;
}


public float getEffectiveDepth()
{
    return getDepthOffset() - getBaseOffset();
}


/** Returns the far plane of the camera.
 */
public float getCameraFarPlane()
{
    return getCamera().getFarPlane();
}


/** Returns the near plane of the camera.
 */
public float getCameraNearPlane()
{
    return getCamera().getNearPlane();
}


} // end class
