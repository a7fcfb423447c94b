/*
 * Abstract list-row painter. paint stores the row's GameLevel2 from the item data before bindEntry
 * runs, and createItemRow draws a row of star cells from that model's grade.
 */
package app.scene;

import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.item.TrackGroup;
import ads.loader.ItemData;
import ads.loader.Painter;
import ads.loader.UiScene;
import ads.request.GameLevel2;
import ads.sort.ValueHolder;
import ads.util.ObjectBlockList;
import app.scene5.SceneNode;

public abstract class BaseListScene extends SceneNode implements Painter {
	private GameLevel2 model;

	public BaseListScene(MenuScreen parent, int id, int idx) {
		super(parent, id, idx);
	}

	/**
	 * Because paint is final, getModel always returns the current row's model inside bindEntry.
	 */
	@Override
	public final void paint(TrackGroup slot, ValueHolder value) {
		ItemData data = (ItemData) value;
		model = (GameLevel2) data.value;
		bindEntry(slot, data);
	}

	protected abstract void bindEntry(TrackGroup slot, ItemData data);

	public abstract void handleEvent(ObjectBlockList e);

	/**
	 * A grade of -1 fills no stars, and any other grade g fills g+1. Each cell is spaced 0.9 of a
	 * scaled cell width apart, measured from the integer half of starCount. For example, 3 stars
	 * of width 20 at scale 1 sit at -18, 0 and 18.
	 */
	protected SceneNode createItemRow(RasterImage texture, ImageFragment tex,
			float scale, int starCount) {
		UiScene uiScene = (UiScene) getOwner();
		int result = getModel().getGrade();
		if (result == -1) {
			result = 0;
		} else {
			++result;
		}
		int count = tex.getCount();
		SceneNode node = uiScene.createSprite(starCount * 2);
		node.setAt(2, 128);
		for (int i = 0; i < starCount; ++i) {
			float width_2 = tex.getWidth() * scale * 0.9f;
			float xPos = (i - starCount / 2) * width_2;

			SceneNode cell;
			if (i < result) {
				// A two-frame texture uses frame 0 for every filled star, while other textures use
				// frame i. Empty stars always use the last frame.
				if (count == 2) {
					cell = uiScene
							.newBufferWith(texture, tex, 0, 1, scale);
				} else {
					cell = uiScene.newBufferWith(texture, tex, i, 1, scale);
				}
			} else {
				cell = uiScene
						.newBufferWith(texture, tex, count - 1, 1, scale);
			}
			cell.getTransformSynced().setTranslation(xPos, 0f, 0f);
			node.addChild2(cell);
		}
		return node;
	}

	protected final GameLevel2 getModel() {
		return model;
	}
}
