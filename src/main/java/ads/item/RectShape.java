/*
 * Node holding a flat array of x,y pairs that paints them as connected segments and derives its
 * bounds from them. A new shape has two points, which setRect fills with the min and max corner.
 * paint offsets every point by the transform's first two axes. combineBounds adds each point, or a
 * square of half-size expansion around it, to the box it is given.
 */
package ads.item;

import ads.util.ArrayOps;
import app.geom3d.BoundingBox;
import app.layout.ChannelNode;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.transform.Transform;

public class RectShape extends ChannelNode implements PaintCallback {
  /**
   * Resets the box first, so its result depends only on points; e.g. point (5,5) with rAdd 2 adds
   * corners (3,3), (7,3), (3,7) and (7,7).
   */
  protected static void fillExpandedQuads(BoundingBox aabbox, float[] points, float rAdd) {
    aabbox.reset();
    if (rAdd == 0) {
      for (int i = 0; i < points.length; i += 2) {
        aabbox.addPoint(points[i + 0], points[i + 1], 0);
      }
    } else {
      for (int i = 0; i < points.length; i += 2) {
        // Add the four corners of the square around the point
        float x = points[i + 0];
        float y = points[i + 1];

        float qx = x - rAdd;
        float qy = y - rAdd;
        float qx2 = x + rAdd;
        float qy2 = y + rAdd;

        aabbox.addPoint(qx, qy, 0);
        aabbox.addPoint(qx2, qy, 0);
        aabbox.addPoint(qx, qy2, 0);
        aabbox.addPoint(qx2, qy2, 0);
      }
    }
  }

  /**
   * Pairs minus one: 4 floats give 1 segment, 2 give 0, and an empty array gives -1, which makes
   * the paint loop skip.
   */
  protected static int getSegmentCount(int points_length) {
    return (points_length / 2) - 1;
  }

  protected float[] points;

  private float expansion;

  protected RectShape(ImageLoader owner, int iType, int iAttr, int iFlags) {
    super(owner, iType, iAttr, iFlags);
    setAt(2, 4);
    // Four floats hold one segment, from the min corner to the max corner.
    this.points = new float[4];
  }

  protected RectShape(RectShape in) {
    super(in);
    this.points = (float[]) ArrayOps.deepCopy(in.points);
    this.expansion = in.expansion;
  }

  public void setRect(float fMinX, float fMinY, float fMaxX, float fMaxY) {
    points[0] = fMinX;
    points[1] = fMinY;
    points[2] = fMaxX;
    points[3] = fMaxY;
    markNeedsUpdate();
  }

  @Override
  protected BoundingBox combineBounds(BoundingBox xform, BoundingBox into2) {
    // into2 is both filled and returned; the xform argument is not read.
    fillExpandedQuads(into2, points, expansion);
    if (!this.containsAnyAt(4, 4))
      into2.negate();
    return into2;
  }

  @Override
  public void paint(Graphics t, Transform tc, int iAlpha) {
    float tx = tc.getAxis(0);
    float ty = tc.getAxis(1);
    t.setColorAlpha(getCombinedColor(), iAlpha);
    int len = points.length;
    int segcount = RectShape.getSegmentCount(len);
    // lj indexes the start pair and l the next pair; with 6 floats the segments run (0,1)-(2,3)
    // and (2,3)-(4,5).
    for (int i = 0, lj = 0, l = 2; i < segcount; lj += 2, l += 2, i++) {
      float plx = points[lj + 0] + tx;
      float ply = points[lj + 1] + ty;
      float plx2 = points[l + 0] + tx;
      float ply2 = points[l + 1] + ty;
      t.drawSegment(plx, ply, plx2, ply2);
    }
  }

  @Override
  public Object copy() {
    return new RectShape(this);
  }

  /**
   * Gets the amount by which each point is expanded when computing the bounds
   * @return
   */
  public final float getExpansion() {
    return this.expansion;
  }

  public void refresh() {
  }

  /**
   * Sets the amount by which each point is expanded when computing the bounds
   * @param width
   */
  public void setExpansion(float width) {
    // Unlike setRect, this does not call markNeedsUpdate; the value is read by combineBounds.
    expansion = width;
  }
}
