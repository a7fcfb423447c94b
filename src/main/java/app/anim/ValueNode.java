/*
 * A sized node with one child slot that takes its child from a TargetedTrack and evaluates it at a
 * velocity. fill stores arg 11's first value as the velocity when the superclass does not handle
 * it. evaluate runs child 0 at that velocity and records the behavior limit in minZ.
 */
package app.anim;

import app.layout.RenderHost;
import app.scene5.SceneNode;

public class ValueNode extends SizedNode {
    private float velocity;

    public ValueNode(RenderHost host, int width,int height) {
        super(host, width,height,0);
        setAt(2, 128);
        initCapacity(1, false);
    }

    @Override
    public boolean fill(int arg, float[] values) {
        boolean filled = super.fill(arg, values);
        if (!filled && arg == 11) {
            velocity = values[0];
            filled = true;
        }
        return filled;
    }

    @Override
    public int evaluate(int time) {
        int limit = getBehaviorLimit(time);
        // The float is truncated, so 2.7 gives 2.
        childAt(0).evaluate((int) velocity);
        this.minZ = limit;
        return limit;
    }

    @Override
    public void applyKeyframeAt(KeyframeTrack track, int i) {
        // The child is set from copy() of the track's target, and a null track clears the slot.
        SceneNode target = track != null ? (SceneNode) ((TargetedTrack) track).getTarget().copy() : null;
        setChildAt(0, target);
        super.applyKeyframeAt(track, i);
    }

}
