/*
 * An abstract SceneNode that also implements Painter and passes owner, id and priority through.
 */
package app.scene;

import ads.loader.Painter;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;

public abstract class BaseScene extends SceneNode implements Painter {
	public BaseScene(SceneLayerBase owner, int id, int priority) {
		super(owner, id, priority);
	}
}
