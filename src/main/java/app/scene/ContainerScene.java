/*
 * Base scene that keeps a content node at child 0 and, when flag 2 is set in slot 3, a menu layer
 * at child 1. The menu layer's alt item carries the title node, the overlay that createExtraNode
 * builds, and an optional header sprite. Most child management is forwarded to the alt item of the
 * primary layer set, found by searching the overlay's first child for a type-512 node, so it needs
 * onPrepare to have built that structure. Layout, bounds clipping and rendering treat the content
 * and overlay nodes side by side. Each is drawn either by its own paint callback or through a
 * resolved widget. Subclasses override createExtraNode, createTitleNode, hasHeader and
 * shouldDismiss to add their own items and button handling.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.item.FrameSprite;
import ads.item.GridFrame;
import ads.loader.GameScene;
import ads.loader.Filterable;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import app.element.AbstractRenderer;
import app.element.FovInterpolator;
import app.element.Renderer3D;
import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.geom3d.Rect2D;
import app.layout.AbstractWidget;
import app.layout.ColorUtil;
import app.layout.Graphics;
import app.layout.LayoutUtils;
import app.layout.PaintCallback;
import app.layout.WidgetProvider;
import app.math.MathUtil;
import app.property.PropertyBag;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.MatrixStack;
import app.transform.Transform;
import text.layout.GlyphTarget;
import text.layout.TextLayout;
import ui.layout.OffsetLayout;

public class ContainerScene extends GameScene implements Filterable {
	protected static int titleColor;
	protected static int lineColor;
	/**
	 * Id pairs set into slot buffer 0 by the constructor; RateAppScene later replaces slot 0 with
	 * its own set.
	 */
	private static final IntPairSet FILTER_IDS;
	/**
	 * Set by attachHeader; shouldDismiss treats a click on it like back.
	 */
	private ListItemWidget headerActor;
	/**
	 * Set by createOverlayWithId; shouldDismiss treats a click on it like back.
	 */
	private ListItemWidget footerActor;
	/**
	 * Captured from getNextScene in onEnter2; onBeforeOpen activates it when flag 1048576 is set
	 * in slot 3.
	 */
	private GameScene titleNode;
	/**
	 * Last child bounds that differed from this node's own bounds. combineBounds clips this box
	 * again when the incoming bounds equal the node's current bounds, instead of clipping its own
	 * result a second time.
	 */
	private BoundingBox cachedBounds;
	/**
	 * Title format. It starts as FormatPart.EMPTY, and applyOverlayMask gives it to the primary
	 * layer set only when that set has no title part yet.
	 */
	private FormatPart sceneImage;
	/**
	 * Applied as word wrap on the title glyph target in applyOverlayMask.
	 */
	private boolean splitLinesEnabled;

	static {
		ContainerScene.titleColor = ColorUtil.packArgb(144, 155, 163, 255);
		ContainerScene.lineColor = -16711936;
		FILTER_IDS = new IntPairSet(new int[] { 508, 22 });
	}

	public ContainerScene(MenuScreen menuScreen, int pos, int stroke,
			ItemRef itemRef) {
		super(menuScreen, pos, stroke, itemRef);
		this.sceneImage = FormatPart.EMPTY;
		this.setAt(2, 256);
		this.setAt(3, 25165870);
		this.assign(2, false);
		// Child 0 holds the content, child 1 the menu layer (onPrepare).
		this.initCapacity(2, true);
		// The group is only configured when one exists.
		app.gesture.SceneNode gestureNode = this.getOrCreateGroup();
		if (gestureNode != null) {
			gestureNode.setDefaultFlags(31743);
			gestureNode.ensureChildren();
			gestureNode.setSelectable(true);
			gestureNode.resetMode();
		}
		this.setSlotBuffer(0, ContainerScene.FILTER_IDS);
		// The default comes from a property; setOverlayState or setSplitLinesEnabled can change it
		// before the next applyOverlayMask.
		this.splitLinesEnabled = menuScreen
				.getAttributes().getBoolean("sceneTitleSplitLinesEnabledDefault");
	}

	/**
	 * Starts from the painter's own flags and adjusts three bits from slot 3: 4194304 sets 0x2, a
	 * missing 8388608 clears 0x4, and a missing 16777216 clears 0x8. Example: painter flags 0xC
	 * with none of these set become 0x0.
	 */
	private void drawWithFlags(Graphics graphics, Transform transform,
			int painterAlpha, AbstractWidget painter, SceneNode painterNode) {
		int flags = painter.flagsFor(false);
		if (this.containsAnyAt(3, 4194304)) {
			flags |= 0x2;
		}
		if (!this.containsAnyAt(3, 8388608)) {
			flags &= 0xFFFFFFFB;
		}
		if (!this.containsAnyAt(3, 16777216)) {
			flags &= 0xFFFFFFF7;
		}
		painter.draw(graphics, painterNode, painterAlpha, flags);
	}

	/**
	 * Used when the node is both a PaintCallback and a WidgetProvider: the node paints itself with
	 * the alpha given.
	 */
	private void drawDirect(Graphics graphics, Transform transform,
			int painterAlpha, SceneNode painterNode) {
		((PaintCallback) painterNode).paint(graphics, transform, painterAlpha);
	}

	/**
	 * Falls back to the scene context's widget unless the node provides a non-null widget of its
	 * own. A null node also gets the context widget, since null is not an instance of
	 * WidgetProvider.
	 */
	private AbstractWidget resolveRenderer(SceneNode painterNode) {
		AbstractWidget widget = this.getSceneContext().getWidget();
		if (painterNode instanceof WidgetProvider) {
			AbstractWidget nodeWidget = ((WidgetProvider) painterNode).getWidget();
			if (nodeWidget != null) {
				widget = nodeWidget;
			}
		}
		return widget;
	}

	/**
	 * A null node, or one with only one of the two interfaces, returns false and is drawn through
	 * a widget.
	 */
	private boolean isDirectlyDrawable(SceneNode node) {
		if ((node instanceof PaintCallback) && (node instanceof WidgetProvider)) {
			return true;
		}
		return false;
	}

	public final void initOverlayBBox() {
		this.applyOverlayBBox("sceneOverlayBBoxMedium");
	}

	public final void applyOverlayBBox(String bboxKey) {
		this.applyOverlayBBoxKeys(bboxKey, "sceneOverlayBBoxCoverage");
	}

	/**
	 * A unit box from the first key is ignored unless sceneOverlayBBoxFullEnabled is set; overlay
	 * and background bounds then stay as they were. Once the session's feature set is ready, the
	 * box is blended with sceneOverlayControllerBBoxCoverage through interpolateFrom. The
	 * direction comes from sceneOverlayBBoxDir, and the background bounds from the second key.
	 */
	public void applyOverlayBBoxKeys(String spatialBoundsKey,
			String secondaryBoundsKey) {
		MenuScreen menuScreen = (MenuScreen) this.getSceneContext();
		PropertyBag propertyBag = menuScreen.getAttributes();
		BoundingBox spatialBounds = menuScreen.getStyleBox(spatialBoundsKey);
		if (spatialBounds.isUnit()
				&& !propertyBag.getBoolean("sceneOverlayBBoxFullEnabled")) {
			return;
		}
		if (this.getSceneSession().isFeatureSetReady()) {
			BoundingBox combined = new BoundingBox();
			combined.interpolateFrom(spatialBounds, new BoundingBox(menuScreen.getStyleBox("sceneOverlayControllerBBoxCoverage")));
			spatialBounds = combined;
		}
		this.setOverlay(spatialBounds, propertyBag.getInt("sceneOverlayBBoxDir"));
		this.setBackgroundBounds(menuScreen.getStyleBox(secondaryBoundsKey));
	}

	public void setContentNode(SceneNode contentNode) {
		this.setChildAt(0, contentNode);
	}

	/**
	 * A leading "Scene" becomes "Scn", and everything from the first "UIJ" onwards is cut.
	 * Example: "SceneMenuUIJ2" becomes "ScnMenu", and "SceneGameWorldExit" becomes
	 * "ScnGameWorldExit".
	 */
	protected void setSceneName(String s) {
		if (s.startsWith("Scene")) {
			s = "Scn" + s.substring(5);
		}
		int index;
		if ((index = s.indexOf("UIJ")) != -1) {
			s = s.substring(0, index);
		}
		this.setName(s);
	}

	/**
	 * Places the node at child 0 of the overlay layer's alt item, the spot getParentGroup reads,
	 * so the overlay layer must already exist. A null node empties that child. releaseLayer then
	 * refreshes the main item of the primary layer set found under the new node.
	 */
	public void setOverlayNode(SceneNode sceneNode) {
		SlotHolder overlayLayer = this.getOverlayLayer();
		SceneNode overlayContainer = overlayLayer.getAltItem();
		if (sceneNode != null) {
			sceneNode.setAt(2, 16);
		}
		overlayContainer.setChildAt(0, sceneNode);
		this.releaseLayer(this.getPrimaryLayerSet());
	}

	/**
	 * Both widgets get the same integer rectangle, and the casts truncate. Example: minX 10.7 and
	 * a width of 99.9 give 10 and 99.
	 */
	@Override
	public void applyLayout(BoundingBox boundingBox) {
		SceneNode contentNode = this.getContentNode();
		SceneNode overlayNode = this.getOverlayNode();
		if (contentNode != null) {
			AbstractWidget contentRenderer = this.resolveRenderer(contentNode);
			contentRenderer.setBoundsRect((int) boundingBox.minX, (int) boundingBox.minY,
					(int) boundingBox.getSizeX(), (int) boundingBox.getSizeY());
		}
		if (overlayNode != null) {
			AbstractWidget overlayRenderer = this.resolveRenderer(overlayNode);
			overlayRenderer.setBoundsRect((int) boundingBox.minX, (int) boundingBox.minY,
					(int) boundingBox.getSizeX(), (int) boundingBox.getSizeY());
		}
	}

	/**
	 * Keeps the current splitLinesEnabled, so only the title format changes.
	 */
	public final void applyTitlePaint(FormatPart format) {
		this.setOverlayState(format, this.splitLinesEnabled);
	}

	@Override
	public void refreshChildren() {
		this.getLayerOwner().refreshChildren();
	}

	public void setOverlayState(FormatPart format, boolean b) {
		this.sceneImage = format;
		this.setSplitLinesEnabled(b);
		this.applyOverlayMask();
	}

	@Override
	public int getChildIndex(SceneNode child) {
		return this.getLayerOwner().getChildIndex(child);
	}

	public void setSplitLinesEnabled(boolean splitLinesEnabled) {
		this.splitLinesEnabled = splitLinesEnabled;
	}

	/**
	 * Acts only when flag 8 is set in slot 3. An existing title part is kept, so a later format
	 * passed through setOverlayState reaches it only if none was set. The glyph slot and word wrap
	 * are reapplied on every call.
	 */
	protected void applyOverlayMask() {
		if (this.containsAnyAt(3, 8)) {
			SlotHolder primaryLayerSet = this.getPrimaryLayerSet();
			if (primaryLayerSet != null) {
				if (primaryLayerSet.getTitlePart() == null) {
					primaryLayerSet.setTitlePart(this.sceneImage);
				}
				SceneNode mainItem = primaryLayerSet.getTitleNode();
				if (mainItem instanceof GlyphTarget) {
					GlyphTarget glyphTarget = (GlyphTarget) mainItem;
					glyphTarget.attach(this.getOverlayImageSlot());
					glyphTarget.setWordWrap(this.splitLinesEnabled);
				}
			}
		}
	}

	@Override
	protected int initialSize() {
		return 4;
	}

	/**
	 * Filterable answers: every filter type is accepted, and every node and item id gets 1.
	 */
	@Override
	public boolean acceptsAll(int filterType) {
		return true;
	}

	@Override
	public int acceptsAny(SceneNode sceneNode, int itemId) {
		return 1;
	}

	/**
	 * True while no overlay bounds are set. hasHeader returns the opposite, and the text slot
	 * getters pick entries 0 and 2 instead of 3 and 4 when this is true.
	 */
	@Override
	public boolean isOverlay() {
		return this.getOverlayBounds() == null;
	}

	@Override
	protected void onEnter2() {
		super.onEnter2();
		this.titleNode = this.getNextScene();
	}

	public final ListItemWidget createDefaultOverlay(SlotHolder slotHolder) {
		return this.createOverlay(slotHolder, 1650549611);
	}

	public final ListItemWidget createOverlay(SlotHolder slotHolder, int id) {
		return this.createOverlayWithId(slotHolder, 7, id);
	}

	/**
	 * Adds a footer only when flag 4 is set in slot 3 and hasHeader is false. Otherwise it returns
	 * null and leaves footerActor unchanged. The created item goes into the holder and is
	 * remembered for shouldDismiss.
	 */
	public final ListItemWidget createOverlayWithId(SlotHolder slotHolder,
			int layer, int id) {
		ListItemWidget sceneNode = null;
		if (this.containsAnyAt(3, 4) && !this.hasHeader()) {
			FormatPart format = this.getSceneContext().createFrameElement(id);
			sceneNode = this.createSpriteLayer(layer, format);
			slotHolder.addItem(sceneNode);
			this.footerActor = sceneNode;
		}
		return sceneNode;
	}

	/**
	 * Without stuck bounds, the input is copied unchanged. Otherwise it is first blended with
	 * them. Then, for FrameSprite content with an overlay index, the box is reshaped around its
	 * centre to the frame's aspect ratio: index 0 keeps the width and derives the height, while
	 * any other index keeps the height and derives the width. When b is true, the kept side is
	 * first rescaled by average scale over that axis's scale. A swapped frame index uses the
	 * opposite ratio.
	 */
	protected BoundingBox clipBounds(BoundingBox inputBounds,
			BoundingBox boundingBox2, BoundingBox stuckState,
			int overlayIndex, boolean b) {
		if (stuckState == null) {
			boundingBox2.copyFrom(inputBounds);
		} else {
			boundingBox2.interpolateFrom(inputBounds, stuckState);
			SceneNode contentNode = this.getContentNode();
			if ((contentNode instanceof FrameSprite) && (overlayIndex != -1)) {
				FrameSprite frameSprite = (FrameSprite) contentNode;
				GridFrame gridFrame = frameSprite.getRegion();
				float centerX = boundingBox2.getCenterX();
				float centerY = boundingBox2.getCenterY();
				if (overlayIndex == 0) {
					float width = boundingBox2.getSizeX();
					if (b) {
						width *= this.getSceneContext().getAverageScale() / this.getSceneContext().getScale(0);
						float halfWidth = width / 2.0f;
						boundingBox2.minX = centerX - halfWidth;
						boundingBox2.maxX = centerX + halfWidth;
					}
					float height = (LayoutUtils.isSwapped(frameSprite
							.getFrameIndex()) ? gridFrame
							.getInverseAspectRatio() : gridFrame.getAspectRatio())
							* width;
					final float maxHeight = boundingBox2.getSizeY();
					// If the derived side is too large, the kept side shrinks instead. Example:
					// width 200 and ratio 0.75 give height 150. In a box 100 high, the width
					// becomes 200 * 100 / 150, about 133.3, and the height becomes 100.
					if (height > maxHeight) {
						width *= maxHeight / height;
						height = maxHeight;
						final float halfWidth = width / 2.0f;
						boundingBox2.minX = centerX - halfWidth;
						boundingBox2.maxX = centerX + halfWidth;
					}
					final float halfHeight = height / 2.0f;
					boundingBox2.minY = centerY - halfHeight;
					boundingBox2.maxY = centerY + halfHeight;
				} else {
					float height = boundingBox2.getSizeY();
					if (b) {
						height *= this.getSceneContext().getAverageScale() / this.getSceneContext().getScale(1);
						final float halfHeight = height / 2.0f;
						boundingBox2.minY = centerY - halfHeight;
						boundingBox2.maxY = centerY + halfHeight;
					}
					float width = (LayoutUtils.isSwapped(frameSprite
							.getFrameIndex()) ? gridFrame.getAspectRatio() : gridFrame
							.getInverseAspectRatio())
							* height;
					final float maxWidth = boundingBox2.getSizeX();
					if (width > maxWidth) {
						height *= maxWidth / width;
						width = maxWidth;
						final float halfHeight = height / 2.0f;
						boundingBox2.minY = centerY - halfHeight;
						boundingBox2.maxY = centerY + halfHeight;
					}
					final float halfWidth = width / 2.0f;
					boundingBox2.minX = centerX - halfWidth;
					boundingBox2.maxX = centerX + halfWidth;
				}
			}
		}
		return boundingBox2;
	}

	/**
	 * Header and footer sprites go through here, and each gets mode 65541 on its group.
	 */
	protected ListItemWidget createSpriteLayer(int layer, FormatPart paint) {
		ListItemWidget sceneNode = this.createEffectWithArgs(layer, paint, null);
		sceneNode.getGroup().setMode3(65541);
		return sceneNode;
	}

	/**
	 * No overlay by default; setOverlayNode(null) then leaves child 0 of the layer empty.
	 */
	protected SceneNode createExtraNode() {
		return null;
	}

	/**
	 * Without background bounds, this is a plain one-slot sprite. Otherwise it is element 27, cast
	 * to OffsetLayout and offset from those bounds. Either way flag 16 is set in slot 2, as
	 * setOverlayNode does for the overlay.
	 */
	protected SceneNode createTitleNode() {
		UiScene sceneContext = this.getSceneContext();
		BoundingBox titleBounds = this.getBackgroundBounds();
		SceneNode sceneNode;
		if (titleBounds == null) {
			sceneNode = sceneContext.createSpriteSized(1, false);
		} else {
			OffsetLayout offsetLayout = (OffsetLayout) sceneContext
					.createElement(27);
			offsetLayout.clearAt(2, 1);
			offsetLayout.setOffsetFrom(titleBounds);
			sceneNode = offsetLayout;
		}
		sceneNode.setAt(2, 16);
		return sceneNode;
	}

	@Override
	protected void finishExit() {
		// The gesture root is deselected before the base exit runs.
		app.gesture.SceneNode gestureNode = this.getGroup();
		if (gestureNode != null) {
			gestureNode.deselectRoot();
		}
		super.finishExit();
	}

	/**
	 * Needs first() to differ from 518, flag 4 in slot 3, and hasHeader true. That is the opposite
	 * hasHeader condition from createOverlayWithId's footer.
	 */
	protected void attachHeader(SceneNode rootNode) {
		if (this.first() != 518 && this.containsAnyAt(3, 4) && this.hasHeader()) {
			rootNode.addChild(this.headerActor = this
					.createSpriteLayer(22, this.getSceneContext().createFrameElement(1667329635)));
		}
	}

	/**
	 * Type 512 is the same type getPrimaryLayerSet searches for.
	 */
	protected SlotHolder createMenuLayer() {
		return this.getSceneContext().createItemFrame(512, 3);
	}

	/**
	 * With overlay bounds set, there are two cases. If this node's bounds equal the incoming box,
	 * the cached earlier input is clipped instead, or the incoming box when nothing is cached yet.
	 * Otherwise the incoming box is cached and used. The chosen box is clipped against the overlay
	 * bounds using the current overlay index and suspended state.
	 */
	@Override
	protected BoundingBox combineBounds(BoundingBox childNodeBounds,
			BoundingBox boundingBox2) {
		BoundingBox overlayBounds = this.getOverlayBounds();
		BoundingBox sourceBounds;
		if (overlayBounds != null) {
			BoundingBox bounds = this.getBoundsNode();
			if (bounds != null && bounds.equalsBox(childNodeBounds)) {
				sourceBounds = this.cachedBounds;
				if (sourceBounds == null) {
					sourceBounds = childNodeBounds;
				}
			} else {
				if (this.cachedBounds == null) {
					this.cachedBounds = new BoundingBox();
				}
				this.cachedBounds.copyFrom(childNodeBounds);
				sourceBounds = childNodeBounds;
			}
		} else {
			sourceBounds = childNodeBounds;
		}
		return this.clipBounds(sourceBounds, boundingBox2, overlayBounds,
				this.getOverlayIndex(), this.isSuspended());
	}

	@Override
	protected void onBeforeOpen() {
		super.onBeforeOpen();
		if (this.titleNode != null && this.containsAnyAt(3, 1048576)) {
			this.getRootHandler().activate(this.titleNode);
		}
	}

	@Override
	public void render(Graphics graphics, Transform transform,
			int styleBits2) {
		// Flag 1024 gates all drawing.
		if (!this.containsAny(1024)) {
			return;
		}
		boolean b = true;
		final SceneNode contentNode = this.getContentNode();
		final SceneNode overlayNode = this.getOverlayNode();
		final boolean directlyDrawable = this
				.isDirectlyDrawable(contentNode);
		final boolean directlyDrawable2 = this
				.isDirectlyDrawable(overlayNode);
		AbstractWidget abstractWidget = this.resolveRenderer(contentNode);
		final AbstractWidget resolveRenderer = this.resolveRenderer(overlayNode);
		// When neither node paints itself, the scene as a whole is drawn by one widget: the
		// content's, or else the overlay's. Nothing is drawn without a widget or without any node.
		// This path uses the incoming alpha unscaled.
		if (!directlyDrawable && !directlyDrawable2) {
			if (abstractWidget == null) {
				abstractWidget = resolveRenderer;
			}
			if (abstractWidget == null || (contentNode == null && overlayNode == null)) {
				return;
			}
			b = false;
		}
		if (b) {
			// Example: scene alpha 128 and incoming 255 give 128 * 255 / 255 = 128.
			int alpha = this.getAlpha();
			if (alpha != 255) {
				styleBits2 = alpha * styleBits2 / 255;
			}
			if (directlyDrawable) {
				this.drawDirect(graphics, transform, styleBits2, contentNode);
			} else if (contentNode != null) {
				this.drawWithFlags(graphics, transform, styleBits2,
						abstractWidget, contentNode);
			}
			if (directlyDrawable2) {
				this.drawDirect(graphics, transform, styleBits2, overlayNode);
				return;
			}
			if (overlayNode == null) {
				return;
			}
			abstractWidget = resolveRenderer;
		}
		// Reached for the whole-scene path, which draws this, or for an overlay that does not
		// paint itself, which is drawn with its own widget.
		this.drawWithFlags(graphics, transform, styleBits2, abstractWidget,
				b ? overlayNode : this);
	}

	/**
	 * The holder that createExtraNode fills: a new primary layer (type 512) of this scene.
	 */
	@Override
	public SlotHolder getSlotHolder() {
		return this.getPrimaryLayer();
	}

	public final SceneNode getContentNode() {
		return this.childAt(0);
	}

	@Override
	public void addChild(SceneNode child) {
		this.getLayerOwner().addChild(child);
	}

	public void appendChild(SceneNode child) {
		this.getLayerOwner().addChild(child);
	}

	/**
	 * Runs only at the top of the matrix stack once the feature set is ready. It derives a scale
	 * from the viewport height, the focal distance and tanHalfDivided of the renderer angle and
	 * viewport aspect. It then moves the bounds centre onto the viewport centre. Example: viewport
	 * left 0, width 800, bounds centre x 100 and scale 2 give tx = 400 - 200 = 200, so that centre
	 * lands at x 400.
	 */
	@Override
	public void updateTransforms(MatrixStack matrixStack, boolean b) {
		AppEngine activity;
		Transform transformAndGet;
		if (matrixStack.getTop() == 0 && (activity = this.getSceneSession()).isFeatureSetReady()) {
			AbstractRenderer renderer = activity.getRemoteConfig();
			Renderer3D renderer3D = (Renderer3D) renderer.getRoot();
			Rect2D viewport = renderer3D.getViewport();
			float depth = renderer.getWrapper().getFocalDistance();
			float aspect = (float) viewport.width / viewport.height;
			float tanHalfDivided = MathUtil.tanHalfDivided(renderer.getAngle(), aspect);
			float computeScale = FovInterpolator.computeScale(
					viewport.height, depth, tanHalfDivided);
			BoundingBox bounds = this.getBoundsNode();
			Transform localTransform = this.getLocalTransform();
			Transform child = localTransform.obtainScratch(1);
			child.reset();
			child.setScaleXY(computeScale);
			child.translateBy(1, viewport.left + viewport.width / 2 - bounds.getCenterX() * computeScale,
					viewport.top + viewport.height / 2 - bounds.getCenterY() * computeScale, 0.0f);
			// This extra matrix wraps the base pass and is popped afterwards, so the stack depth
			// is unchanged.
			transformAndGet = matrixStack.pushAndGet();
			transformAndGet.composeWith(0, child);
			// Scratch slot 1 is released right after composing, so child must not be used past
			// this point.
			localTransform.releaseScratch(1);
			// PointerTrailScene instances skip the target frame draw.
			if (!(this instanceof PointerTrailScene)) {
				renderer3D.drawTargetFrame(((Renderer3D) renderer.getRoot())
						.getTarget(0), tanHalfDivided, computeScale);
			}
		} else {
			transformAndGet = null;
		}
		super.updateTransforms(matrixStack, b);
		if (transformAndGet != null) {
			matrixStack.pop();
		}
	}

	protected final ListItemWidget getFooterActor() {
		return this.footerActor;
	}

	protected final ListItemWidget getHeaderActor() {
		return this.headerActor;
	}

	@Override
	public SceneNode getChild(int i) {
		return this.getLayerOwner().getChild(i);
	}

	/**
	 * Returns null without a primary layer set, so the forwarding methods need onPrepare to have
	 * run with flag 2 set.
	 */
	protected final SceneNode getLayerOwner() {
		final SlotHolder primaryLayerSet = this.getPrimaryLayerSet();
		if (primaryLayerSet != null) {
			return primaryLayerSet.getAltItem();
		}
		return null;
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
		// The content node is created even when flag 2 is not set.
		this.setContentNode(this.createTargetNode());
		// Order matters. The menu layer must be child 1 before setOverlayNode and attachHeader
		// read it through getOverlayLayer. The overlay must be in place before applyOverlayMask
		// searches beneath it for the primary layer set.
		if (this.containsAnyAt(3, 2)) {
			final SceneNode titleNode = this.createTitleNode();
			final SlotHolder slotHolder = this.createMenuLayer();
			slotHolder.setAt(2, 16);
			slotHolder.setAltItem(titleNode);
			this.setChildAt(1, slotHolder);
			this.setOverlayNode(this.createExtraNode());
			this.attachHeader(this.getOverlayLayer().getAltItem());
			this.applyOverlayMask();
		}
	}

	protected TextLayout getBackgroundImageSlot() {
		if (this.isOverlay()) {
			return this.getSceneContext().getEntry(2);
		}
		return this.getSceneContext().getEntry(4);
	}

	@Override
	protected boolean shouldDismiss(SceneNode sceneNode) {
		// A header or footer click acts as back unless the scene is already exiting, and
		// dispatchBack's result decides it.
		boolean shouldDismiss = super.shouldDismiss(sceneNode);
		if (!shouldDismiss
				&& (sceneNode == this.headerActor || sceneNode == this.footerActor)
				&& !this.isExiting()) {
			shouldDismiss = this.dispatchBack();
		}
		// A button whose item carries a text (a store page or web link) opens it.
		if (!shouldDismiss && sceneNode instanceof ListItemWidget
				&& ((ListItemWidget) sceneNode).getData().text != null) {
			this.getSceneSession().openLink(((ListItemWidget) sceneNode).getData().text);
			shouldDismiss = true;
		}
		return shouldDismiss;
	}

	protected TextLayout getOverlayImageSlot() {
		if (this.isOverlay()) {
			return this.getSceneContext().getEntry(0);
		}
		return this.getSceneContext().getEntry(3);
	}

	public final SlotHolder getOverlayLayer() {
		return (SlotHolder) this.getOverlayNode();
	}

	protected final GameScene getTitleLayer() {
		return this.titleNode;
	}

	@Override
	public int childCount() {
		return this.getLayerOwner().childCount();
	}

	@Override
	protected void onDetach() {
		// The content is detached before it is released to the scene context. The overlay is
		// destroyed but stays at child 1.
		super.onDetach();
		final SceneNode contentNode = this.getContentNode();
		if (contentNode != null) {
			this.setContentNode(null);
			this.getSceneContext().releaseElement(contentNode);
		}
		final SceneNode overlayNode = this.getOverlayNode();
		if (overlayNode != null) {
			overlayNode.destroy();
		}
	}

	/**
	 * Null when the overlay layer or its alt item is missing; otherwise child 0 of that alt item,
	 * the node setOverlayNode placed.
	 */
	@Override
	public final SceneNode getParentGroup() {
		final SlotHolder overlayLayer = this.getOverlayLayer();
		if (overlayLayer != null) {
			SceneNode sceneNode = overlayLayer.getAltItem();
			if (sceneNode != null) {
				sceneNode = sceneNode.childAt(0);
			}
			return sceneNode;
		}
		return null;
	}

	public final FormatPart getOverlayPaint() {
		return this.sceneImage;
	}

	public SceneNode getOverlayNode() {
		return this.childAt(1);
	}

	protected boolean hasHeader() {
		return !this.isOverlay();
	}

	/**
	 * The found node is cast, so whatever the query returns for type 512 must be a SlotHolder.
	 */
	public final SlotHolder getPrimaryLayerSet() {
		SlotHolder slotHolder = null;
		final SceneNode parentGroup = this.getParentGroup();
		if (parentGroup != null) {
			slotHolder = (SlotHolder) SceneNodes.queryFirstAt(parentGroup, 512, -2);
		}
		return slotHolder;
	}

	/**
	 * If this scene is the root handler's current layer, applyFlags(1) gives the result. Otherwise
	 * the scene is refreshed and the call counts as handled.
	 */
	protected boolean dispatchBack() {
		final AppScreen rootHandler = this.getRootHandler();
		if (rootHandler.getCurrentLayer() == this) {
			return rootHandler.applyFlags(1);
		}
		this.refreshScene();
		return true;
	}

	protected final void releaseLayerOfOverlay() {
		this.releaseLayer(this.getOverlayLayer());
	}

	/**
	 * A null holder is ignored.
	 */
	protected void releaseLayer(SlotHolder slotHolder) {
		if (slotHolder != null) {
			slotHolder.refreshMainItem();
		}
	}
}
