/*
 * Widget with a background image in slot 0 and two text labels. Slot 1 holds a formatted string
 * showing the current level set count plus one, and slot 2 holds a plain looked-up string.
 * onBoundsChanged places both labels vertically at labelTop and labelBottom times the background's
 * height.
 */
package app.scene2;

import ads.auction.BaseWidget;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.request.LevelSetManager;
import ads.sort.ValueHolder;
import ads.trajectory.GameState;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.resid.StringTable;
import app.scene5.SceneNode;
import strutil.TextUtils;

public class ResultsHeader extends BaseWidget {
	/**
	 * Both fractions default to 0, so until they are set both labels sit at y = 0.
	 */
	protected static float labelTop;
	protected static float labelBottom;

	public ResultsHeader(final TutorialScene p_scene, final int p_width, final int p_height) {
		super(p_scene, p_width, p_height);
	}

	@Override
	public void paint(final TrackGroup p_trackGroup, final ValueHolder holder) {
		TutorialScene scene = (TutorialScene)getGameContext();
		setChildAt(0, scene.newBuffer(
			p_trackGroup.firstTypedValue(), p_trackGroup.getFirstPart(), scene.getAverageScale()));
		
		StringTable stringTable = scene.getStringTable();
		String format = stringTable.lookupSecond (1818588024, 2);
		// The current page must be a GameState whose current level is a LevelSetManager, or the
		// casts fail.
		LevelSetManager track = (LevelSetManager)((GameState)scene.getContext().getController().getCurrentPage()).getCurrentLevel();
		TextLabel text1 = scene.getText();
		// Shows one more than the count, so 3 level sets give 4 in the formatted text.
		Integer level = new Integer(track.getLevelSetCount() + 1);
		text1.attach(new LiteralPart(TextUtils.format(format, level)), scene.getEntry(4), 36);
		setChildAt(1, text1);

		String text2 = stringTable.lookupSecond (1668248431, 2);
		TextLabel text3 = scene.getText();
		text3.setAt(2, 16);
		text3.attach(new LiteralPart(text2), scene.getEntry(16), 36);
		setChildAt(2, text3);
	}

	@Override
	protected void onBoundsChanged(final BoundingBox bounds) {
		super.onBoundsChanged(bounds);
		float sizeY = childAt(0).getBoundsNode().getSizeY();

		SceneNode text = childAt(1);
		if (text != null)
			text.getTransformSynced ().setTranslation (0, labelTop*sizeY, 0f);
		text = childAt(2);
		if (text != null)
			text.getTransformSynced ().setTranslation (0, labelBottom*sizeY, 0f);
	}
}
