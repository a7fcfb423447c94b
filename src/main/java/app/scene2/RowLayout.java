/*
 * Bar group that builds a row of gauges and spreads them evenly around the centre. buildRow
 * creates one background per bar, holding a disabled progress sprite in child 2 and an optional
 * number badge in child 5. onBoundsChanged centres the backgrounds horizontally, raises bar 1 by
 * curveOffset and shrinks badges that are too wide.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.loader.UiScene;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene.BarGroup;
import app.scene5.SceneNode;
import app.transform.Transform;

public class RowLayout extends BarGroup {
	/**
	 * Multiplier on bar 0's base width that sets the distance between neighbouring bars.
	 */
	private float scaleSpacing = 1f;
	/**
	 * Fraction of the progress sprite's height added to bar 1's y. At 0 the row is straight.
	 */
	private float curveOffset = 0;
	/**
	 * Multiplier on the progress sprite's maxY that gives each badge's y.
	 */
	private float heightFactor = 1.15f;
	
	public RowLayout (final AbstractLevelScene scene, final int n, final int frame) {
		super(scene, n, frame);
	}

	/**
	 * Swaps indices 1 and 2 and returns every other index unchanged. buildRow and onBoundsChanged
	 * both map through it, so each bar is found in the same root slot it was stored in.
	 */
	@Override
	protected int barSlot(final int i) {
		if (i == 1)
			return 2;
		else if (i == 2)
			return 1;
		else
			return i;
	}

	@Override
	protected void onBoundsChanged (final BoundingBox p_bounds) {
		SceneNode node = getRootNode ();
		BoundingBox2 mainItemBounds = BoundingBox2.obtain ();
		BoundingBox2 mainProgressBounds = BoundingBox2.obtain ();

		QuadSprite mainItem = (QuadSprite)getBar(0);
		mainItem.copyBaseRect (mainItemBounds);
		int itemCount = barCount ();
		float itemWidth = mainItemBounds.getWidth () * scaleSpacing;
		// With 3 bars 100 wide the total is 200, so the x positions are -100, 0 and 100, centred
		// on 0.
		float totalWidth = (itemCount - 1) * itemWidth;
		for (int i=0; i<itemCount; ++i) {
			// position the gauges around center
			SceneNode background = node.childAt(barSlot(i));
			QuadSprite progressSprite = (QuadSprite)getBar(i);
			progressSprite.copyBaseRect (mainProgressBounds);
			float xPlane = -totalWidth / 2 + i * itemWidth;
			float yPlane = 0;
			// Only bar 1 moves vertically, which lets the middle gauge rise or sink relative to
			// the others.
			yPlane += (i == 1) ? curveOffset * mainProgressBounds.getHeight () : 0;
			
			SceneNode badge = background.childAt(5);
			if (badge != null) {
				Transform transform = badge.getTransformSynced ();
				float fitWidth = mainItemBounds.getWidth ()*.95f;
				float sizeX = badge.getBoundsNode ().getSizeX ();
				// Only shrinks: a badge wider than 95% of bar 0's width is scaled down on x to
				// fit, and a narrower one is never enlarged.
				if (sizeX > fitWidth)
					transform.setAxisScale (0, fitWidth/sizeX);
				transform.setTranslation(0, mainProgressBounds.maxY*heightFactor, 0);
			}

			background.getTransformSynced ().setTranslation(xPlane, yPlane, 0);
		}
		BoundingBox2.setPoolSize (2);
	}

	public SceneNode buildRow(RasterImage spriteSheet, final ImageFragment backgroundUv, final ImageFragment progressUvs, final int size) {
		UiScene scene = (UiScene)getGameContext();
		float avgScale = scene.getScale (1);
		SceneNode root = scene.createGroup (size);
		SceneNode[] items = new SceneNode[size];

		StringTable settings = scene.getStringTable();
		// One lookup, for the id made from size - 1, decides whether the whole row gets badges.
		// Each badge then shows the number stored for its own index.
		boolean hasBadge = settings.lookupSecond (ResourceIds.makeIdAt (1735536688, size - 1), 3) != null;

		for (int i=0; i<size; ++i) {
			SceneNode background = scene.createSpriteSized (6, false);
			if (backgroundUv != null)
				background.setChildAt (0, scene.newBuffer(spriteSheet, backgroundUv, avgScale));
			
			// A single progress fragment is shared by all bars. Otherwise bar i uses fragment i,
			// so progressUvs needs at least size fragments.
			QuadSprite progressSprite = scene.newBuffer(spriteSheet, (progressUvs.getCount() == 1) ? progressUvs : progressUvs.fragmentAt(i), avgScale);
			progressSprite.setEnabled (false);
			progressSprite.updateRect ();
			background.setChildAt (2, progressSprite);
			items[i] = progressSprite;
			
			if (hasBadge) {
				TextLabel badge = scene.getText();
				badge.attach (scene.createIntPart(ResourceIds.makeIdAt (1735536688, i), 2), scene.getEntry(30), 36);
				background.setChildAt (5, badge);
			}
			
			root.setChildAt (barSlot(i), background);
		}
		setBars (items);
		
		return root;
	}
}
