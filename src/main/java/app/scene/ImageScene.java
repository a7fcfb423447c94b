/*
 * Displays one or more images described by the ModelRef config. onBeforeDraw, which layoutChildren
 * also calls, loads one image per ImageSpec from its localized name through the task queue.
 * createExtraNode draws image 0 fitted to the overlay coverage box. When image 0 is missing,
 * onBeforeOpen marks the scene completed and createExtraNode returns null. onDetach destroys
 * loaded images that the task queue no longer lists.
 */
package app.scene;

import ads.config.AppEngine;
import ads.item.ImageFragment;
import ads.item.ImageSpec;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.loader.ModelRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.view.Element;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.HasAspectRatio;
import app.resource.ResourceBank;
import app.scene5.SceneNode;
import java.util.Objects;

public class ImageScene extends TimedScene {
	private RasterImage[] sceneImages;

	public ImageScene(MenuScreen parent, int id, int idx, ModelRef ref) {
		super(parent, id, idx, Objects.requireNonNull(ref), 1, ref.slot);
		setAt(3, 0x20400);
		clearAt(3, 0x18008);
		resetOpenerType();
		clearBackground();
		setRequireCondition(true);
		setSceneName("SceneImage");
	}

	/**
	 * Type 0 keeps the given width and derives the height from the aspect ratio; any other type
	 * keeps the height. For example, type 1 with height 300 and an inverse ratio of 1.5 gives
	 * width 450.
	 */
	protected static float computeWidth(HasAspectRatio images, float width,
			float height, int type) {
		return type == 0 ? width : height * images.getInverseAspectRatio();
	}

	protected static float computeHeight(HasAspectRatio images, float width,
			float height, int type) {
		return type == 0 ? width * images.getAspectRatio() : height;
	}

	@Override
	public void layoutChildren(ResourceBank dc) {
		super.layoutChildren(dc);
		onBeforeDraw(dc);
	}

	protected void addOverlay(SceneNode items, UiScene uiScene, float wp, float hp) {
		QuadSprite image = drawImage(getImage(0), wp, hp,
				getImageSpec(0));
		items.addChild2(image);
	}

	/**
	 * The position is left*wp, top*hp, and flags of -1 choose the orientation from the area. With
	 * a fragment, its rect is scaled about its centre by wp/width (align 0) or hp/height, times
	 * desc.scale. For example, wp 800, width 200 and scale 0.5 give a factor of 2. Without a
	 * fragment, the whole texture is sized by computeWidth and computeHeight, times preScale.
	 */
	protected final QuadSprite drawImage(RasterImage tex, float wp, float hp,
			ImageSpec desc) {
		QuadSprite result = getSceneContext().newLayerBuffer();
		ImageFragment tex2 = desc.fragment;
		float x = desc.left * wp;
		float y = desc.top * hp;
		int align = desc.flags;
		float preScale = desc.scale;
		if (align == -1) {
			align = chooseOrientation(wp, hp);
		}
		if (tex2 != null) {
			BoundingBox2 box = new BoundingBox2();
			QuadSprite.fragmentToRect(tex2, 1.0f, box);
			box.translate(x, y, 0);
			float newSize;
			if (align == 0) {
				newSize = wp / tex2.getWidth();
			} else {
				newSize = hp / tex2.getHeight();
			}
			newSize *= preScale;
			box.scaleAboutCenter(newSize, newSize);
			result.drawFragmentRect(tex, tex2, box);
		} else {
			float iw = computeWidth(tex, wp, hp, align);
			float ih = computeHeight(tex, wp, hp, align);
			result.setGeometry(tex, 0, 0, tex.getWidth(),
					tex.getHeight(), 0, x, y, preScale * iw, preScale * ih,
					desc.right, desc.bottom);
		}
		return result;
	}

	/**
	 * Returns null until onBeforeDraw has created the array.
	 */
	protected final RasterImage getImage(int i) {
		RasterImage[] tex = sceneImages;
		return tex == null ? null : tex[i];
	}

	protected final ImageSpec getImageSpec(int i) {
		return getImageSet().getPart(i);
	}

	protected final int getImageCount() {
		return getImageSet().getPartCount();
	}

	protected final ModelRef getImageSet() {
		return (ModelRef) getConfig();
	}

	/**
	 * Square or wider areas return 0, which fits to width.
	 */
	protected final int chooseOrientation(float wp, float hp) {
		return wp >= hp ? 0 : 1;
	}

	protected final RasterImage loadImage(String href) {
		return (RasterImage) getSceneSession()
				.getTaskQueue().loadObject(href, 2);
	}

	@Override
	protected SceneNode createExtraNode() {
		RasterImage image = getImage(0);
		if (image == null) {
			return null;
		}
		UiScene uiScene = getSceneContext();
		SlotHolder slots = getSlotHolder();
		SceneNode items = uiScene.createSpriteSized(1, true);
		BoundingBox overlayBox = uiScene.getStyleBox("sceneOverlayControllerBBoxCoverage");
		
		// The drawing area is the screen size scaled by the coverage box's size on each axis.
		addOverlay(items, uiScene,
				uiScene.getScreenSize(0) * overlayBox.getSizeX(),
				uiScene.getScreenSize(1) * overlayBox.getSizeY());
		slots.setAltItem(items);
		return slots;
	}

	@Override
	protected void onBeforeOpen() {
		super.onBeforeOpen();
		if (getImage(0) == null) {
			setCompleted(true);
		}
	}

	@Override
	public void onBeforeDraw(ResourceBank tq) {
		super.onBeforeDraw(tq);
		int imageCount = getImageCount();
		// A fresh array is allocated on every call, replacing the previous references.
		sceneImages = new RasterImage[imageCount];
		for (int i = 0; i < imageCount; ++i) {
			ImageSpec spec = getImageSpec(i);
			String imageName = getSceneContext().localize(spec.name);
			sceneImages[i] = loadImage(imageName);
		}
	}

	@Override
	protected void onDetach() {
		super.onDetach();
		if (sceneImages != null) {
			AppEngine app = getSceneSession();
			ResourceBank tq = app.getTaskQueue();
			for (int i = 0; i < sceneImages.length; ++i) {
				Element b = sceneImages[i];
				// Only images absent from the task queue are destroyed here.
				if (b != null && tq.indexOfObject( b) == -1) {
					b.destroy();
				}
			}
		}
	}
}
