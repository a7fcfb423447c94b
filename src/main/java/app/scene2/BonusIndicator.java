/*
 * Builds a bonus card and the overlay node that shows it. addBonusCard registers a track group of
 * frame and picture fragments under the key 508/134. It shrinks the shared static scale once,
 * records a frame-cell transform and fills a lookup table once. buildOverlay later reads these
 * statics to pick an icon, scale the source node and place a child panel. Every static here is
 * shared by all instances, so addBonusCard has to run before resetTransform or buildOverlay for
 * them to hold card values.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.auction.CounterWidget;
import ads.collections.IntTripleSet;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import app.geom3d.BoundingBox;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import text.layout.FontGlyph;
import text.layout.TextLayout;
import ads.loader.ItemData;
import ads.loader.UiScene;

public class BonusIndicator extends CounterWidget {
	private static float scale = 1.0F;	
	private static float zoom = 1.0F;
	private static float minRatio;
	private static float maxRatio;
	
	private static BoundingBox tmpTransform = new BoundingBox();
	private static final IntTripleSet itemList = new IntTripleSet(8, 16);
	
	public BonusIndicator(MenuScreen parent, int w1, int w2, ItemData data) {
		super(parent, w1, w2, data);
		
		setPendingIndex(-1);
	}
	
	/**
	 * Returns the third value stored with the cell pair; buildOverlay treats -1 as "no icon".
	 */
	private int lookupIndex(int cellX, int cellY) {
		return itemList.thirdOfPair(cellX, cellY);
	}
	
	/**
	 * Copies the frame transform captured by addBonusCard and scales its X and Y (not Z) by the
	 * scene's average scale; with an average scale of 2 the box doubles in width and height.
	 */
	public static void resetTransform(UiScene scene, BoundingBox bounds) {
		float dp = scene.getAverageScale();
		bounds.copyFrom(tmpTransform);
		bounds.scale(dp, dp, 1.0F);
	}
	
	/**
	 * Does nothing unless a tile exists on layer 1 at the card key. Line height is the tile height
	 * times the static scale, so a 40-high tile at scale 0.85 gives 34. The style goes to slot 12,
	 * the same number buildOverlay's label reads with getEntry.
	 */
	public static void applyBonus(TutorialScene scene, FontGlyph model, FontGlyph fallback) {
		ImageFragment frame = scene.findTileOnLayer(508, 134, 1);
		if (frame != null) {
			float lineHeight = frame.getHeight() * scale;
			TextLayout template = scene.createTextStyle(model, -3, lineHeight);
			scene.bindRenderCallback(12, template);
		}
	}
	
	public static void addBonusCard(AbstractLevelScene scene, String titleLabel, int itemIndex) {
		int frameBaseX = 6;
		int frameBaseY = 7;
		int frameFullW = 169 - 16;
		int frameFullH = 206;
		int frameWidth = 165;
		int frameHeight = 220;
		int frameGridCols = 2;
		int frameGridRows = 3;
		int frameMode = 36;
		GridFrame frameBase = new GridFrame(frameBaseX, frameBaseY, frameFullW, frameFullH, frameWidth, frameHeight, frameGridCols, frameGridRows, frameMode);
		GridFrame frame = frameBase.scaleDown(itemIndex);
		
		
		int picBaseX = 0;
		int picBaseY = 660;
		int picW = 65;
		int picH = 65;
		int picMode = 36;
		GridFrame pictureBase = new GridFrame(picBaseX, picBaseY, picW, picH, 1, 1, picMode);
		GridFrame picture = pictureBase.scaleDown(itemIndex);

		ImageFragment frameFragment = new ImageFragment(frame, frameBase);
		ImageFragment pictureFragment = new ImageFragment(picture, pictureBase);
		ImageFragment[] items = new ImageFragment[] {frameFragment, pictureFragment};
		
		TrackGroup resultCard = new TrackGroup(508, 134, titleLabel, items);
		scene.addLayerIfAbsent(resultCard);
		
		float frontUiScale = 0.85F;
		minRatio = frontUiScale;
		maxRatio = 0.15F;

		// Runs only while scale is still 1.0, so the first call turns scale 1 into 0.85 and zoom 1
		// into 1.53, and later calls leave both alone.
		if (scale == 1.0F) {
			scale *= frontUiScale;
			zoom *= 1.53F;
		}
		
		// Recomputed on every call from cell 0 of the frame image, then scaled by the static scale
		// times the fragment's own scale.
		frameFragment.getImage().fillCellRect(tmpTransform, 0);
		tmpTransform.scale(scale * frameFragment.getScale(), scale * frameFragment.getScale(), 1.0F);
		
		IntTripleSet set = itemList;
		// The table is filled only while empty, so repeated calls add no duplicate triples.
		if (set.size() == 0) {
			set.addTriple(20023, -2, 0);
			set.addTriple(20032, -2, -1);
			set.addTriple(20024, -2, 1);
			set.addTriple(20029, -2, 4);
			set.addTriple(20025, -2, 2);
			set.addTriple(20026, -2, 3);
		}
	}
	

	protected SceneNode buildOverlay(SceneNode source) {
        TutorialScene scene = (TutorialScene)getGameContext();
		TrackGroup group = scene.pickLayerHit(first(), second());
		
        RasterImage baseImg = group.firstTypedValue();
		ImageFragment iconFragment = group.getPart(0);
		float size = scene.getAverageScale() * scale;
		
		int index = lookupIndex(source.first(), source.second());
		QuadSprite icon = null;
		// An index of -1 means the cell has no entry, and no icon sprite is built.
		if (index != -1) {
			icon = scene.newBufferWith(baseImg, iconFragment, index, 1, size);
			icon.setChannel(0, -1);
		}
		
		BoundingBox anchor = new BoundingBox();
		resetTransform(scene, anchor);
		
		float relativeScale = zoom;
		// Without an icon, the source is scaled so that one side matches the anchor. Widths are
		// used when the aspect ratio is above 1.25, heights otherwise. For example, an anchor 100
		// wide and a source 50 wide with aspect 2 give relativeScale 2. With an icon, the fixed
		// zoom is used instead.
		if (icon == null) {
			BoundingBox grandBounds = new BoundingBox();
			grandBounds.reset();
			grandBounds.extendByTransformed(source.getBoundsNode(), source.getLocalTransform());
			float aspect = grandBounds.aspectRatio();
			
			float grandWidth, hScale;
			if (aspect > 1.25F) {
				grandWidth = anchor.getSizeX();
				hScale = grandBounds.getSizeX();
			} else {
				grandWidth = anchor.getSizeY();
				hScale = grandBounds.getSizeY();
			}
			relativeScale = grandWidth / hScale;
		}
		source.getTransformSynced().scaleBy(1, relativeScale, relativeScale, 1);
		
		// A zero-width anchor means no frame transform was recorded yet, so the source's own
		// transformed bounds, with depth cleared, serve as the anchor.
		if (anchor.getSizeX() == 0) {
			anchor.reset();
			anchor.extendByTransformed(source.getBoundsNode(), source.getLocalTransform());
			anchor.resetDepth();
		}
		
		ImageFragment bgFragment = group.getPart(1);
		QuadSprite panel = null;
		if (bgFragment != null) {
			panel = scene.newBuffer(baseImg, bgFragment, size);
		}
		
		TextLabel textSprite = scene.getText();
		TextLabel label = textSprite;
		label.attach(scene.getEntry(12));
		label.setPivotFromIndex(36);
		
		// The panel is placed at fractions minRatio of the anchor's X range and maxRatio of its Y
		// range, which are 0.85 and 0.15 once addBonusCard has run.
		SceneNode bo = buildChildPanel(icon, panel, textSprite, anchor.lerpX(minRatio), anchor.lerpY(maxRatio));
		
		return bo;
	}
	
	@Override
	public SceneNode createNode() {
        // The item data value must be a SceneNode, or the cast throws.
        SceneNode source = (SceneNode)getData().value;
        return buildOverlay(source);
    }
	
	@Override
	public void refreshDisplay(SceneNode target) {
        // The superclass refresh runs first, then the data node is attached as a child.
        super.refreshDisplay(target);
        
        SceneNode overlay = (SceneNode)getData().value;
        attachChild(overlay);
    }
}
