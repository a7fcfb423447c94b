package game.launcher;

import app.effects.ActorBase;
import app.effects.Camera;
import app.element.PerspectiveCamera;
import app.element.RenderContext;
import app.element.SceneRenderNode;
import app.geom3d.Rect2D;
import app.layout.Graphics;
import app.math.MathUtil;
import app.scene5.SceneNode;

/**
 * Renders a world through the world's own camera, the one its Shot moves, and picks through it
 * too: each draw takes the drawn world's camera as the current target and sets its frustum from
 * this node's bounds and the world's camera layout.
 */
public class CameraFollower extends SceneRenderNode {

    public CameraFollower(RenderContext owner) {
        super(owner);
    }

    /**
     * The layout's angle spans the width of the view; the frustum takes the matching angle over
     * the height, the width over the height as its ratio, and planes a tenth of the layout's
     * farthest camera distance in front and ten times it behind.
     */
    @Override
    public void draw(Graphics g, SceneNode parent, int state, int drawOrder) {
        PerspectiveCamera camera = ((ActorBase) parent).getSceneCamera();
        // A world gets its camera when its body is built; until then target 0 stays in use.
        if (camera != null) {
            Camera layout = ((ActorBase) parent).getPhysicsShape();
            Rect2D bounds = getBounds();
            float aspect = (float) bounds.width / bounds.height;
            float distance = layout.getFocalHeight();
            // applyViewport takes the ratio before the angle; setFrustum gets the angle first.
            applyViewport(camera, aspect, MathUtil.tanHalfDivided(layout.getFovAngle(), aspect),
                    distance / 10, distance * 10);
            setCurrentTarget(camera);
        }
        super.draw(g, parent, state, drawOrder);
    }
}
