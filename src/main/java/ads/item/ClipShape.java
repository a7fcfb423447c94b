/*
 * Builds a clip box from the widget's rectangle: when flag 32 is present, createPaint fills the
 * single reused clipBounds from the left/top corner plus width/height and returns it, otherwise it
 * returns null. Every call hands out the same BoundingBox instance.
 */
package ads.item;

import app.geom3d.BoundingBox;
import app.geom3d.Rect2D;
import app.geom3d.Shape3D;
import app.layout.AbstractWidget;
import app.layout.Graphics;
import app.layout.RenderHost;
import app.scene5.SceneNode;

/**
 * Widget that supplies its bounds as a clip box while flag 32 is set.
 */
public class ClipShape extends AbstractWidget {
  private BoundingBox clipBounds = new BoundingBox();
  protected ClipShape(RenderHost r) {
    super(r);
    set(96);
  }

  @Override
  protected Shape3D createPaint(Graphics t2d, SceneNode parent, int nChildIndex) {
    BoundingBox cl = null;
    Rect2D rc= this.getBounds();
    if (this.containsAny(32)) {
      cl = clipBounds;
      int minx,maxx, miny,maxy;
        minx = rc.left;
        miny = rc.top;
        // The max corner is origin plus size, e.g. left 10 and width 30 give maxx 40.
        maxx = minx + rc.width;
        maxy = miny + rc.height;
      clipBounds.setFromRect2D(minx, miny, maxx, maxy);
    }
    return cl;
  }
}
