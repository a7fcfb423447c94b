package ads.loader;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.item.PivotSprite;
import ads.item.TextLabel;
import app.format.FormatPart;
import app.listeners.ApplyListener;
import app.format.IntPart;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.layout.AbstractWidget;
import app.layout.ColorUtil;
import app.layout.Component;
import app.layout.LayoutUtils;
import app.layout.RenderHost;
import app.layout.SceneRenderer;
import app.property.PropertyBag;
import app.resource.Resource;
import app.resource.ResourceCallback;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;
import text.layout.FontCache;
import text.layout.FontGlyph;
import text.layout.TextLayout;
import ui.layout.ListLayout;
import ui.layout.MarginLayout;

/**
 * The engine entity for UI screens.
 * It keeps the design size, the screen size and the scales derived from them,
 * defines the default UI style attributes and creates the UI's fonts, lists and
 * list items.
 */
public abstract class UiScene extends
		SceneRenderer implements
		ResourceCallback {
	/** Design width; replaced by the screen width if it is 0 when the screen size is set. */ 
	private int designWidth;
	/** Design height; replaced by the screen height if it is 0 when the screen size is set. */
	private int designHeight;
	
	/**
	 * Screen width over design width, times the width of the controller coverage box.
	 */
	private float scaleX;
	/**
	 * Screen height over design height, times the height of the controller coverage box.
	 */
	private float scaleY;
	
	/**
	 * Mean of the screen width relative to 800 and the screen height relative to 480.
	 */
	private float uiScale;
	
	/**
	 * Two slots, indexed 0 and 1; each stays null until setLayer first fills it.
	 */
	private IntPairSet[] layers2;
	
	/**
	 * Screen size as last given to setScreenSize; 0 until then.
	 */
	private int width;
	private int height;
		
	/** The root element; it is not destroyed by {@link #releaseElement(SceneNode)}. */
	private SceneNode rootElement;
	
	/**
	 * @param width Design width of the UI.
	 * @param height Design height of the UI.
	 */
	public UiScene(AppEngine engine,
			RenderHost host,
			AbstractWidget rootElement,
			int width, int height) {
		// The constructor runs in this order: layer slots, design size, root draw order, fonts,
		// then initialize(). That way onSetup() already sees the fonts and the design size.
		super(engine, host, rootElement);
		layers2 = new IntPairSet[2];		
		setDesignSize(width, height);
		rootElement.setDrawOrder(getAttributes().getInt("colorBackgroundDefault"));
		createDefaultFonts();
		initialize();
	}
	
	
	protected static void putStyleNumber(PropertyBag bag, 
			String styleName, int strength, float n) {
		bag.setFloatAt(styleName, strength, n);
	}
	
	
	private final void createLayer(int index,
			final IntPairSet pairs) {
		// The second argument is never below 8: a set of 3 pairs gives (3, 8), and a set of 20
		// pairs gives (20, 20).
		layers2[index] = new IntPairSet(pairs.size(),
				Math.max(pairs.size(),8));
		layers2[index].addAll(pairs);
	}
	
	/** @return The stored vector, or null if an empty array is stored. */
	protected static VecF3D getStyleVector3(PropertyBag bag, String styleName) {
		// Expects the float array that putStyleVector stores, which holds either 0 or 3
		// components. Any other stored type fails the cast.
		final float[] componentsCh = (float[])bag.get(styleName);
		return componentsCh.length > 0 ?
				new VecF3D(componentsCh[0], componentsCh[1], componentsCh[2]) : null;
	}
	
	/**
	 * The font is created and bound under the same id.
	 */
	private TextLayout createFontSlot(final int id) {
		final TextLayout style = createFont(id);
		bindRenderCallback(id, style);
		return style;
	}
	
	
	/**
	 * Create a margin layout with the given margins.
	 * @param subtype Subtype of the margin layout object.
	 * @param capacity Capacity passed to initCapacity() of the returned node.
	 */
	public SceneNode createBorderFrame(int subtype, int capacity,
			float width0, float height0, float width1, float height1) {
		// Type 26 must produce a MarginLayout, or the cast fails.
		final MarginLayout borderFrame = (MarginLayout)
			newObjectOfSubtype(26, subtype);
		borderFrame.setMargin4(width0, height0, width1, height1);
		borderFrame.initCapacity(capacity, true);		
		return borderFrame;
	}
	
	/**
	 * Create an edge element wrapping a new list element.
	 * @param container Receives the wrapped list element at index 0.
	 */
	public SceneNode createPaddedGroup(ChildContainer[] container, int id) {
		// Subtype 1 with capacity 1, which leaves room for the single list child added below.
		final SceneNode grouped = createEdgeElement(1, 1);
		final SceneNode child = createIndexedElement(id);
		grouped.addChild2(child);
		container[0] = child;
		return grouped;
	}
	
	public final SlotHolder createFlaggedWidget(int type, int id,
			int flags) {
		// The flags are passed as the creation parameter.
		return (SlotHolder)newObjectWith(type, id, new Integer(flags));
	}
	
	/** Create a container for items, usually. */
	public final SlotHolder createItemFrame(int type, int id) {
		// Clears bit 0x800000 from the attribute. The default itemFrameFlags value is exactly
		// 0x800000, so with the defaults the frame gets flags 0.
		return createFlaggedWidget(type, id,
				getAttributes().getInt("itemFrameFlags") & ~0x800000);
	}
	
	/** Create a list widget based on preset style instead of explicitly specified gap. */
	public final ListContainer createListElement(int typeIndex, int id,
			int direction) {
		// The direction also picks the scale axis for the gap: 0 uses scaleX, 1 uses scaleY, and
		// any other value uses the average.
		return createListElementWithGap(typeIndex, id, direction,
				getScaledGap("listElementGapIdeal", direction));
	}
	
	/**
	 * Create a list widget with {@code typeIndex} as id.
	 * @param gap Spacing between elements.
	 */
	public final ListContainer createListElementWithGap(int typeIndex, int id,
			int direction, float gap) {
		return createListElementFor(typeIndex, new Spot(id, direction, gap));
	}
	
	/**
	 * Return a new list container created from {@code spot}.
	 */
	public final ListContainer createListElementFor(final int typeIndex,
			final Spot spot) {
		// Type 506 receives the whole Spot (id, direction, gap) as its parameter.
		return (ListContainer)newObjectWith(506, typeIndex, spot);
	}
	
	/** Create list using default direction. */
	public final ListContainer createDefaultList() {
		return createListWithDirection(
				getAttributes().getInt("listDirectionDefault"));
	}
	
	/** Create a list widget in a specific direction. */
	public final ListContainer createListWithDirection(final int direction) {
		return createListElement(0, 0, direction);
	}
	
	public final GameScene createWidget(int type, int id,
			ItemRef source) {
		return createWidgetAndInit(type, id, source, false);
	}
	
	/**
	 * @param disabled If true the element is created with newObjectSkipFlag().
	 */
	public final GameScene createWidgetAndInit(final int type, int id,
			ItemRef source, boolean disabled) {
		// Creation may yield null. Callers get that null back, and enterSilently() runs only on a
		// real element.
		final GameScene element = (GameScene)
			(disabled ? newObjectSkipFlag(type, id, source) :
					newObjectWith(type, id, source));
		if (element != null) {
			element.enterSilently();
		}
		return element;
	}
	
	/** Hook for subclasses; the default implementation does nothing. */
	protected void onWidgetAdded(GameScene element) {
	}
	
	/** Convert {@code pos} into UI coordinates. */
	public final void toUiCoordinates(VecF3D pos) {
		// Undoes the scale that renderElementScaled applies with bit 1 and flips y. With a
		// world-to-UI scale of 1 and an average scale of 2 the factor is 0.5, so (4, 6, z) becomes
		// (2, -3, z). This needs setScreenSize first, because until then both scales are 0.
		final float zoomFactor = 1.0f / (getWorldToUiScale() * getAverageScale());
		pos.scaleByComponents(zoomFactor, -zoomFactor, 1);
	}
	
	/**
	 * Set the transform of a single element with both flags of
	 * {@link #renderElementScaled(SceneNode, float, int)} set.
	 */
	public final void renderElement(SceneNode element, float alpha) {
		// 3 sets bit 1 (average scale) and bit 2 (flat z).
		renderElementScaled(element, alpha, 3);
	}
	
	/**
	 * @param width Design width of the UI
	 * @param height Design height
	 */
	protected void setDesignSize(int width, int height) {
		designWidth = width;
		designHeight = height;
	}
	
	
	/**
	 * @param element Scene node 
	 */
	protected void setRootElement(SceneNode element) {
		rootElement = element;
	}
	
	protected void putStyleBox(PropertyBag bag, String styleName, BoundingBox box) {
		bag.put(styleName, box);
	}
	
	/**
	 * The last constructor step; overrides extend it and call it first.
	 */
	protected void initialize() {
		onSetup();
	}
	
	/**
	 * Reset the element's transform and set its scale and rotation.
	 * @param flags Bit 1 multiplies the scale by the average scale; bit 2 keeps the z scale at 1
	 * and moves the element along z by the depth of its bounds.
	 */
	public void renderElementScaled(SceneNode element, float scale, int flags) {
		element.markTransformDirty();
		float scaled = scale * getWorldToUiScale();
		if ((flags & 1) != 0) {
			scaled *= getAverageScale();
		}
		final BoundingBox bounds = element.getBoundsNode();
		final Transform transform = element.getTransformSynced();
		transform.reset();
		final boolean flat = (flags & 2) != 0;
		// A flat element keeps its depth unscaled.
		final float scaleZ = flat ? 1.0f : scaled;
		transform.scaleBy(1, scaled, scaled, scaleZ);
		transform.rotateEuler(1, 0.0f, 3.1415927f, getAttributes().getFloat("mainWorldElementToUIYaw"));
		if (flat) {
			// scaleZ is 1 here, so the shift equals the unscaled depth of the bounds.
			transform.translateBy(1, 0.0f, 0.0f, bounds.getSizeZ() * scaleZ);
		}
	}
	
	@Override
	protected Object createObject(int type, int id, Object param) {
		// Text labels start with the default text colour attribute.
		if (type == 112) {
			final TextLabel label = (TextLabel) super.createObject(type, id, param);
			label.setChannel(0, getAttributes().getInt("colorTextDefault"));
			return label;
		}
		if (type == 523) {
			// The ids do not map to modes in order: 1, 2, 3 and 4 give modes 2, 0, 1 and 3. Id 0
			// and unknown ids get a plain InputHandler.
			switch (id) {
			case 1:
				return new SlideTransition().setMode(2);
			case 2:
				return new SlideTransition().setMode(0);
			case 3:
				return new SlideTransition().setMode(1);
			case 4:
				return new SlideTransition().setMode(3);
			case 5:
				return new RotateTransition();
			default:
				return new InputHandler();
			}
		}
		switch (type) {
		case 513:
			return new TextureLayer(this, type, id);
		case 514:
			return new OverlayLayer(this, type, id);
		case 515:
			// Type 515 is served by a sprite of type 520, not of its own type.
			final PivotSprite sprite = getRectWithFlags(520);
			sprite.setChannel(0, ColorUtil.withChannel(-16777216, 0, 255));
			return sprite;
		default:
			return super.createObject(type, id, param);
		}
	}
	
	/** Copy {@code pairs} into the layer at {@code index}, creating the layer if needed. */
	protected final void setLayer(int index, IntPairSet pairs) {
		// index must be 0 or 1, the only slots the array has.
		final IntPairSet layer = layers2[index];
		if (layer == null) {
			createLayer(index, pairs);
		} else {
			layer.setAll(pairs);
		}
	}
	
	/** Store a vector as a float array; null is stored as an empty array. */
	protected final void putStyleVector(PropertyBag bag, String styleName, VecF3D vector) {
		// Storing null as an empty array is what lets getStyleVector3 return null.
		if (vector == null) {
			bag.put(styleName, new float[0]);
		} else {
			bag.put(styleName, new float[]{vector.x, vector.y, vector.z});
		}
	}
	
	/** Destroy the element unless it is the root element. */
	public void releaseElement(SceneNode element) {
		// The root is only destroyed through destroyRoot().
		if (element != rootElement) {
			element.destroy();
		}
	}
	
	/** @return The font for the given slot, or null for an unknown slot. */
	protected TextLayout createFont(int id) {
		// Slots 1, 3 and 5 derive from slot 0, and slot 4 from slot 2. Those source slots must
		// exist first (see createDefaultFonts).
		switch (id) {
		case 0:
			return createNodeList(160, 4, 1);
		case 1:
			return getFactory().derive(getEntry(0), 3);
		case 2:
			// With the defaults (96 against 160) the flags differ, so slot 2 gets its own layout.
			final int flags = getAttributes().getInt("fontFaceStyleFlagsText");
			if (flags != getAttributes().getInt("fontFaceStyleFlagsTitle")) {
				return createNodeList(flags, 2, 1);
			}
			// text and title flags match: same as slot 3
		case 3:
			return getFactory().derive(getEntry(0), 2);
		case 4:
			return getFactory().derive(getEntry(2), 1);
		case 5:
			return getFactory().derive(getEntry(0), 1);
		case 11:
			final TextLayout style = createNodeList(getAttributes().getInt("fontFaceStyleFlagsText"), 2, 1);
			style.setAutoResize(false);
			return style;
		default:
			return null;
		}
	}
	
	/** Set the screen size and recompute the scales. */
	public void setScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
		// When no design size is known, the screen size is used, which makes the size ratio 1.
		if (designWidth == 0 || designHeight == 0) {
			setDesignSize(width, height);
		}
		// This box must be defined; configureAttributes puts one in.
		final BoundingBox coverage = getStyleBox("sceneOverlayControllerBBoxCoverage");
		// Converting to float keeps the divisions from truncating as integers.
		final float screenWidth = width;
		// Example: a screen width of 1600 over a design width of 800, with a coverage width of
		// 0.5, gives scaleX 1.0.
		scaleX = screenWidth / designWidth * coverage.getSizeX();
		final float screenHeight = height;
		scaleY = screenHeight / designHeight * coverage.getSizeY();
		// Example: 1600x960 gives (2 + 2) / 2 = 2.
		uiScale = (screenWidth / 800.0f + screenHeight / 480.0f) / 2.0f;
	}
	
	public final TextLayout createTextStyle(FontGlyph glyph, int size) {
		return createTextStyle(glyph, size, 0.0f);
	}
	
	/** Wrap {@code element} in a new group. */
	public SceneNode wrapInGroup(SceneNode element) {
		final SceneNode group = createGroup();
		group.addChild2(element);
		return group;
	}
	
	public final TextLayout createTextStyle(FontGlyph glyph, int size, float scale) {
		return createTextStyle(glyph, size, scale, 0);
	}
	
	public TextLayout createTextStyle(FontGlyph glyph, int size, float scale, int flags) {
		return getFactory().createConfigured(glyph, size, scale, flags);
	}
	
	@Override
	protected void configureAttributes(PropertyBag bag) {
		super.configureAttributes(bag);
		bag.setInt("colorBackgroundDefault", -16777148);
		bag.setInt("colorTextDefault", -1);
		bag.setInt("colorTextTitleMinor", -1);
		bag.setInt("colorTextTitleTitle", -1);
		bag.setInt("colorTextTitleLabel", -1);
		// createFont compares the text and title flags, and slot 2 shares slot 3's font only when
		// they match.
		bag.setInt("fontFaceStyleFlagsText", 96);
		bag.setInt("fontFaceStyleFlagsTitle", 160);
		// Equal to 0x800000, the bit that createItemFrame clears.
		bag.setInt("itemFrameFlags", 8388608);
		bag.setInt("listDirectionDefault", 1);
		putDefaultGap(bag, "listElementGapIdeal");
		putDefaultGap(bag, "listEdgeGapIdealMin");
		putDefaultGap(bag, "listEdgeGapIdealMax");
		putDefaultGap(bag, "buttonGroupEdgeGapIdeal");
		putDefaultGap(bag, "buttonGroupSceneMainEdgeGapIdeal");
		bag.setFloat("buttonGroupGapIdeal", 0.0f);
		putStyleVector(bag, "buttonGroupAnchorIdealPositive", LayoutUtils.createAlignment(18));
		putStyleVector(bag, "buttonGroupAnchorIdealNegative", LayoutUtils.createAlignment(17));
		putStyleVector(bag, "buttonGroupLineAnchorIdealPositive", LayoutUtils.createAlignment(34));
		putStyleVector(bag, "buttonGroupLineAnchorIdealNegative", LayoutUtils.createAlignment(33));
		bag.setBoolean("singleSceneScreensNested", true);
		final BoundingBox full = BoundingBox.unitBox();
		putStyleBox(bag, "sceneOverlayBBoxMedium", BoundingBox.copyOf(full));
		putStyleBox(bag, "sceneOverlayBBoxLarge", BoundingBox.copyOf(full));
		putStyleBox(bag, "sceneOverlayBBoxMax", BoundingBox.copyOf(full));
		putStyleBox(bag, "sceneOverlayBBoxEditor", new BoundingBox(0.0f, 0.0f, 0.0f, 1.0f, 0.925f, 1.0f));
		putStyleBox(bag, "sceneOverlayBBoxCoverage", BoundingBox.copyOf(full));
		putStyleBox(bag, "sceneOverlayBBoxCoverageEditor", new BoundingBox(0.01f, 0.05f, 0.0f, 0.99f, 1.0f, 1.0f));
		bag.setInt("sceneOverlayBBoxDir", -1);
		bag.setBoolean("sceneOverlayBBoxFullEnabled", true);
		// Chosen once, when the defaults are defined, from whether a controller is present at that
		// moment.
		putStyleBox(bag, "sceneOverlayControllerBBoxCoverage", getContext().hasController()
				? new BoundingBox(0.25f, 0.3f, 0.75f, 0.7f) : BoundingBox.unitBox());
		bag.setBoolean("sceneBackgroundFullCoverageDefault", false);
		bag.setBoolean("sceneTitleSplitLinesEnabledDefault", true);
		bag.setFloat("mainWorldElementToUIScale", 1.0f);
		bag.setFloat("mainWorldElementToUIYaw", 3.1415927f);
		bag.setFloat("uiAnimationSeconds", 0.25f);
	}
	
	public TextLayout createDefaultText(float scale) {
		return createTextStyle(getFactory().findGlyphSized("Arial", 128, -3, scale), -3, scale);
	}
	
	public SceneNode createGroup() {
		final SceneNode group = createSprite(1);
		group.setAt(2, 128);
		return group;
	}
	
	/**
	 * A node with room for {@code size} children. Unlike {@link #createGroup()}, its bounds are not
	 * collected from the children: callers that want that set word-2 flag 128 themselves.
	 */
	public SceneNode createGroup(int size) {
		return createSprite(size);
	}
	
	public final IntPart createIntPart(int value) {
		return new IntPart(getContext().getLocalizedResources(), value, getContext().getLocalizedResources().getFlags());
	}
	
	public final Component getComponent() {
		return getRenderHost().getDelegate().getHandle();
	}
	
	public final LiteralPart createLiteral(String text) {
		return new LiteralPart(text);
	}
	
	/** A part showing the localized string of {@code stringId}, looked up in the current language. */
	public final IntPart createFrameElement(int stringId) {
		return createIntPart(stringId);
	}
	
	/** @return The root element, or null if none is set. */
	public final SceneNode getRootLayer() {
		return rootElement;
	}
	
	/** @return The duration of UI element animations, in seconds. */
	public final float getAnimationSeconds() {
		return getAttributes().getFloat("uiAnimationSeconds");
	}
	
	public final IntPart createIntPart(int value, int flags) {
		// Caller flags are added on top of the formatter's flags. The formatter's own flags cannot
		// be turned off here.
		return new IntPart(getContext().getLocalizedResources(), value, flags | getContext().getLocalizedResources().getFlags());
	}
	
	/** Clear the root element and destroy it. */
	public void destroyRoot() {
		final SceneNode root = rootElement;
		// The field is cleared before destroy, so it never refers to a destroyed node, and a
		// second call does nothing.
		if (root != null) {
			setRootElement(null);
			root.destroy();
		}
	}
	
	public final float getAverageScale() {
		return (scaleX + scaleY) / 2.0f;
	}
	
	/** @return The x scale for axis 0, the y scale for axis 1, else the average scale. */
	public final float getScale(int axis) {
		if (axis == 0) {
			return scaleX;
		}
		if (axis == 1) {
			return scaleY;
		}
		return getAverageScale();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyRoot();
	}
	
	public final float getDesignSize(int axis) {
		return axis == 0 ? designWidth : designHeight;
	}
	
	public final float getWorldToUiScale() {
		return getAttributes().getFloat("mainWorldElementToUIScale");
	}
	
	public final float getUiScale() {
		return uiScale;
	}
	
	public BoundingBox getStyleBox(String styleName) {
		return (BoundingBox) getAttributes().get(styleName);
	}
	
	/** @return The style value at {@code axis}, multiplied by the scale of that axis. */
	public final float getScaledGap(String styleName, int axis) {
		// For an axis other than 0 or 1, the value stored at that axis is multiplied by the
		// average scale.
		return getAttributes().getFloatAt(styleName, axis) * getScale(axis);
	}
	
	public final IntPairSet getLayer(int index) {
		return layers2[index];
	}
	
	public final AppEngine getRenderContext() {
		return getContext();
	}
	
	public final float getScreenSize(int axis) {
		return axis == 0 ? width : height;
	}
	
	protected void createDefaultFonts() {
		// The order matters: slot 0 comes before 1, 3 and 5, and slot 2 before 4, because those
		// are derived from it.
		createFontSlot(0);
		createFontSlot(1);
		createFontSlot(3);
		createFontSlot(5);
		createFontSlot(2);
		createFontSlot(4);
		// Slots 7 to 10 get no font of their own. 7 and 8 reuse fonts 1 and 3, and 9 and 10 use
		// getFont(7).
		bindRenderCallback(7, getEntry(1));
		bindRenderCallback(8, getEntry(3));
		bindRenderCallback(9, getEntry(7));
		bindRenderCallback(10, getEntry(7));
		createFontSlot(11);
	}
	
	protected final void putDefaultGap(PropertyBag bag, String styleName) {
		// Every default gap is the vector of anchorVector(9).
		putStyleVector(bag, styleName, LayoutUtils.createAlignment(9));
	}
	
	/** Override if you need further setup; the default implementation does nothing. */
	protected void onSetup() {
		
	}
	
	public final ListItemWidget createListItem(int id) {
		return createListItem(id, new ItemData());
	}
	
	public final ListItemWidget createListItem(int id, int value, TextLayout style) {
		return createListItem(id, new IntPart(getContext().getLocalizedResources(), value), style);
	}
	
	@Override
	public void onResult(Resource resource, int event, Object data) {
	}
	
	public final ListItemWidget createListItem(int id, FormatPart anchor, TextLayout style) {
		return createListItem(id, new ItemData(anchor, style));
	}
	
	public ListItemWidget createListItem(int id, ItemData data) {
		// Type 508 receives the ItemData as its parameter.
		return (ListItemWidget) newObjectWith(508, id, data);
	}
	
	public abstract ListItemWidget createContentItem(int id, TextLayout style, ApplyListener content);
	
	/** Create a list element using the default direction and gap. */
	public final SceneNode createIndexedElement(int capacity) {
		final int direction = getAttributes().getInt("listDirectionDefault");
		// The default direction also selects which axis scale is applied to the gap.
		return createListLayout(capacity, direction, getScaledGap("listElementGapIdeal", direction));
	}
	
	public SceneNode createListLayout(int capacity, int direction, float gap) {
		final ListLayout layout = (ListLayout) newObject(23);
		layout.initCapacity(capacity, true);
		layout.setListAxis(direction, gap, 36);
		return layout;
	}
	
	/** Create a border frame with the default edge gaps as margins. */
	public final SceneNode createEdgeElement(int subtype, int capacity) {
		// The minimum edge gaps set the first margin pair and the maximum gaps the second, each
		// scaled per axis.
		return createBorderFrame(subtype, capacity, getScaledGap("listEdgeGapIdealMin", 0),
				getScaledGap("listEdgeGapIdealMin", 1), getScaledGap("listEdgeGapIdealMax", 0),
				getScaledGap("listEdgeGapIdealMax", 1));
	}
}
