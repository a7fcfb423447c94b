/*
 * An interpolated track that carries a scene node, which ValueNode copies into its child slot.
 */
package app.anim;

import app.scene5.SceneNode;

public class TargetedTrack extends InterpolatedTrack {
    private SceneNode target;

    public SceneNode getTarget() {
        return this.target;
    }
}
