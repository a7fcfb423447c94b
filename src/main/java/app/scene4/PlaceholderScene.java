/*
 * Scene built with no canvas, layout reference or ids.
 */
package app.scene4;

public abstract class PlaceholderScene extends BaseGameScene {

	protected PlaceholderScene() {
		super(null, 0, 0, null);
	}

}
