/*
 * A DualRangeGroup subclass that only forwards its constructor arguments.
 */
package app.scene2;

import app.scene.DualRangeGroup;
import app.scene5.SceneLayerBase;

public class SceneBase extends DualRangeGroup {

	public SceneBase (SceneLayerBase scene, int width, int height) {
		super(scene, width, height);
	}
}
