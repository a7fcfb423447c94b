/*
 * Declares objects that report an active state and expose their root scene node.
 */
package app.layout;

import app.scene5.SceneNode;

public interface Drawable2 {

	boolean isActive3();
	
	SceneNode getRootNode();
}
