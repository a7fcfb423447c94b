/*
 * Level display card that builds its extra node either from a store product or from string-table
 * defaults, then lays out its parts relative to its bounds. In onBoundsChanged the static
 * fractions position parts 1 to 6 and child 7 of the parent group, all with one scale taken from
 * the height of child 7's model. Optional clamps keep wide parts within a maximum width.
 * onStateChanged can fade the alpha while the card opens or closes, and layoutHud sets shared text
 * styles from a header tile's height.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.auction.LevelDisplayScene;
import ads.config.AppEngine;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.UiScene;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import app.store.StoreProduct;
import app.transform.Transform;
import text.layout.FontGlyph;

public class VehicleRig extends LevelDisplayScene {
	/**
	 * Fraction of the card width that parts 1 and 3 may take at most.
	 */
	protected static float stanceScale = .8f;
	protected static float baseDrop = -.34f;
	protected static float ankleOffset = -.025f;
	/**
	 * Equal to 64/160 = 0.4 of the width; this is part 6's x fraction.
	 */
	protected static float kneeSpread = 64/160f;
	protected static float kneeDrop = -.45f;
	/**
	 * Vertical fraction for the caption, part 3. Setting it to negative infinity also makes
	 * buildCarFromEntry pass no in-app price.
	 */
	protected static float spanLeft = .33f;
	/**
	 * Vertical fraction for the stance node, child 7.
	 */
	protected static float spanRight = .41f;
	protected static float handX = .255f;
	protected static float handY = 0.45f*.5f;
	protected static float footX = .53f*.5f;
	protected static float footY = .215f;
	/**
	 * Part 5 may be at most this fraction of part 4's scaled width.
	 */
	protected static float clampRatio = .75f;
	/**
	 * Used only when no store product is set: the index selects the default strings and tiles, and
	 * the label becomes the list item's text.
	 */
	private int variantIndex;
	private String variantLabel;
	/**
	 * Seconds the card takes to fade in while it opens and out while it closes; 0 leaves the alpha
	 * alone.
	 */
	private float fadeTime;

	public VehicleRig(final MenuScreen p_viewPort, final int p_width, final int p_height, ItemRef p_item) {
		super (p_viewPort, p_width, p_height, p_item);
		setTopOverlayHeight(.9f);
	}

	public VehicleRig(final MenuScreen p_viewPort, final int width, final int height, ItemRef itemRef, final int variant, final String label) {
		this(p_viewPort, width, height, itemRef);
		variantIndex = variant;
		variantLabel = label;
	}

	/**
	 * Font slots are sized as fractions of the height of the 587 header image. Nothing is set when the engine
	 * has no input system.
	 */
	public static void layoutHud(final TutorialScene p_scrollList, final FontGlyph mainHeader, final FontGlyph auxHeader) {
		AppEngine engine = p_scrollList.getContext();
		if (engine.getInputSystem() != null) {
			ImageFragment header = p_scrollList.findTile(587, 0);
			// For example, a header 400 high gives text sizes 26, 24, 18, 40 and 24 for slots 20
			// to 24, and 28 for slot 11.
			float scale = header.getHeight();
			p_scrollList.bindRenderCallback(20, p_scrollList.createTextStyle(mainHeader, -3, scale*.065f));
			p_scrollList.bindRenderCallback(21, p_scrollList.createTextStyle(auxHeader, -3, scale*.06f));
			p_scrollList.bindRenderCallback(22, p_scrollList.createTextStyle(auxHeader, -3, scale*.045f));
			p_scrollList.bindRenderCallback(23, p_scrollList.createTextStyle(mainHeader, -3, scale*.1f));
			p_scrollList.bindRenderCallback(24, p_scrollList.createTextStyle(auxHeader, -3, scale*.06f));
			
			p_scrollList.bindRenderCallback(11, p_scrollList.createDefaultText(scale*.07f));
		}
	}

	/**
	 * Negative infinity means no width clamp.
	 */
	private SceneNode placePart (final int index, final float x, final float y, final float w, final float h, final float scale) {
		return placePartClamped (index, x, y, w, h, scale, Float.NEGATIVE_INFINITY);
	}

	/**
	 * A missing child is skipped and null is returned. The position is the rounded fraction times
	 * w or h. When a clamp is set and the scaled width exceeds it, the scale shrinks in
	 * proportion: width 100 at scale 2 against maxWidth 150 gives 2 * 150 / 200 = 1.5.
	 */
	private SceneNode placePartClamped(final int index, final float x, final float y, final float w, final float h, final float scale, final float maxWidth) {
		SceneNode item = getParentGroup().childAt(index);
		if (item != null) {
			Transform transm = item.getTransformSynced();
			transm.setTranslation (roundPosition(x)*w, roundPosition(y)*h, 0f);
			float finalScale = scale;
			if (maxWidth != Float.NEGATIVE_INFINITY) {
				float sizeX = item.getBoundsNode ().getSizeX () * scale;
				if (sizeX > maxWidth)
					finalScale *= maxWidth / sizeX;
			}
			transm.setScaleXY (finalScale);
		}
		return item;
	}

	public void setFadeTime(float seconds) {
		fadeTime = seconds;
	}

	/**
	 * A card that is not interactive only shows its product: its gesture group takes no selection.
	 */
	public void setInteractive(boolean interactive) {
		getOrCreateGroup().setSelectable(interactive);
	}

	@Override
	protected void onStateChanged(int delta) {
		super.onStateChanged(delta);
		if (fadeTime > 0) {
			// Mode 3 is opening and mode 4 closing; the mode's elapsed time restarts on each change.
			float t = Math.min(1f, getElapsed() / (fadeTime * 1000f));
			int mode = getMode();
			if (mode == 3) {
				setAlpha((int) (255 * t));
			} else if (mode == 4) {
				setAlpha((int) (255 * (1f - t)));
			} else if (mode == 2) {
				setAlpha(255);
			}
		}
	}

	/**
	 * Static, so the change moves the caption in every card.
	 */
	public static void setLeftOffset (float p_value) {
		spanLeft = p_value;
	}

	public static void setRightOffset (float p_value) {
		spanRight = p_value;
	}

	/**
	 * The layer picked by this card's first and second ids supplies the image. A price sprite from
	 * part 1 is built only when the product has an owned price and the layer has more than one
	 * part.
	 */
	public SceneNode buildCarFromEntry(StoreProduct entry) {
		AbstractLevelScene scene = (AbstractLevelScene)getSceneContext();
		int slot = first();
		TrackGroup baseGroup = scene.pickLayerHit(slot, second());
		RasterImage image = baseGroup.firstTypedValue();

		SceneNode imageQuad = (SceneNode)scene.newObjectWith(602, 0, entry);
		FormatPart price = entry.getOwnedPrice();
		QuadSprite priceSprite = (price == null || baseGroup.getSize () <= 1) ? null : scene.newBuffer(image, baseGroup.getPart(1), scene.getAverageScale ());
		return super.buildSpriteTreeFromLevel (entry, image, baseGroup.getFirstPart(), imageQuad, entry.getBasePrice(), (spanLeft == Float.NEGATIVE_INFINITY) ? null : entry.getIacPrice(),
			price, priceSprite);
	}

	/**
	 * Looks up the item name and product id for index and turns each into a literal only when it
	 * is present. A missing 600 layer for index leaves the base buffer null. The bottom UI is a
	 * one-entry list whose item text is fileUrl.
	 */
	public SceneNode buildDefaultCar(final int index, final String fileUrl) {
		UiScene scene = getSceneContext();
		StringTable ids = scene.getStringTable();
		
		String shopItemName = ids.getValueAt (ResourceIds.makeIdAt(1869819952, index));
		String productId = ids.getValueAt (ResourceIds.makeIdAt(1868836912, index));
		final int sourceTrackId = first();
		final int slotId = 600;
		final TrackGroup sourceGroup = scene.pickLayerHit(sourceTrackId, second());
		TrackGroup baseGroup = scene.pickLayerHit(slotId, 0 + index);

		ItemData itemData = new ItemData(scene.createFrameElement(1819567983), null);
		itemData.text = fileUrl;
		ListItemWidget bottomUi = scene.createListItem(57, itemData);
		ObjectBlockList bottomUis = new ObjectBlockList(1);
		bottomUis.add(bottomUi);
		return buildSpriteTree(sourceGroup.firstTypedValue(), sourceGroup.getFirstPart(),
			baseGroup == null ? null : scene.newBuffer(baseGroup.firstTypedValue(), baseGroup.getFirstPart(), scene.getAverageScale ()),
			shopItemName == null ? null : scene.createLiteral(shopItemName),
			productId == null ? null : scene.createLiteral(productId),
			null, 
			null,
			null,
			bottomUis
			);
	}

	/**
	 * A set store product takes precedence; otherwise the default card for variantIndex is built.
	 */
	@Override
	protected SceneNode createExtraNode() {
		final StoreProduct entry = getLevel();
		return (entry != null) ? 
			buildCarFromEntry(entry) : 
			buildDefaultCar(variantIndex, variantLabel);
	}
	
	@Override
	protected void onBoundsChanged(final BoundingBox bounds) {
		final SceneNode parent = getParentGroup();
		
		final float w = bounds.getSizeX();
		final float h = bounds.getSizeY();
		float maxWidth = w*stanceScale;

		// Child 7 must exist, and the height of its first child sets the scale for every part.
		SceneNode stance = parent.childAt(7);
		float modelHeight = stance.childAt(0).getBoundsNode ().getSizeY();
		// Scales the stance model to 17.5% of the bounds height. For example, a model 50 high in
		// bounds 400 high gives .175 / (50 / 400) = 1.4, so the model becomes 70 high.
		float scale = .175f/(modelHeight/bounds.getSizeY());
		
		placePartClamped (1, 0, baseDrop, w, h, scale, maxWidth);
		
		TextLabel caption = (TextLabel)parent.childAt(3);
		if (caption != null) {
			// When containsAnyAt(3, 16) holds, the caption is aligned by its top and no width
			// clamp is applied. Otherwise it is placed like the other parts, with the clamp.
			if (caption.containsAnyAt (3, 16)) {
				Transform transform = caption.getTransformSynced ();
				// Subtracting maxY puts the caption's upper edge on the spanLeft line.
				transform.setTranslation (roundPosition(0f)*w, roundPosition(spanLeft)*h - caption.getBoundsNode ().maxY, 0f);
				transform.setScaleXY (scale);
			}
			else
				placePartClamped (3, 0, spanLeft, w, h, scale, maxWidth);
		}
		
		placePart (2, 0, ankleOffset, w, h, scale);
		SceneNode handSprite = placePart (4, handX, handY, w, h, scale);
		if (handSprite != null) {
			// Part 5 is limited to clampRatio of part 4's width after its x scale: 100 wide at
			// scale 1.4 gives a limit of 105.
			float maxFootWidth = handSprite.getBoundsNode ().getSizeX ()*handSprite.getLocalTransform ().getScaleAxis (0)*clampRatio;
			placePartClamped (5, footX, footY, w, h, scale, maxFootWidth);
		}
		
		placePart (6, kneeSpread, kneeDrop, w, h, scale);
		
		// The stance node is moved and scaled directly, since the loop helpers only cover parts
		// placed by index.
		Transform transform = stance.getTransformSynced();
		transform.setTranslation(roundPosition(0f)*w, roundPosition(spanRight)*h, 0f);
		transform.setScaleXY (scale);
	}
}
