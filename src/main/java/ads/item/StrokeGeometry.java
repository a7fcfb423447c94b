/*
 * Holds the outline geometry for one corner of a stroked polyline. setSegment stores the corner,
 * its normal and the unit directions of the incoming and outgoing legs, then calls computeOutline.
 * computeOutline places outer points along the normal and inner points set back along both legs.
 * isReversed, chosen by the turn direction, decides which point pairs the edge accessors return.
 */
package ads.item;

import app.geom3d.Polygon2D;
import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF2Util;

class StrokeGeometry {

  float startX;

  float startY;

  float normalX;

  float normalY;

  float dirX;

  float dirY;

  float nextDirX;

  float nextDirY;

  float endOuterX;

  float endOuterY;
  float startOuterX;

  float startOuterY;

  float innerStartX;

  float innerStartY;

  float innerEndX;

  float innerEndY;

  boolean isReversed;

  boolean isEnabled = true;

  /**
   * fw 0 picks the x coordinate and any other value the y; the X/Y in the name selects the point,
   * here startOuter normally or innerEnd when reversed.
   */
  public final float getEdgeX(int fw) {
    return (fw == 0 ? (isReversed ? this.innerEndX : this.startOuterX) : (isReversed ? this.innerEndY : this.startOuterY));
  }

  public final float getOtherEdgeX(int fw) {
    return(fw == 0 ? (isReversed ? this.innerStartX : this.startOuterX) : (isReversed ? this.innerStartY : this.startOuterY));
  }

  /**
   * Returns innerEnd normally or endOuter when reversed, with the same fw rule.
   */
  public final float getEdgeY(int fw) {
    return  (fw == 0 ? (isReversed ? this.endOuterX : this.innerEndX) : (isReversed ? this.endOuterY : this.innerEndY));
  }

  public final float getOtherEdgeY(int fw) {
    return (fw == 0 ? (isReversed ? this.endOuterX : this.innerStartX) : (isReversed ? this.endOuterY : this.innerStartY));
  }

  /**
   * Sets the corner point p2 with its neighbours p1 and p3 and recomputes the outline.
   * @param p1x
   * @param p1y
   * @param p2x
   * @param p2y
   * @param p3x
   * @param p3y
   * @param nx
   * @param ny
   * @param d1x
   * @param d1y
   * @param miter
   * @param thickness
   */
  public void setSegment(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float nx, float ny, float d1x, float d1y, float miter, float thickness) {
    startX = p2x;
    startY = p2y;
    normalX = nx;
    normalY = ny;
    // A zero-length leg divides by zero below, leaving NaN or infinite direction components.
    float leg1x = p2x - p1x;
    float leg1y = p2y - p1y;
    float leg2x = p3x - p2x;
    float leg2y = p3y - p2y;
    float leg1l = VecF2Util.length(leg1x, leg1y);
    float l2 = VecF2Util.length(leg2x, leg2y);
    dirX = leg1x / leg1l;
    dirY = leg1y / leg1l;
    nextDirX = leg2x / l2;
    nextDirY = leg2y / l2;
    this.computeOutline(miter, thickness);
  }

  public void computeOutline(float miter, float thickness) {
    float scale = StrokeBuilder.miterScale(dirX, dirY, normalX, normalY);
    // With thickness 4 and miter 1, endOuter lies 4*scale and startOuter 3*scale along the normal
    // from the corner.
    float distanceToSweep = thickness - miter;
    float ptx,pty;
    ptx = startX;
    pty = startY;
    endOuterX = ptx + normalX * scale * thickness;
    endOuterY = pty + normalY * scale * thickness;
    startOuterX = ptx + normalX * scale * distanceToSweep;
    startOuterY = pty + normalY * scale * distanceToSweep;
    float dp = dirX * normalX  + dirY * normalY ;
    float setBack;
    float baseX, baseY;
    boolean convex = Polygon2D.isConvexTurn(dirX, dirY, nextDirX, nextDirY);
    // A convex turn sets the point from which the inner points are measured, which is also what
    // the edge accessors use to choose their points.
    isReversed = convex;
    if (convex) {
      // The angle comes from the negated dot product of direction and normal, and the set-back
      // divides by its tangent.
      float startAngle = (float) MathUtil.asin(-dirX * normalX - dirY * normalY);
      setBack = scale * miter / (float) Math.tan(startAngle);
      baseX = this.startOuterX;
      baseY = this.startOuterY;
    } else {
      // For a non-convex turn the set-back scales linearly with the dot product, measured from
      // endOuter.
      setBack = scale * miter * dp;
      baseX = endOuterX;
      baseY = endOuterY;
    }
    // Both inner points start from the same base: the start moves back along the incoming leg and
    // the end forward along the outgoing leg.
    innerStartX = baseX - dirX * setBack;
    innerStartY = baseY - dirY * setBack;

    innerEndX = baseX + nextDirX * setBack;
    innerEndY = baseY + nextDirY * setBack;
  }

}
