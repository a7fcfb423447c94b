/*
 * Abstract wrapper node whose onCollide hook does nothing by default, so subclasses override it
 * only when they react to a pointer hit.
 */
package ads.loader;

import app.geom3d.BoundingBox;
import app.input.Pointer;
import app.scene5.SceneLayerBase;
import app.scene5.WrapperNode;

public abstract class TimedNode extends WrapperNode
{
    public TimedNode(SceneLayerBase picture, int x, int y)
    {
        super(picture, x, y);
    }
    
    // helper methods

    public void onCollide(Pointer p, long when, BoundingBox totalBounds)
    {
    }
}
