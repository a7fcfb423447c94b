package app.scene3;

import ads.auction.ItemListPanel;
import ads.loader.ItemRef;
import app.scene5.SceneNode;

// ItemListPanel override: can insert an extra page before the real items.
// Constructor sets the filter (0, Hittable.ALL), the large overlay bbox and enables highlighting.
public class HighlightScene extends ItemListPanel {

	private boolean highlighted;

	public HighlightScene(LevelScene host, int kind, int mode, ItemRef ref) {
		super(host, kind, mode, ref);
		setSlotBuffer(0, Hittable.ALL);
		applyOverlayBBox("sceneOverlayBBoxLarge");
		// Highlighting is on from construction. Changing it later alters both the page count and
		// the page-to-item mapping.
		setHighlighted(true);
	}

	@Override
	protected SceneNode createPage(int pageIndex) {
		// Pages not mapped to real items (pageIndex 0 when highlighted in mode 1) → blank panel.
		if (toItemIndex(pageIndex) != -1) {
			return super.createPage(pageIndex);
		}
		SceneNode panel = (SceneNode) getSceneContext().newObject(613);
		panel.containsAnyAt(2, 16);
		return panel;
	}

	// When highlighted and mode is 1: adds one extra page at the front.
	@Override
	protected int getPageCount() {
		int count = super.getPageCount();
		// This must stay in step with toItemIndex. Example: 3 items in mode 1 give 4 pages, where
		// page 0 maps to -1 and page 3 maps to item 2.
		return (highlighted && getMode() == 1) ? count + 1 : count;
	}

	@Override
	protected int toItemIndex(int pageIndex) {
		// When highlighted and mode is 1: page 0 = highlight panel (-1), items shift by 1.
		if (highlighted && getMode() == 1) {
			return (pageIndex == 0) ? -1 : (pageIndex - 1);
		}
		return super.toItemIndex(pageIndex);
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
