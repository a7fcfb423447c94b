/*
 * A wrapper whose single child comes from createShape. Colour channels are forwarded to that
 * child, or to its children. An optional path limit box is passed to the resize group, and bounds
 * are flattened to a 2D rectangle.
 */
package app.ui;

import ads.loader.Filterable;
import app.gesture.ResizeNode;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.layout.ChannelAccess;
import app.layout.ChannelNode;
import app.layout.ColorUtil;
import app.layout.SceneRenderer;
import app.scene5.SceneNode;
import app.scene5.WrapperNode;

public class ShapeNode extends WrapperNode 
    implements ChannelAccess, Filterable {

    /**
     * Copied by the copy constructor.
     */
    private float thickness = 0;
    /**
     * Null until setPathBounds is called.
     */
    private BoundingBox pathBounds;

    public ShapeNode(ShapeNode source) { 
        super(source);
        pathBounds = BoundingBox.copyOf(source.pathBounds);
        thickness = source.thickness;
    }
    
    public ShapeNode(SceneRenderer sim, int nodeIndex, int level) {
        super(sim, nodeIndex, level);
                
        int flags = 65536;
        set(flags);
        
        setAt(2, 16900);
        initCapacity(1, false);
        setFirstChild(createShape());
    }

    @Override
    public boolean acceptsAll(int reason) { return true; }

    @Override
    public int acceptsAny(SceneNode group, int reason) {
        return 1;
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox trans,
                                        BoundingBox copy) {
        // Copies only trans's x and y extents into copy, leaving z to setFromRect2D, and returns
        // copy instead of a new box.
        copy.setFromRect2D(trans.minX, trans.minY, trans.maxX, trans.maxY);
        return copy;
    }

    @Override
    public app.gesture.SceneNode createGroup() {
        ResizeNode g = (ResizeNode)ensureGroupFor(3);
        g.setSelectable(true);
        g.setDefaultFlags(944);
                 
        // A limit box applies only once setPathBounds has created pathBounds.
        if (pathBounds != null)
            g.setLimitBox(pathBounds, true);
        return g;
    }
  
    /**
     * The base version throws a NullPointerException, so the constructor only completes in
     * subclasses that override it.
     */
    protected SceneNode createShape() { throw null; }

    public void setPathBounds(BoundingBox2 limits) {
        // Created once and reused on later calls. createGroup reads it when building the group.
        if (pathBounds == null)
            pathBounds = new BoundingBox();
        pathBounds.setFromRectUnitZ(limits);
    }
    
    @Override
    public final int getChannel(int index) { 
        if (getRootNode() instanceof ChannelNode)
            return ((ChannelNode)getRootNode()).getChannel(index);
        // -1 signals that the root is not a ChannelNode.
        return -1; 
    }

    @Override
    public void setChannel(int index, int rgb) {
        SceneNode a = getRootNode();
        if (a instanceof ChannelNode) {
            ((ChannelNode)a).setChannel(index, rgb);
        }
        else if (a.getChildrenCount() > 0) {
            // When the root is not a ChannelNode, the colour is spread over its children; with no
            // children, nothing changes.
            ColorUtil.setChannelsOn(a.getChildren(), index, rgb);
        }
    }

    /**
     * Creates a copy of this node.
     *
     * @return the copy
     */
    @Override
    public Object copy() { return new ShapeNode(this); }

}
