/*
 * An abstract scene node that is also a Painter, built through SceneNode's constructor unchanged.
 */
package app.scene;

import app.scene5.SceneNode;
import ads.loader.Painter;

public abstract class ContentNode extends SceneNode implements Painter {
	public ContentNode(MenuScreen menuScreen, int id, int pointerId) {
		super(menuScreen, id, pointerId);
	}
}
