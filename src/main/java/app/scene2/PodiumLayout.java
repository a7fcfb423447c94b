/*
 * Effect widget that shows a line graphic with a column of medalist nodes next to it. handleEvent
 * builds the line buffer in slot 0 and shifts it against the widget's right edge. It then creates
 * one type-601 node per profile in the list and spreads them evenly down the line in slot 6.
 * pickVariant chooses the line variant from the level's cell in a grid.
 */
package app.scene2;

import ads.auction.EffectWidget;
import ads.item.TrackGroup;
import ads.loader.ItemData;
import ads.loader.UiScene;
import ads.request.GameLevel2;
import ads.request.LevelSetManager;
import ads.sort.ValueHolder;
import ads.util.ObjectBlockList;
import app.account.AccountProfile;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene5.SceneNode;
import game.launcher.DimensionedEntity;

public class PodiumLayout extends EffectWidget {
	/**
	 * Variant number for each grid row, for rows 0 to 2. The last column of the grid uses variant
	 * 2 instead.
	 */
	private static final int[] LANE_ORDER = { 1,0, 3 };

	public PodiumLayout(final TutorialScene scene, final int count, final int frame) {
		super(scene, count, frame);
	}

	@Override
	protected void bindEntry(final TrackGroup trackGroup, final ItemData data) {
		buildEffectLayers (data.anchor.valueAt(0),
			trackGroup.firstTypedValue(), trackGroup.getPart(0), trackGroup.getPart(1), trackGroup.getPart(2),trackGroup.getPart(3),trackGroup.getPart(4), -0.1f, 0.28f, 0f);
	}

	@Override
	public void handleEvent(final ObjectBlockList items) {
		UiScene scene = (UiScene)getGameContext();
		SceneNode group = scene.newBufferWith(getPalette(), getOverlay(), pickVariant (getModel()), 1, scene.getAverageScale());
		reset();
		group.reset ();
		
		BoundingBox selfBounds = getBoundsNode();
		BoundingBox lineBounds = group.getBoundsNode();

		// dynamically decompose position of task line by size of the text (top - bottom)
		float x = selfBounds.maxX - lineBounds.minX - .3f*lineBounds.getSizeX();
		// x lines up a point 30% into the line with the widget's right edge. For example, self
		// maxX 100, line minX 0 and line width 50 give x = 100 - 0 - 15 = 85.
		group.getTransformSynced ().setTranslation(x, 0, 0);
		setChildAt (0, group);
		
		// add the medalists
		int size = items.size();
		SceneNode medalists = scene.createGroup (size);
		// One holder is reused for every profile, and only its value changes on each pass.
		ValueHolder dataObj = new ValueHolder();
		medalists.setAt(2, 128);
		
		float startX = 0;
		float startY = 0;
		float endY = 0;
		
		for (int i=0; i<size; ++i) {
			dataObj.value = (AccountProfile)items.get (i);
			SceneNode medalist = (SceneNode)scene.newObjectWith (601, 1, dataObj);
			// The start and end positions come from the first medalist's bounds alone, so later
			// medalists are placed as if they had the same size.
			if (i==0) {
				medalist.reset();
				BoundingBox medalistBounds = medalist.getBoundsNode();
				startX = x + lineBounds.lerpX(1f) - medalistBounds.lerpX(.45f);
				startY = 0 + lineBounds.lerpY(.075f) - medalistBounds.minY;
				endY = 0 + lineBounds.lerpY(.925f) - medalistBounds.maxY;
			}
			
			// Spaces the column evenly: with 3 medalists the fractions are 0, 0.5 and 1. A single
			// medalist is centred at 0.5, which also avoids dividing by size - 1 = 0.
			float y = MathUtil.lerp(startY, endY, (size == 1) ? 0.5f : (i / (float)(size-1)));
			medalist.getTransformSynced ().setTranslation (startX, y, 0);
			
			medalists.addChild2(medalist);
		}
		
		setChildAt (6, medalists);
	}

	@Override
	protected int pickVariant(GameLevel2 level) {
		DimensionedEntity owner = (DimensionedEntity)level.getOwner ();
		int width = owner.getWidth2 ();
		int height = owner.getHeight ();

		// The factory's X for the level id is reduced modulo width * height to find a cell. For
		// example, width 3, height 2 and X 10 give mod 4, modX 1 and modY 1, so the result is
		// LANE_ORDER[1] = 0. A modX of 2, the last column, would return 2.
		int parentWidth = LevelSetManager.getLevelSetFactory ().getX(level.getId ());
		int mod = parentWidth % (height*width);
		int modX = mod % width;
		int modY = mod / width;
		return (modX == width-1) ? 2 : LANE_ORDER[modY];
	}
}
