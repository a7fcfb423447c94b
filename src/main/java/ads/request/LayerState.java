/*
 * Sprite draw properties whose copy returns a new LayerState built from this one through the copy
 * constructor.
 */
package ads.request;

import app.geom3d.Shape;
import app.scene5.SpriteDrawProps;
import app.transform.Transform;

public class LayerState extends SpriteDrawProps
{
  public LayerState(LayerState state)
  {
    super(state);
  }

  public LayerState(Transform place, Shape shape)
  {
    super(place, shape);
  }

  @Override public Object copy()
  {
    return(new LayerState(this));
  }
}
