/*
 * A behavior that moves its parent node along a spline taken from a polyline found by name in the
 * scene. On the first step it places the node at the start offset along the path. On each step
 * after that, it works out a target point from the elapsed time and speed. It then hands the body
 * a vector that points from the node toward that point, with length equal to the scaled speed. The
 * path id, loop flag, speed and start offset are saved and restored through writeState and
 * readState.
 */
package app.effects;

import app.geom3d.Spline;
import app.property.PropertyReader;
import app.property.PropertyUtil;
import app.property.PropertyWriter;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import app.ui.PolylineNode;
import com.nornetor.jmes.math.physics.PhysicsBody;
import com.nornetor.jmes.math.vec.VecF2Util;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Maintains the object's position to follow a specific path.
 */
public class PathFollowBehavior extends SaveableObject {

    /**
     * When true, a movement vector is produced only if both the x and y differences to the target
     * are non-zero; otherwise one non-zero difference is enough.
     */
    private static boolean strictAxis;
    /**
     * Scratch buffers shared by every instance, so steps of different instances must not run
     * concurrently.
     */
    private static final float[] point = new float[3];
    private static final VecF3D velocity = new VecF3D();
    /**
     * Filled lazily by getPath; the copy constructor leaves it null, so a copy resolves the path
     * again.
     */
    private Spline path;
    private boolean started;
    private String pathId;
    private float speed;
    private float startOffset;
    private boolean looping2;

    public PathFollowBehavior() {
        super("PATH_FOLLOW");
        setSpeed(1);
    }

    /**
     * path and started keep their defaults, so the copy looks up its own path and moves to the
     * start offset on its first step.
     */
    public PathFollowBehavior(final PathFollowBehavior a_) {
        super(a_);
        pathId = a_.pathId;
        speed = a_.speed;
        startOffset = a_.startOffset;
        looping2 = a_.looping2;
    }

    @Override
    protected void onStep(final int a_) {
        super.onStep(a_);
        // Initialisation runs before the first movement, so motion starts from the start point
        // rather than from wherever the node was.
        if (!started) {
            initPath();
        }
        applyMovement();
    }

    @Override
    public void appendName(final String a_suffix) {
        super.appendName(a_suffix);
        // The suffix is carried over to the path id, so "rail" with suffix "_2" looks for a
        // polyline named "rail_2".
        if (pathId != null) {
            pathId = pathId + a_suffix;
        }
    }

    @Override
    public void writeState(final PropertyWriter b_) {
        super.writeState(b_);
        final String id_ = pathId;
        if (id_ != null) {
            PropertyUtil.setString(b_, "pathID", id_);
        }
        if (looping2) {
            PropertyUtil.setString(b_, "loop", "TRUE");
        }
        // Speed and start offset are always written, while "loop" is written only when it is true.
        PropertyUtil.setString(b_, "speed", Float.toString(speed));
        PropertyUtil.setString(b_, "startOffset",
                Float.toString(startOffset));
    }

    @Override
    public void readState(final PropertyReader a_) {
        super.readState(a_);
        // The path id is replaced even when the key is absent, in which case it becomes null. The
        // loop flag is only ever set here, and speed and start offset keep their old values when
        // their keys are missing.
        pathId = PropertyUtil.getString(a_, "pathID");
        if (PropertyUtil.getString(a_, "loop") != null) {
            looping2 = true;
        }
        final String speed_ = PropertyUtil.getString(a_, "speed");
        if (speed_ != null) {
            speed = Float.parseFloat(speed_);
        }
        final String startOffset_ = PropertyUtil.getString(a_,
                "startOffset");
        if (startOffset_ != null) {
            startOffset = Float.parseFloat(startOffset_);
        }
    }

    /**
     * Looks up the scene node named by {@link #pathId}.
     *
     * @return A polyline, or <code>null</code>.
     */
    protected PolylineNode resolvePath() {
        // The cast requires the node with that name to be a PolylineNode.
        return pathId == null
                ? null
                : (PolylineNode) SceneNodes
                .findFirstByName(getParent().getRootScene(), pathId);
    }

    /**
     * @return true if the item starts over from the beginning when it reaches
     * the end of the path.
     */
    public final boolean isLooping() {
        return looping2;
    }

    public Spline getPath() {
        // A successful lookup is cached; when no polyline is found, the lookup is tried again on
        // each call.
        if (path == null) {
            PolylineNode path_ = resolvePath();
            if (path_ != null) {
                Transform t_ = path_.getLocalTransform();
                setPath(path_.getPositions(2));
                path.transform(t_);
            }
        }
        return path;
    }

    /**
     * @return an ID for retrieving the path from the scene graph.
     */
    public final String getPathId() {
        return pathId;
    }

    /**
     * @return the speed of motion along the path.
     */
    public final float getSpeed() {
        return speed;
    }

    public final float getStartOffset() {
        return startOffset;
    }

    public void setLooping(final boolean a_) {
        looping2 = a_;
    }

    public void setPath(final Spline a_) {
        path = a_;
    }

    public void setPathId(final String a_) {
        pathId = a_;
    }

    public void setSpeed(final float a_) {
        speed = a_;
    }

    public void setStartOffset(final float a_) {
        startOffset = a_;
    }

    /**
     * Steers the body toward the current point on the path.
     */
    protected void applyMovement() {
        SceneNode sn_ = getParent();
        ActorBase stage_ = (ActorBase) sn_.getRootScene();
        PhysicsBody body_ = sn_.getBody();

        Spline path_ = getPath();
        if (body_ != null && body_.getWorld() != null && path_ != null) {
            float length_ = path_.getLength();
            // With length 100, start offset 0.25, 3000 ms elapsed and a scaled speed of 10, the
            // offset is 25 + 30 = 55.
            float speed_ = speed * stage_.getUnitSize();
            // offset along the path
            float offset_ = startOffset * length_
                    + sn_.getElapsed() / 1000f * speed_;

            boolean finished_;
            if (length_ == 0) {
                offset_ = 0;
                finished_ = false;
            } else if (offset_ <= length_) {
                finished_ = false;
            } else if (!looping2) {
                offset_ = 0;
                finished_ = true;
            } else {
                // With length 100 and offset 250, there are 2 full passes and the offset is 50.
                // With offset 150 on an open path, one pass is odd, so the offset becomes 100 - 50
                // = 50 on the way back. Closed paths simply wrap around.
                int segments_ = (int) (offset_ / length_);
                offset_ = offset_ % length_;
                if (!path_.isClosed()) {
                    if ((segments_ & 1) == 1) {
                        // flip-flapping between ends
                        offset_ = length_ - offset_;
                    }
                }
                finished_ = false;
            }

            VecF3D direction_;
            // sprite node stops at end
            if (finished_) {
                direction_ = VecF3D.ZERO;
            } else {
                // determine the target position
                path_.evaluate(offset_, point, null);
                float x_ = point[0];
                float y_ = point[1];
                // The target coordinates are copied out first, because point is reused here to
                // receive the node's own translation.
                sn_.getTransformSynced().getTranslationArray(point);
                x_ -= point[0];
                y_ -= point[1];
                // in strict mode both components must be non-zero
                if ((!strictAxis && (x_ != 0 || y_ != 0))
                        || (strictAxis && x_ != 0 && y_ != 0)) {
                    // The difference is normalised, then scaled: a difference of (3, 4) at speed
                    // 10 gives (6, 8).
                    float l_ = VecF2Util.length(x_, y_);

                    velocity.x = x_ / l_ * speed_;
                    velocity.y = y_ / l_ * speed_;
                } else {
                    velocity.x = 0;
                    velocity.y = 0;
                }
                direction_ = velocity;
            }
            body_.setPosition(direction_);
        }
    }

    /**
     * Moves the node to the start offset on the path.
     */
    public void initPath() {
        if (getPath() != null) {
            float[] point_ = point;
            float offset_ = startOffset * path.getLength();

            path.evaluate(offset_, point_, null);
            getParent()
                    .getTransformSynced()
                    .setTranslationArray(point_);
        }
        // Set even when no path was found, so the node is never moved to the start after its first
        // step.
        started = true;
    }

    @Override
    public Object copy() {
        return new PathFollowBehavior(this);
    }
}
