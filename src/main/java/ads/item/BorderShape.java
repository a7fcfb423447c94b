package ads.item;

import app.geom3d.BoundingBox;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.transform.Transform;

public class BorderShape extends PivotSprite implements PaintCallback {

  private float borderWidth;

  protected BorderShape(ImageLoader owner, int iType, int iAttr, int iFlags) {
    super(owner, iType, iAttr, iFlags);
    setAt(2, 256);
  }

  protected BorderShape(BorderShape ps) {
    super(ps);
    this.borderWidth = ps.borderWidth;
  }

  /**
   * Draws this into a graphics object.
   * @param t2d
   * @param tc
   * @param iAlpha
   */
  @Override
  public void paint(Graphics t2d, Transform tc, int iAlpha) {
    BoundingBox aabbox = this.getBoundsNode();
    // The position is the transform translation plus the box minimum. The size is the box extent.
    float x = tc.getAxis(0) + aabbox.minX;
    float y = tc.getAxis(1) + aabbox.minY;
    float w = (aabbox.maxX - aabbox.minX);
    float h = (aabbox.maxY - aabbox.minY);
    t2d.setColorAlpha(getCombinedColor(), iAlpha);

    // Flag 2 in slot 4 selects an outline one unit smaller in each direction. Otherwise the whole
    // box is passed to fillRectangle.
    if (containsAnyAt(4, 2)) {
      t2d.drawRect(x, y, w - 1, h - 1);
    } else {
      t2d.fillRectangle(x, y, w, h);
    }
  }

  @Override
  public Object copy() {
    return new BorderShape(this);
  }

  public final float getBorderWidth() {
    return borderWidth;
  }

  public void setBorderWidth(float v) {
    this.borderWidth = v;
  }
}
