/*
 * Viewport that adds nothing, passing every constructor argument to its parent.
 */
package game.launcher;

import app.effects.ItemSet;
import app.effects.Viewport;
import app.transform.Transform;

public class OffsetLayer extends Viewport {

	public OffsetLayer(Transform t, float zCenter0, float zRange0, ItemSet itemsX0, ItemSet itemsY0) {
		super(t, zCenter0, zRange0, itemsX0, itemsY0);
	}


}
