/*
 * Builds a badge from a row of images and up to three text lines. create lays out the scene's
 * active sprites side by side, then adds title, body and accessory labels from the string table
 * into an offset layout. It returns null when there are no images and no text. onBoundsChanged
 * later fits each label to a share of the badge width and arranges all labels around the centre.
 */
package app.scene2;

import ads.collections.PairHandlers;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.util.ObjectBlockList;
import app.geom3d.BoundingBox;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene.MenuScreen;
import app.scene5.NodeArrayFactory;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;
import text.layout.TextLayout;
import ui.layout.LayoutUtils;
import ui.layout.MarginLayout;
import ui.layout.OffsetLayout;
import ads.loader.UiScene;

public class ScoreBadge extends SceneNode {
	/**
	 * Anchor fractions passed to arrangeAll for placing the labels.
	 */
	private static final VecF3D OFFSET = new VecF3D(0.5f, 0.65f, 0);
	
	private TextLabel topSprite;
	private TextLabel middleSprite;
	private TextLabel bottomSprite;
	/**
	 * Holds each label added by addLabelSprite, in order; onBoundsChanged arranges this list.
	 */
	private ObjectBlockList animations = new ObjectBlockList(8, 8, NodeArrayFactory.getInstance());
	
	private ScoreBadge(MenuScreen parent, int w1, int w2) {
		super(parent, w1, w2);
	}
	
	protected static ScoreBadge create(MenuScreen parent, int id1, int id2) {
		PairHandlers sprites = parent.pickFirstHit(id1, id2);
		StringTable jsonRoot = parent.getStringTable();
		
		String title = jsonRoot.lookupPair(ResourceIds.makeIdAt(1397239856, id2), 3);
		String body = jsonRoot.getValueAt(ResourceIds.makeIdAt(1397960752, id2));
		String accessory = jsonRoot.getValueAt(ResourceIds.makeIdAt(1398353968, id2));

		ScoreBadge badge = null;
		
		int count = 0;
		if (sprites != null) {
			count = sprites.countActive();
			if (count > 0) {
				badge = new ScoreBadge(parent, id1, id2);
				// One slot more than the image count leaves room for the text layout node.
				badge.initCapacity(count + 1, false);
				badge.setAt(2, 128);

				float xOffset = 0.0F;
				for (int i = 0; i < count; i++) {
					QuadSprite sprite = parent.newLayerBuffer();
					RasterImage image = sprites.typedValueAt(i);
					// The fixed total of 3686.4 is split evenly between images and divided by each
					// image's own width, then multiplied by scene scale 0. For example, 2 images
					// 512 wide at scale 1 give 1843.2 / 512 = 3.6.
					float targetWidth = 3686.4f / count / image.getWidth() * parent.getScale(0);
					SceneNode child = sprite;
					sprite.drawFull(image, 0, targetWidth, 0, 0);
					child.reset();
					child.getTransformSynced().setTranslation(xOffset, 0, 0);
					// Each image starts where the previous one ended, so the images form a row
					// from x = 0.
					xOffset += child.getBoundsNode().getSizeX();
					badge.addChild(child);
				}
			}
		}
		
		if (title != null || body != null || accessory != null) {
			// With no images the badge does not exist yet, so a one-slot badge is made to hold
			// just the layout.
			if (count == 0) {
				badge = new ScoreBadge(parent, id1, id2);
				badge.initCapacity(1, false);
			}

			BoundingBox bounds = new BoundingBox(0, 0.1F, 1, 0.9F);
			OffsetLayout layout = (OffsetLayout)parent.newObject(27);
			layout.initCapacity(3, false);
			layout.setOffsetFrom(bounds);
			if (title != null) {
				badge.topSprite = badge.addLabelSprite(parent, title, parent.getEntry(1), 0, layout);
				badge.topSprite.setAt(3, 16);
				badge.topSprite.getTransformSynced().setScaleXY(1.25F);
			}
			// Body and accessory labels are inset by this margin and 1.5 times it, scaled with the
			// average scale; the title has no inset.
			float offset = parent.getAverageScale() * 204.8f;
			if (body != null) {
				TextLayout templ = parent.createTextStyle(parent.getEntry(2).getGlyph(), -3, 107.520004F);
				templ.initialize();
				badge.middleSprite = badge.addLabelSprite(parent, body, templ, offset, layout);
			}
			if (accessory != null) {
				badge.bottomSprite = badge.addLabelSprite(parent, accessory, parent.getEntry(4), offset * 1.5f, layout);
			}
			
			badge.addChild(layout);
		}
		

		return badge;
	}
	
	private TextLabel addLabelSprite(UiScene scene, String text, TextLayout model, float offset, SceneNode root) {
		TextLabel label = scene.getText();
		label.setPart(scene.createLiteral(text));
		label.attach(model);
		label.setAt(2, 16);
		
		// A non-zero offset wraps the label in a symmetric margin layout. A zero offset adds the
		// label directly to the root.
		if (offset != 0) {
			MarginLayout layout = (MarginLayout)scene.newObject(26);
			layout.setSymmetricMargin(offset, 0);
			layout.initCapacity(1, false);
			layout.addChild(label);
			root.addChild(layout);
		} else {
			root.addChild(label);
		}
		
		animations.add(label);
		return label;
	}
	
	private void fitToWidth(TextLabel sprite, float width) {
		// For example, a label 200 wide in a 400-wide badge gets a title target of 340, giving
		// factor 1.7.
		float factor = width / sprite.getBoundsNode().getSizeX();
		sprite.getTransformSynced().setScaleXY(factor);
	}
	
	@Override
	protected void onBoundsChanged(BoundingBox bounds) {
		// Does nothing for a badge without labels. The title, body and accessory are fitted to
		// 85%, 75% and 65% of the width.
		if (animations.size() > 0) {
			if (topSprite != null) {
				fitToWidth(topSprite, bounds.getSizeX() * 0.85F);
			}
			if (middleSprite != null) {
				fitToWidth(middleSprite, bounds.getSizeX() * 0.75F);
			}
			if (bottomSprite != null) {
				fitToWidth(bottomSprite, bounds.getSizeX() * 0.65F);
			}
		
			VecF3D center = new VecF3D(bounds.getCenterX(), bounds.getCenterY(), 0.0F);
			
			LayoutUtils.arrangeAll(animations, center, 1, Float.NEGATIVE_INFINITY, 7.68F, OFFSET, 0.0F, 0);
		}
	}
}
