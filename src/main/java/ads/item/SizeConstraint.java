package ads.item;

import app.geom3d.BoundingBox;
import app.scene5.SceneNode;

/**
 * The smallest size a node may be laid out in, per axis. Each minimum is given as a fraction of
 * the node's size at the time it is set, so a label measured on one line keeps room for that share
 * of it once it wraps.
 */
public class SizeConstraint
{
    private final SceneNode node;

    /**
     * Minimum extents on axes 0 to 2; 0 sets no minimum.
     */
    private final float[] minimum = new float[3];

    public SizeConstraint(SceneNode node)
    {
        this.node = node;
    }

    /**
     * Copies the minimums of other for the given node.
     */
    public SizeConstraint(SizeConstraint other, SceneNode node)
    {
        this.node = node;
        System.arraycopy(other.minimum, 0, minimum, 0, minimum.length);
    }

    /**
     * Sets the minimum on the axis to the fraction of the node's current size there. A node with
     * no bounds yet gets no minimum. Example: a fraction of 0.05 on a label 200 wide gives 10.
     */
    public void setMinimum(int axis, float fraction)
    {
        BoundingBox bounds = node.getBoundsNode();
        minimum[axis] = bounds == null ? 0 : fraction * bounds.getExtent(axis);
    }

    /**
     * Copies box into out and widens every axis narrower than its minimum, keeping the min edge.
     * An axis of no extent sets no limit and is left so.
     */
    public BoundingBox apply(BoundingBox box, BoundingBox out)
    {
        out.copyFrom(box);
        for (int axis = 0; axis < minimum.length; axis++)
        {
            float extent = out.getExtent(axis);
            if (extent > 0 && extent < minimum[axis])
            {
                out.setMax(axis, out.getMin(axis) + minimum[axis]);
            }
        }
        return out;
    }
}
