package game.launcher;

import com.nornetor.jmes.math.vec.VecF3D;

/**
 * A front-slot unit that can claim a pointer event; GameSprite asks every one, and any accept
 * claims the event. The point may be null for events without a position.
 */
public interface PointPredicate {
    boolean accepts(VecF3D point);
}
