/*
 * A square point marker that wraps one rectangle child coloured through channel 0. It accepts
 * every filter check, and updateBounds sets its size. It is created as object 118 by
 * PolylineNode.addPoint.
 */
package app.ui;

import ads.loader.Filterable;
import app.geom3d.BoundingBox;
import app.layout.ChannelNode;
import app.layout.SceneRenderer;
import app.scene5.SceneNode;
import app.scene5.WrapperNode;

public class BoxNode extends WrapperNode implements Filterable {

    public BoxNode(BoxNode source) { super(source); }
    
    public BoxNode(SceneRenderer sim, int nodeIndex, int level) {
        super(sim, nodeIndex, level);
                
        int flags = 65536;
        set(flags);

        setAt(2, 640);
        initCapacity(1, false);
        app.gesture.SceneNode g = ensureGroupFor(2);
        g.setDefaultFlags(944);
        ChannelNode rect = sim.getRect();
        // opaque blue
        rect.setChannel(0, 0xff0000ff);
        setFirstChild(rect);
    }

    @Override
    public boolean acceptsAll(int reason) { return true; }

    @Override
    public int acceptsAny(SceneNode group, int reason) {
        return 1;
    }

    /**
     * Builds a square centred on the origin with side equal to height, so a height of 10 gives the
     * box (-5,-5)..(5,5). The pooled box is taken before setBoundsNode and handed back to the pool
     * right after.
     */
    public void updateBounds(float height) {
        SceneNode rect = getRootNode();        
        BoundingBox bounds = BoundingBox.obtainPooled();        
        float w = height / 2;
        bounds.setFromRect2D(-w, -w, w, w);
        rect.setBoundsNode(bounds);
        BoundingBox.recyclePool();
    }

    /**
     * Creates a copy of this node.
     *
     * @return the copy
     */
    @Override
    public Object copy() { return new BoxNode(this); }
}
