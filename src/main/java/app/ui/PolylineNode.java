/*
 * An editable polyline. Each point is a BoxNode under child 1, and its position is that child's
 * local translation. Child 0 holds one line shape per segment. syncSegments matches the line count
 * to the point count, and updateSegment stretches each line between its two points. Points and the
 * closed flag are written to and read from the "positions2D" and "closed" properties. While the
 * node is selected, key event 65 adds a point at the last pointer position in local space, and key
 * event 76 toggles closing.
 */
package app.ui;

import ads.item.RectShape;
import ads.loader.Filterable;
import app.geom3d.BoundingBox;
import app.geom3d.Spline;
import app.gesture.NodeUtils;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.layout.SceneRenderer;
import app.pixel.ArrayTypes;
import app.pool.PooledItem;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.SceneNode;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import timing.TimedTask;

public class PolylineNode extends SceneNode implements Filterable {

    /**
     * A single vector shared by every instance, used only within one call.
     */
    private static final VecF3D tmpVector = new VecF3D();
    /**
     * pivotX/pivotY hold the last pointer position from onEvent. scale sets the marker size given
     * to new points.
     */
    private float pivotX, pivotY, scale = 1;
    private boolean closed;

    public PolylineNode(PolylineNode source) { 
        super(source); 
        scale = source.scale;
        pivotX = source.pivotX;
        pivotY = source.pivotY;
        closed = source.closed;
    }

    public PolylineNode(SceneRenderer layer, int controlAlias, int duration) {
        super(layer, controlAlias, duration);
        
        int flags = 65536;
        set(flags);
        setAt(2, 128);

        initCapacity(2, false);
        
        SceneNode a = layer.createSpriteAtPosition(0, 7, true);
        a.set(16);
        a.setAt(2, 128);
        setChildAt(0, a);

        a = layer.createSpriteAtPosition(0, 8, true);
        a.set(16);
        a.setAt(2, 128);
        setChildAt(1, a);
    }

    // Child 0 holds the line segments, child 1 the points.
    private void updateSegment(int index) {
        SceneNode t = childAt(1);
        final int count = Spline.adjustedCount(getSegmentCount(), closed);
        
        int next = (closed && index == count - 1) ? 0 : index + 1;
        Transform ta = t.childAt(index).getLocalTransform();
        
        Transform tb = t.childAt(next).getLocalTransform();
        RectShape r = (RectShape)childAt(0).childAt(index);
        r.setRect(ta.getAxis(0),
                  ta.getAxis(1),
                  tb.getAxis(0),
                  tb.getAxis(1));
    }

    private void syncSegments() {
        SceneRenderer optionsRenderer = (SceneRenderer)getGameContext();
        SceneNode lines = childAt(0);        
        final int next = getSegmentCount();
        int current = lines.getChildrenCount();
        final int count = Spline.adjustedCount(next, closed);

        // New lines are positioned at once. Lines that already existed are repositioned by
        // onBoundsChanged, not here.
        for (int i = current; i < count; i++) {
            SceneNode line = optionsRenderer.getLine(576);
            line.ensureGroupFor(6);
            lines.addChild2(line);
            updateSegment(i);
        }
        // Removes surplus lines from the end backwards, so that lower indices stay valid.
        for (int i = current - 1; i >= count; i--) {
            lines.removeChildAt(i);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // Guarantees at least one point, at the origin.
        if (getSegmentCount() == 0)
            addPoint(0, 0, 0);
    }

    @Override
    public boolean acceptsAll(int reason) { return true; }

    @Override
    public int acceptsAny(SceneNode group, int reason) {
        // Reason 1 marks every point child as moving and reason 2 clears it. Any reason returns 1.
        switch (reason) {
            case 1:
                NodeUtils.propagateMoving(
                    childAt(1).getChildren(), true);
                break;                    
                
            case 2:
                NodeUtils.propagateMoving(
                    childAt(1).getChildren(), false);
                break;
        }
        return 1;
    }
    
    @Override
    public void onPreRender(PropertyWriter node) {
        super.onPreRender(node);
        Spline positions = getPositions(2);
        if (positions != null) {
            final int count = positions.getPointCount();
            // Writes count * 2 floats, the x,y pairs, joined by commas. "closed" is written only
            // when the line is closed.
            PropertyUtil.setString(node, "positions2D",
                ArrayTypes.joinFloats(positions.getPoints(), 0, count * 2, ',')
                                  );
            if (closed)
                PropertyUtil.setString(node, "closed", "TRUE");
        }
    }
    
    @Override
    public void onInput(PropertyReader node) {
        super.onInput(node);
        String positions = PropertyUtil.getString(node, "positions2D");
        if (positions != null) {
            float[] positionArray = ArrayTypes.parseFloats(positions, 0, ',');
            // Points from the text replace the existing ones. A missing "closed" key leaves the
            // flag as it was.
            clearSegments();
            setPoints(positionArray, positionArray.length / 2, 2);
        }
        if (PropertyUtil.getString(node, "closed") != null)
            setClosed(true);
    }

    public void addPoint(float x, float y, float z) {        
        BoxNode b = (BoxNode)((SceneRenderer)getGameContext()).
                       newObject(118);
        
        app.gesture.SceneNode g = getGroup();
        if (g != null)
            g.deactivate();
        // The new marker is uncull'd when this polyline has no group or its group is not selected.
        if (g == null || !g.isSelected())
            b.getGroup().setCulled(false);
        b.updateBounds(scale);

        Transform t = b.getTransformSynced();
        t.setTranslation(x, y, z);
        childAt(1).addChild2(b);
        // Resyncs after every point, so setPoints grows the lines one point at a time.
        syncSegments();
    }
    
    @Override
    public app.gesture.SceneNode createGroup() {
        app.gesture.SceneNode g = ensureGroupFor(2);
        g.ensureChildren();
        g.setState(2);
        g.setDefaultFlags(7167);
        g.setMode3(0x80000002);
        return g;
    }
    
    public void setPoints(float[] positions, int pointCount, int dim) {
        int index = 0;
        VecF3D temp = new VecF3D();
        for (int i = 0; i < pointCount; i++) {
            // The stride is 3 when dim is 3; otherwise it is 2.
            float x = temp.x = positions[index++], 
                  y = temp.y = positions[index++];
            if (dim == 3)
                temp.z = positions[index++];
            addPoint(x, y, temp.z);
        }
    }


    /**
     * Returns null when there are no points. Otherwise it builds an array of dim floats per point,
     * in child order, carrying the closed flag.
     */
    public Spline getPositions(int dim) {        
        SceneNode t = childAt(1);
        int groupCount = t.getChildrenCount();
        Spline positions;
        
        if (groupCount > 0) {
            float[] array = new float[groupCount * dim];
            int index = 0;
            VecF3D temp = new VecF3D();
            for (int i = 0; i < groupCount; i++) {
                t.childAt(i).getLocalTransform().getTranslation(temp);
                array[index++] = temp.x;
                array[index++] = temp.y;
                if (dim == 3)
                    array[index++] = temp.z;
            }
            positions = new Spline(array, dim);
            positions.setClosed(closed);
        }
        else
            positions = null;
        return positions;
    }

    public final int getSegmentCount() {
        return childAt(1).getChildrenCount();
    }

    public void clearSegments() {
        // Removes only the points. Lines are reconciled by the next syncSegments.
        childAt(1).removeAllChildren();
    }
    
    public void setClosed(boolean closed) {
        this.closed = closed;
        markNeedsUpdate();
    }

    @Override
    public void onEvent(PooledItem event) {
        super.onEvent(event);
        final int ty = event.index;

        // For pointer event kinds in this mask, records the pointer's transformed position as the
        // pivot for adding points.
        if ((ty & 0x1bf0) != 0) {
            Pointer p = ((QueuedEvent)event).getPointer();
            VecF3D v = tmpVector;
            p.applyTransform(v);
            pivotX = v.x;
            pivotY = v.y;
        }

        if (!event.free && getGroup().isSelected())            
            switch (ty) {
                case 1:
                    switch (((TimedTask)event).depth) {
                        case 65:
                            // Inverts a scratch copy of the world transform to bring the
                            // world-space pivot into local space. Scratch slot 1 is released after
                            // use.
                            Transform t = getWorldTransform();
                            Transform tp = t.obtainScratch(1);
                            tp.applyTransform(t);
                            tp.invertInPlace();
                            VecF3D v = tmpVector;
                            v.x = pivotX;
                            v.y = pivotY;
                            v.z = 0;
                            tp.transformVector(v, 1);
                            addPoint(v.x, v.y, 0);
                            t.releaseScratch(1);
                            break;
                            
                        case 76:
                            setClosed(!closed);
                            syncSegments();
                            break;

                        default:
                            // Other key events leave the event without this node as payload.
                            return;
                    }
                    event.setPayload(this);
                    break;
            }
    }

    // Rebuilds the line segments between the points.
    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        syncSegments();
        // Every line is repositioned, because points may have moved without the count changing.
        final int count = childAt(0).getChildrenCount();
        for (int i = 0; i < count; i++)
            updateSegment(i);
    }
 
    /**
     * Creates a copy of this node.
     *
     * @return the copy
     */
    @Override
    public Object copy() { return new PolylineNode(this); }
}
