package game.launcher;

import app.effects.Camera;
import app.element.PerspectiveCamera;
import app.geom3d.BoundingBox2;
import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Perspective camera with optional rail constraint.
 */
public class RailConstraint extends Camera {
  private VecF3D end, start;

  private float limit = Float.NEGATIVE_INFINITY;

  public RailConstraint(BoundingBox2 body, float fovAngle, float zoom) {
    super(body, fovAngle, zoom);
  }

  private boolean applyConstraint(VecF3D cameraPos, boolean useRail, boolean constrainZ1,
                                  boolean interpolateZ, boolean applyZoom) {
    // apply range constraints for camera position
    BoundingBox2 body = getBody();
    float hCenter = getCenterY();
    float height = getDepth();
    float perspZ = getFocalHeight();
    // Half the visible width at the camera's height above the centre; shrinking the body's x range
    // by it keeps the whole view inside the body.
    float range = PerspectiveCamera.computeExtent(cameraPos.z - hCenter, getFovAngle()) * .5f;
    float xMin = body.minX + range;
    float xMax = body.maxX - range;
    float zTop = hCenter + perspZ;
    float zMax = zTop;
    if (applyZoom)
      zMax = hCenter + getZoom();
    // Start only tightens the lower x bound when it lies inside the current range, so an endpoint
    // outside the body never widens it.
    if (useRail && start != null) {
      // Apply range and interpolation between two given points
      if (start.x >= xMin && start.x <= xMax) {
        xMin = start.x;
      }
      // An end left of xMin cannot serve as an upper bound, so x is blended from end.x toward the
      // body centre by height instead.
      if (end.x >= xMin) {
        if (end.x <= xMax) {
          xMax = end.x;
        }
      }
      else {
        // Zero when end.x sits on the left body edge and 1 at the centre, before scaling by
        // perspZ.
        float ext = 1 - (body.getCenterX() - end.x) / (body.getWidth() / 2);
        ext *= perspZ;
        cameraPos.x = MathUtil.lerp(end.x, body.getCenterX(),
          (cameraPos.z - ext) / (zTop - ext));
      }
    }
    // The clamp runs after the rail adjustments, so the blended x is still kept inside the range.
    cameraPos.x = MathUtil.clampFloat(cameraPos.x, xMin, xMax);
    // interpolate y and z along the rail at the clamped x position
    if (useRail && start != null) {
      // Rail fraction at the clamped x; y follows the rail directly and z is derived from it
      // below.
      float x = fractionAt(cameraPos.x);
      cameraPos.y = MathUtil.lerp(start.y, end.y, x);
      float y = MathUtil.lerp(start.z, end.z, x);
      // use the fixed lower bound instead of the rail height
      float zMin = y;
      // In this branch useRail is true, so the fixed lower bound replaces the rail height only
      // when constrainZ1 is set and z is not interpolated.
      if (constrainZ1 && (!useRail || !interpolateZ))
        zMin = hCenter + height;
      if (!useRail || !interpolateZ) {
        cameraPos.z = MathUtil.clampFloat(cameraPos.z, zMin, zMax);
        // Becomes true only when the clamp lands exactly on the rail height, which makes the
        // second pass lock z to the rail.
        interpolateZ = cameraPos.z == y;
      }
      else {
        // Locks z to the rail height; zMax is not applied here.
        cameraPos.z = zMin;
      }
    }
    else {
      if (useRail) {
        cameraPos.y = getOffsetX();
      }
      cameraPos.z = MathUtil.clampFloat(cameraPos.z, hCenter + height, zMax);
    }
    // blend y toward the limit above the higher rail end
    if (useRail && start != null && limit != Float.NEGATIVE_INFINITY) {
      // compute height fractions
      float dz = cameraPos.z - hCenter - height;
      float dz2 = perspZ - height;
      float z1 = dz / dz2;
      // Height fraction of the higher rail end. For example, z0 = 0.5 and z1 = 0.75 move y halfway
      // to the limit; at z1 = 1, y equals the limit.
      float z0 = (Math.max(fromCenter(start.z), fromCenter(end.z)) - height) / dz2;
      if (z1 > z0) {
        cameraPos.y += (limit - cameraPos.y) * (z1 - z0) / (1 - z0);
      }
    }

    return interpolateZ;
  }

  public final VecF3D getStart() {
    return start;
  }

  /**
   * Distance from the rail start to its end; 0 while no rail is set.
   */
  public final float getLength() {
    if (start == null) {
      return 0.0f;
    }
    return VecF3D.length(end.x - start.x, end.y - start.y, end.z - start.z);
  }

  public final VecF3D getEnd() {
    return end;
  }

  /**
   * Returns 0 at start.x and 1 at end.x, clamped in between; equal x values return 0 to avoid
   * dividing by zero. setEndpoints must have been called first.
   */
  public final float fractionAt(float xPos) {
    float x = start.x;
    float x1 = end.x;
    return x != x1 ? MathUtil.clampFloat((xPos - x) / (x1 - x), 0, 1) : 0f;
  }

  /**
   * Sets the rail end points, ordered by x, which limit the camera
   * x range and give its y and z values.
   *
   * @param start one end point
   * @param end   other end point
   */
  public final void setEndpoints(VecF3D start, VecF3D end) {
    // Start always holds the smaller x. With equal x, the end argument becomes start.
    if (start.x < end.x) {
      this.start = new VecF3D(start);
      this.end = new VecF3D(end);
    }
    else {
      this.start = new VecF3D(end);
      this.end = new VecF3D(start);
    }
    // Lowers the depth to the lower end's height above the centre, so the fixed lower z bound
    // never lies above either rail end.
    float zMax = Math.min(fromCenter(this.start.z), fromCenter(this.end.z));
    if (zMax < getDepth())
      setDepth(zMax);
  }

  public final void setLimit(float limit) {
    this.limit = limit;
  }

  /**
   * Constrains the camera position, repeating the pass once when z was changed.
   *
   * @param cameraPos camera position, adjusted in place
   * @param useRail true to constrain camera to the rail
   * @param applyZ true to use the fixed lower z bound
   * @param interpolateZ true to set z to the rail height
   * @param applyZoom true to use the zoom as maximum camera height
   * @return true if z follows the rail height
   */
  public boolean update(VecF3D cameraPos, boolean useRail, boolean applyZ,
                        boolean interpolateZ, boolean applyZoom) {
    float z0 = cameraPos.z;
    interpolateZ = applyConstraint(cameraPos, useRail, applyZ, interpolateZ, applyZoom);
    // A second pass is needed because the x range depends on z, and the first pass may have
    // changed both z and interpolateZ.
    if (cameraPos.z != z0) {
      // run again when z was changed by the first pass
      return applyConstraint(cameraPos, useRail, applyZ, interpolateZ, applyZoom);
    }
    else
      return interpolateZ;
  }
}
