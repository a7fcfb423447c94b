/*
 * A container scene whose constructor adjusts flags, opener type, target ids and alpha.
 * onBeforeOpen only defers to the base class.
 */
package app.scene;

import ads.loader.ItemRef;

public class ConfigScene extends ContainerScene {
	public ConfigScene(MenuScreen parent, int id, int idx, ItemRef parms) {
		super(parent, id, idx, parms);
		clearAt(3, 0x1c00a);
		clearAt(2, 0x100);
		resetOpenerType();
		setTargetIds(0x203, 0, true);
		setAlpha(0x88);
	}

	@Override
	protected void onBeforeOpen() {
		super.onBeforeOpen();
	}
}
