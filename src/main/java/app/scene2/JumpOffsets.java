/*
 * Item slot widget whose child nodes are placed at fractions of its background's size. paint
 * builds the text layers from a card holder and from parts 0, 2 and 3 of the track group.
 * onBoundsChanged then moves children 1 to 10 using the static fractions, with the width of a
 * space character as the gap between paired nodes. The fractions are static, so every instance
 * shares them.
 */
package app.scene2;

import ads.auction.ItemSlotWidget;
import ads.item.TrackGroup;
import ads.sort.ValueHolder;
import app.geom3d.BoundingBox;
import app.scene4.CardHolder;
import app.scene5.SceneNode;
import game.launcher.DimensionedEntity;
import ui.layout.LayoutUtils;

public class JumpOffsets extends ItemSlotWidget {
	/**
	 * Defaults to 0, so the left gaffe node stays at y = 0 unless this value is changed.
	 */
	protected static float bowDrop;
	protected static float noseDrop = -.38f;
	protected static float tailDrop = -.35f;
	protected static float hullOffsetX = 0;
	protected static float hullOffsetY = .195f;
	protected static float mastOffsetX = .00f;
	protected static float sailLift = .31f;
	protected static float gaffeOffsetX = 0;
	protected static float gaffeLift = .31f;
	protected static float boomOffset = .09f;
	protected static float keelDrop = .35f;

	public JumpOffsets(final TutorialScene scene, final int n, final int frame, final boolean clip) {
		super(scene, n, frame, clip);
	}

	@Override
	public void paint(final TrackGroup p_trackGroup, final ValueHolder holder) {
		// The holder must be a CardHolder whose own holder is a DimensionedEntity, or the casts
		// throw ClassCastException.
		CardHolder p_holder = (CardHolder)holder;
		TutorialScene scene = (TutorialScene)getGameContext();
		
		// The two null arguments leave those layer slots empty, so parts 1 and 4 of the track
		// group are not used.
		buildTextLayers((DimensionedEntity)p_holder.getHolder (), p_holder.holder, p_trackGroup,
			p_trackGroup.getPart(0), null, p_trackGroup.getPart(2), p_trackGroup.getPart(3), null, true);
	}

	@Override
	protected void onBoundsChanged(final BoundingBox bounds) {
		// Child 0 is the background, and every offset below is scaled by its size. For example,
		// with a background 200 high the tail moves to -.35 * 200 = -70 in y.
		SceneNode background = childAt(0);
		float sizeX = background.getBoundsNode ().getSizeX ();
		float sizeY = background.getBoundsNode ().getSizeY ();
		// The width of a space in this widget's text style becomes the spacing between the two
		// nodes of each placed pair.
		float t = getTextStyle ().charWidth (' ');
		
		SceneNode nose = childAt(5);
		if (nose != null)
			nose.getTransformSynced ().setTranslation (-.33f*sizeX, noseDrop*sizeY, 0f);
		SceneNode tail = childAt(1);
		if (tail != null)
			tail.getTransformSynced ().setTranslation (0, tailDrop*sizeY, 0f);
		SceneNode mainLeft = childAt(2);
		if (mainLeft != null)
			LayoutUtils.placePairWithGap (mainLeft, childAt(3), hullOffsetX*sizeX, hullOffsetY*sizeY, t, .6f*sizeX);
		// Child 4 picks the layout. When it exists, it is paired with child 8 at the sail offsets.
		// Otherwise children 7, 8 and 9 take the gaffe offsets, and children 7 and 9 must then be
		// present.
		SceneNode mainRight = childAt(4);
		if (mainRight != null)
			LayoutUtils.placePair (childAt(8), mainRight, mastOffsetX*sizeX, sailLift*sizeY, t);
		else {
			SceneNode gaffeLeft = childAt(7);
			SceneNode gaffeRight = childAt(9);
			gaffeLeft.getTransformSynced ().setTranslation (0f, bowDrop*sizeY, 0f);
			LayoutUtils.placePair (childAt(8), gaffeRight, gaffeOffsetX*sizeX, gaffeLift*sizeY, t);
		}
		SceneNode keel = childAt(10);
		if (keel != null)
			keel.getTransformSynced ().setTranslation (0, keelDrop*sizeY, 0f);
	}
}
