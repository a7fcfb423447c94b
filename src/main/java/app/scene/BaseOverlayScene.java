/*
 * Builds a one-page overlay. The page holds a main column, a content column and an optional side
 * node from createContent. The main column stacks a background label, a spacer and an overlay
 * label. The content column gets its children from the subclass's applyContent, plus a border
 * effect when zoomed. The constructor sets the defaults, picks the orientation from the screen
 * sizes and takes the images from menu entries. A node carrying the pair 508, 61 dismisses the
 * overlay. When the bounds change, the first stored label is shrunk to fit its target width.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.item.TextLabel;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.MovableActor;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import text.layout.TextLayout;
import ui.layout.FixedBoundsLayout;
import ui.layout.LayoutUtils;
import ui.layout.ListLayout;
import ui.layout.OffsetLayout;

public abstract class BaseOverlayScene extends PagedScene {
	/**
	 * Holds the same pair, 508 and 61, that shouldDismiss treats as a dismissal; the constructor
	 * installs it in slot buffer 0.
	 */
	private static final IntPairSet MESSAGE_FILTER = new IntPairSet(new int[] { 508, 61 });

	private TextLabel mainLayer;
	private TextLayout backgroundImage;
	private FormatPart backgroundPaint;
	private TextLayout overlayImage;
	private FormatPart overlayPaint;
	private TextLayout borderImage;
	/**
	 * Returned by getScale; createPage uses it in the offsets of the content and main columns, and
	 * as the side node's height in orientation 0.
	 */
	private float centerScale;
	private int layerOpacity;
	private boolean clipEnabled;
	private int overlayOpacity;
	private int orientation;
	private final boolean zoomed;

	public BaseOverlayScene(MenuScreen menuScreen, int pos, int stroke,
			ItemRef itemRef, boolean zoomed) {
		super(menuScreen, pos, stroke, itemRef);
		this.centerScale = 0.75f;
		this.layerOpacity = -1;
		this.clipEnabled = true;
		this.overlayOpacity = -1;
		this.zoomed = zoomed;

		// Orientation is 0 when screen size 0 is at least size 1, so equal sizes such as 600 by
		// 600 also give 0.
		if (menuScreen.getScreenSize(0) >= menuScreen.getScreenSize(1))
			this.orientation = 0;
		else
			this.orientation = 1;

		initOverlayBBox();
		setBackgroundImage(menuScreen.getEntry(1));
		setOverlayImage(getBackgroundImageSlot());
		setBorderImage(menuScreen.getEntry(4));
		setSlotBuffer(0, MESSAGE_FILTER);
	}

	public final float getScale() {
		return centerScale;
	}

	@Override
	protected int getPageCount() {
		return 1;
	}

	protected abstract void applyContent(ChildContainer childContainer);

	protected abstract SceneNode createContent();

	protected final TextLayout getBorderImage() {
		return borderImage;
	}

	public void setBorderImage(TextLayout image) {
		this.borderImage = image;
	}

	public void setOverlayImage(TextLayout image) {
		this.overlayImage = image;
	}

	public void setBackgroundImage(TextLayout image) {
		this.backgroundImage = image;
	}

	protected void setOverlayPaint(FormatPart paint) {
		this.overlayPaint = paint;
	}

	protected void setBackgroundPaint(FormatPart paint) {
		this.backgroundPaint = paint;
	}

	public void setClipEnabled(boolean clipEnabled) {
		this.clipEnabled = clipEnabled;
	}

	@Override
	protected boolean shouldDismiss(SceneNode sceneNode) {
		boolean shouldDismiss = super.shouldDismiss(sceneNode);
		// dismiss is called only when the scene is not already exiting, but true is returned
		// either way so the node is still consumed.
		if (!shouldDismiss && (sceneNode.first() == 508) && (sceneNode.second() == 61)) {
			if (!isExiting()) {
				dismiss();
			}
			shouldDismiss = true;
		}
		return shouldDismiss;
	}

	@Override
	protected void onBoundsChanged(BoundingBox boundingBox) {
		super.onBoundsChanged(boundingBox);
		SceneNode sceneNode = getCurrentPageNode().childAt(0);
		SceneNode sceneNode2 = sceneNode.childAt(0);
		if (sceneNode2 != null) {
			LayoutUtils.fitToChild(sceneNode2.childAt(0), sceneNode2);
		}

		TextLabel textLabel = mainLayer;
		sceneNode = sceneNode.childAt(1);
		// Labels marked with setAt(3, 16), which createPage does when clipping is off, are never
		// rescaled here.
		if ((textLabel != null) && (!textLabel.containsAnyAt(3, 16)) && (sceneNode != null)) {
			BoundingBox labelBounds = textLabel.getBoundsNode();
			BoundingBox targetBounds = sceneNode.getBoundsNode();
			if (labelBounds != null) {
				float labelWidth = labelBounds.getSizeX();
				float targetWidth = targetBounds.getSizeX();
				float scale = 1.0f;
				// Only shrinks the label: one 200 wide in a target 150 wide gets scale 0.75, while
				// one 100 wide keeps 1.0.
				if (labelWidth > targetWidth) {
					scale = targetWidth / labelWidth;
				}
				textLabel.getTransformSynced().setScaleXY(scale);
			}
		}
	}

	@Override
	protected SceneNode createPage(int pageIndex) {
		UiScene uiScene = getSceneContext();
		ListLayout listLayout = (ListLayout) uiScene.createElement(23);
		MovableActor movableActor = (MovableActor) uiScene.newObject(502);
		OffsetLayout offsetLayout = (OffsetLayout) uiScene.createElement(27);
		OffsetLayout offsetLayout2 = (OffsetLayout) uiScene.createElement(27);
		listLayout.assign(4, true);
		listLayout.setAt(2, 128);
		TextLabel textLabel = uiScene.getText();
		textLabel.attach(backgroundPaint, backgroundImage, 36);
		textLabel.setChannel(0, layerOpacity);
		// With clipping off, the minimum size is one 'M' width as a fraction of the bounds width;
		// for example 12 over 240 gives 0.05.
		if (!clipEnabled) {
			textLabel.setAt(3, 16);
			textLabel.reset();
			textLabel.getSizeConstraint().setMinimum(0, textLabel.getRenderer().charWidth('M') / textLabel.getBoundsNode().getSizeX());
		}
		// Kept so onBoundsChanged can rescale this first label later; the second label is not
		// stored.
		mainLayer = textLabel;
		listLayout.addChild(textLabel);
		FixedBoundsLayout fixedBoundsLayout = (FixedBoundsLayout) uiScene.createElement(28);
		// The spacer between the two labels takes half the overlay image's line height as its last
		// bound.
		fixedBoundsLayout.setFixedBounds(0.0f, 0.0f, 1.0f, overlayImage.getLineHeight() * 0.5f);
		listLayout.addChild(fixedBoundsLayout);
		textLabel = uiScene.getText();
		textLabel.attach(overlayPaint, overlayImage, 36);
		textLabel.setChannel(0, overlayOpacity);
		listLayout.addChild(textLabel);
		float scale = getScale();
		MovableActor contentActor = (MovableActor) uiScene.newObject(502);
		ListLayout contentList = (ListLayout) uiScene.createElement(23);
		offsetLayout2.clearAt(2, 1);
		offsetLayout2.setOffset(0.0f, scale, 0.0f, 1.0f, 1.0f, 1.0f);
		offsetLayout2.setAt(2, 16);
		contentList.setListAxis(0, 1.7014117E38f, 9);
		contentList.assign(4, true);
		// Subclasses fill the content list first, so the border effect added when zoomed always
		// comes last.
		applyContent(contentList);
		if (zoomed) {
			FormatPart paint = uiScene.createFrameElement(1818326117);
			ListItemWidget actionWidget = createEffectWithArgs(61, paint, borderImage);
			contentList.addChild(actionWidget);
		}
		contentActor.canAttach(contentList);
		offsetLayout2.addChild(contentActor);
		float offsetX = 0.0f;
		float offsetY = 0.0f;
		SceneNode createContent = createContent();
		OffsetLayout offsetLayout3 = null;
		if (createContent != null) {
			float contentWidth;
			float contentHeight;
			// Side by side in orientation 0, stacked otherwise
			if (orientation == 0) {
				// offsetX or offsetY takes the same 0.425 or 0.25 that the side node uses and is
				// passed to the main column's offset below; both stay 0 when there is no side
				// node.
				contentWidth = 0.425f;
				contentHeight = scale;
				offsetX = 0.425f;
			} else {
				contentWidth = 1.0f;
				contentHeight = 0.25f;
				offsetY = 0.25f;
			}
			offsetLayout3 = (OffsetLayout) uiScene.createElement(27);
			offsetLayout3.clearAt(2, 1);
			offsetLayout3.setOffset(0.0f, 0.0f, 0.0f, contentWidth, contentHeight, 1.0f);
			offsetLayout3.setAt(2, 16);
			offsetLayout3.setChildAt(0, createContent);
		}
		offsetLayout.clearAt(2, 1);
		offsetLayout.setOffset(offsetX, offsetY, 0.0f, 1.0f, scale, 1.0f);
		offsetLayout.setAt(2, 16);
		offsetLayout.setChildAt(0, movableActor);
		movableActor.canAttach(listLayout);
		// The page and its group take the overlay's bounds, which the offset layouts share out.
		SceneNode pageGroup = uiScene.createSprite(3);
		// This child is null when createContent returned null.
		pageGroup.setChildAt(0, offsetLayout3);
		pageGroup.setChildAt(1, offsetLayout);
		pageGroup.setChildAt(2, offsetLayout2);
		pageGroup.setAt(2, 17);
		SceneNode pageRoot = uiScene.createSprite(1);
		pageRoot.setAt(2, 1);
		pageRoot.setChildAt(0, pageGroup);
		return pageRoot;
	}
}
