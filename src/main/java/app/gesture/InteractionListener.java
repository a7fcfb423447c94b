/*
 * Callbacks for press, hover, release and move events on scene nodes; press and release each
 * return a boolean.
 */
package app.gesture;

import app.input.Pointer;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;

public interface InteractionListener {

    boolean onPressed( SceneNode widget, VecF3D point, Pointer pointer );

    void onHovered( SceneNode node, VecF3D direction );

    boolean onReleased( SceneNode widget, VecF3D point, Pointer pointer );

    void onMoved( SceneNode widget, VecF3D delta, VecF3D origin, boolean moved );
}
