/*
 * This image scene rewrites the model's slices before handing it to the parent: slices 2 and 3 get
 * half scale on both axes, and slice 3 also gets offset 1.0. It then draws images 2, 3 and 1 over
 * the parent's overlay.
 */
package app.scene;

import ads.item.ImageSpec;
import ads.item.RasterImage;
import ads.loader.ModelRef;
import ads.loader.UiScene;
import app.scene5.SceneNode;

public class ImageTopBottomScene extends ImageScene {
	public ImageTopBottomScene(MenuScreen menuScreen, int pos, int stroke,
			ModelRef modelRef) {
		super(menuScreen, pos, stroke, new ModelRef(modelRef,
				ImageTopBottomScene.splitSlices(modelRef.getParts())));
		this.setSceneName("SceneImageTopBottom");
	}

	private static ImageSpec scaleSlice(ImageSpec imageSpec, float xScale,
			float xOffset, float yScale, float yOffset) {
		return new ImageSpec(imageSpec.name, imageSpec.fragment, xScale,
				xOffset, yScale, yOffset, imageSpec.flags, imageSpec.scale);
	}

	/**
	 * Needs at least four parts, or the array access throws; any parts after index 3 are dropped.
	 */
	private static ImageSpec[] splitSlices(ImageSpec[] array) {
		return new ImageSpec[] { array[0], array[1],
				scaleSlice(array[2], 0.5f, 0.0f, 0.5f, 0.0f),
				scaleSlice(array[3], 0.5f, 1.0f, 0.5f, 1.0f) };
	}

	@Override
	protected void addOverlay(SceneNode sceneNode, UiScene uiScene,
			float n, float n2) {
		super.addOverlay(sceneNode, uiScene, n, n2);
		final RasterImage entry1 = this.getImage(1);
		final RasterImage entry2 = this.getImage(2);
		final RasterImage entry3 = this.getImage(3);
		// Missing images are skipped, and image 1 is added after images 2 and 3.
		if (entry2 != null) {
			sceneNode.addChild(this.drawImage(entry2, n, n2,
					this.getImageSpec(2)));
		}
		if (entry3 != null) {
			sceneNode.addChild(this.drawImage(entry3, n, n2,
					this.getImageSpec(3)));
		}
		if (entry1 != null) {
			sceneNode.addChild(this.drawImage(entry1, n, n2,
					this.getImageSpec(1)));
		}
	}
}
