/*
 * Acts as a scene layer that turns tile sources, sprite players and shapes into drawable objects,
 * and keeps text layouts reachable by small integer ids. Object creation goes through
 * createObject, which maps numeric type ids either to the owner's factory or to nodes built
 * locally. Along the way it passes per-type flag words kept in the attribute bag under the
 * appFlags keys. configureAttributes seeds those keys with zero, and initFlagsWith overwrites them
 * with computed masks. buildDrawable combines an atlas image, a fragment and decor bounds into one
 * ProgressBar. bindRenderCallback and getEntry keep the entries list that maps ids to font-cache
 * indices.
 */
package app.layout;

import ads.config.AppEngine;
import ads.item.BorderShape;
import ads.item.FrameSprite;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.ProgressBar;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.RectShape;
import ads.item.StrokeBuilder;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.util.ObjectBlockList;
import app.anim.AnimatorNode;
import app.anim.KeyframeTrack;
import app.anim.SizedNode;
import app.effects.DecorTile;
import app.effects.SpriteGroup;
import app.element.CameraView;
import app.geom3d.BoundingBox2;
import app.geom3d.Polygon2D;
import app.geom3d.Shape2D;
import app.pair.KeyValueHolder;
import app.property.PropertyBag;
import app.resource.NameResolver;
import app.scene5.SceneEntity;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.ui.BoxNode;
import app.ui.PolylineNode;
import text.layout.FontCache;
import text.layout.TextLayout;
import tileset.VariantItem;

/**
 * Scene layer that creates drawables from tile sources and keeps text layouts bound to
 * entry ids.
 */
abstract public class SceneRenderer extends SceneLayerBase implements NameResolver {

	/**
	 * Becomes the border width of rect shapes (type 111) and the expansion of line shapes (type
	 * 116) when they are created; it starts at 3, and setStrokeWidth affects only shapes created
	 * afterwards.
	 */
	private float strokeWidth;
	/**
	 * Shared default that configureAttributes writes under every appFlags key.
	 */
	protected static final Integer ZERO = new Integer(0);

	
	/**
	 * Maps an entry id, used as the list position, to the font-cache index of its TextLayout; a
	 * null slot means the id was never bound. onDestroy sets it to null, after which the entry
	 * methods cannot be used.
	 */
	private ObjectBlockList entries;
	
	private final KeyValueHolder store;
	
	public SceneRenderer(AppEngine engine, RenderHost host, AbstractWidget slot) {
	
		super(engine, host);
		
		strokeWidth = 3;
		entries = new ObjectBlockList(16, 16);
		// Keeps the engine's scheduler for subclasses through getStore.
		store = engine.getScheduler();
		setContext(slot);
	}
	
	/**
	 * Draws sprites without a clip shape.
	 */
	static protected void drawSpritesSimple(Shape2D[] shapes, ProgressBar target, BoundingBox2 bounds, BoundingBox2 matrix, float width) {
		
		drawSprites(shapes, target, bounds, matrix, null, width);
	}
	
	/**
	 * Draws each polygon of shapes as a stroke strip into the target. With no shapes or a single
	 * BoundingBox2, the bounds are drawn directly instead.
	 */
	static protected void drawSprites(Shape2D[] shapes, ProgressBar target, BoundingBox2 bounds, BoundingBox2 matrix, BoundingBox2 shape, float width) {
		
		// Runs before either branch, so the target is finished even when the loop draws nothing,
		// as with an empty shapes array.
		target.onFinish();
		
		if (shapes == null || shapes.length == 1 && shapes[0] instanceof BoundingBox2) {
		
			target.drawTriangle(bounds, matrix, shape, 0);
			return;
		}
		
		for (int i = 0, count = shapes.length; i < count; i++) {
		
			Shape2D line = shapes[i];
			
			// Shapes that are not Polygon2D are skipped; each polygon is drawn from its center
			// array.
			if (line instanceof Polygon2D) {
			
				StrokeBuilder.drawStrip(target, ((Polygon2D)line).getCenterArray(), bounds, matrix, shape, width);
			}
		}
	}

	/**
	 * Picks the flag word for createObject. Null data falls back to the attribute stored under
	 * key, an Object[] supplies its element at index, and any other data must itself be an
	 * Integer, which is returned unchanged without merging the attribute. Every caller here passes
	 * index 0.
	 */
	private Integer resolveAppFlag(Object flags, int index, String key) {
	
		Object value;
		
		if (null == flags) {

			value = getAttributes().get(key);
		}
		else if (flags instanceof Object[]) {
		
			value = ((Object[])flags)[index];	
		}
		else {
			return (Integer)flags;
		}
		
		return (Integer)value;
	}
	
	final public QuadSprite newBuffer(RasterImage paint, ImageFragment source, float scale) {
	
		// Covers the whole fragment, from 0 through its count.
		return newBufferWith(paint, source, 0, source.getCount(), scale);
	}
	
	final public QuadSprite newBufferWith(RasterImage paint, ImageFragment source, int start, int count, float scale) {
	
		// Type 113 is the id that createObject builds with the appFlagsImage flags.
		QuadSprite buffer = newLayerBuffer();
		buffer.drawFragmentScaled(paint, source, start, count, scale);
		return buffer;
	}
	
	public QuadSprite newBufferFor(TrackGroup group, float scale) {
	
		return newBuffer(group.firstTypedValue(), group.getFirstPart(), scale);
	}
	
	final public FrameSprite createDrawable(VariantItem source) {
	
		// The source must also be a DecorTile; otherwise the cast throws ClassCastException.
		return createDrawableWith(source, ((DecorTile)source).getDecorData());
	}
	
	/**
	 * Builds a drawable from a tile source with decorative overlays applied.
	 */
	final public FrameSprite createDrawableWith(VariantItem source, SpriteGroup decor) {
	
		// Passing 0 leaves flag 0x100 unset, so no clip boundary is created on this path.
		return buildDrawable(source, decor, 0);
	}
	
	public FrameSprite buildDrawable(VariantItem source, SpriteGroup decor, int flags) {
	
		// Flag 4 on the source asks for the flagged triangle when supportsLayers allows it; source
		// flags 64 and 128 turn on repeat along x and y.
		boolean selective = source.containsAny(4);
		Polygon2D[] clips = Polygon2D.filterPolygons(decor.getConstraints());
		RasterImage atlas = getPaint(source);
		ImageFragment region = source.getFragment();
		GridFrame buffer = region.getBaseImage();
		float ratio = region.getScale();
		int regionFlags = region.getFlags();
		boolean repeatX = source.containsAny(64);
		boolean repeatY = source.containsAny(128);
		
		// A base image with more than one part adds 0x40 to the drawable's flags.
		boolean multipart = buffer != null && buffer.getCount() > 1;
		
		if (multipart) {
		
			flags |= 0x40;
		}

		ProgressBar primary = null;
		
		// Since 0x200 is always set, getTriangle2D also ORs in the appFlagsTriangle2D attribute;
		// for example, caller flags 0 with an attribute of 13 give 0x200 | 13 = 0x20D.
		flags |= 0x200;
			
		if (selective && supportsLayers()) {
		
			primary = getTriangle2DFlagged(flags);
		}
		else {
			primary = getTriangle2D(flags);
		}
		
		BoundingBox2 outer = decor.getBaseBounds();
		BoundingBox2 inner = decor.getClipBounds();
 
		// Scales a new BoundingBox2 built from inner, so the decor's own clip bounds object is
		// left unscaled.
		if (ratio != 1) {
		
			inner = new BoundingBox2(inner);
			inner.scaleXY(ratio, ratio);
		}
		
		BoundingBox2 boundary = null;
		
		// 0x100 comes only from the caller's flags, and createClipShape returns null unless a
		// subclass overrides it; any boundary is passed as the last shape to the draws below.
		if (0 != (flags & 0x100)) {
		
			boundary = createClipShape(outer);
		}
		
		// One quad is drawn when there are no constraint polygons, or when a base image exists and
		// the source lacks flag 256; otherwise every polygon becomes a stroke strip.
		if (null == clips || (null != buffer && !source.containsAny(256))) {

			BoundingBox2 cell = new BoundingBox2();
			// The cell index is 0 when a base image exists and the region's start otherwise.
			decor.fillCell((buffer != null) ? 0 : region.getStart(), cell);
			primary.setLevel(2);
			primary.attachWithMode(atlas, repeatX ? 1 : 0, repeatY ? 1 : 0);
			primary.drawTriangle(inner, cell, boundary, regionFlags);
		}
		else {
			int count = clips.length;
			// The level is the total vertex count minus two per polygon; for example, polygons of
			// 5 and 4 vertices give 9 - 2*2 = 5. This branch draws with the unscaled outer bounds
			// and the base matrix, not the scaled inner bounds.
			primary.setLevel(Polygon2D.totalVertexCount(clips) - count * 2);
			primary.attachWithMode(atlas, repeatX ? 1 : 0, repeatY ? 1 : 0);
			
			drawSprites(clips, primary, outer, decor.getBaseMatrix(), boundary, 0);
		}
		
		// When a base image exists, a rectangle over the scaled inner bounds draws the region's
		// range of parts.
		if (null != buffer) {

			primary.setRegionRange(atlas, buffer, region.getStart(), region.getCount());
			primary.drawRect(0, regionFlags, inner.minX, inner.minY, inner.maxX, inner.maxY, 0, 0);
		}
		
		return primary;
	}
	
	public RectShape getLine(int flags) {
	
		// When 0x200 is set, the appFlagsLine attribute is merged here; createObject then receives
		// an Integer and uses it as is.
		if (0 != (flags & 0x200)) {

			flags |= getAttributes().getInt("appFlagsLine");
		}
		
		return (RectShape)newObjectWithData(116, new Integer(flags));
	}
	
	public BorderShape getRect() {
		
		return (BorderShape)newObject(111);
	}
	
	public BorderShape getRectWithFlags(int flags) {
		
		// Same merge rule as getLine, using the appFlagsRect attribute.
		if (0 != (flags & 0x200)) {

			flags |= getAttributes().getInt("appFlagsRect");
		}
		
		return (BorderShape)newObjectWithData(111, new Integer(flags));
	}
	
	public TextLabel getText() {
		
		return (TextLabel)newObject(112);
	}
	
	public ProgressBar getTriangle2D(int flags) {
	
		if (0 != (flags & 0x200)) {

			flags |= getAttributes().getInt("appFlagsTriangle2D");
		}
		
		return (ProgressBar)newObjectWithData(117, new Integer(flags));
	}
	
	protected ProgressBar getTriangle2DFlagged(int flags) {
		
		// Forces 0x200 so the triangle attribute is always merged before mode 4 is set.
		ProgressBar triangle = getTriangle2D(flags | 0x200);
		triangle.setMode4(4);
		return triangle;
	}
	
	/**
	 * Prepares an entry for rendering and binds it to the specified identifier.
	 */
	public void bindRenderCallback(int identity, TextLayout entry) {
	
		// Growing to identity + 1 slots keeps get(identity) in range for a new id; for example,
		// binding id 3 first makes the list at least 4 slots long.
		entries.ensureSize(identity + 1);
		Integer index = (Integer)entries.get(identity);
		
		FontCache cache = getFactory();
		
		// The first binding of an id reserves a new font-cache index, and later bindings reuse it,
		// so putEntry replaces the previous layout under the same index.
		if (index == null) {
		
			index = new Integer(cache.nextId());
			entries.set(index, identity);
		}
		
		cache.putEntry(index, entry);
	}
		
	public void setStrokeWidth(float width) {
	
		strokeWidth = width;
	}
	
	public void releaseNode(SceneNode entity, SceneNode parent) {
	
		entity.removeAllComponents();
	}
	
	protected Object createObject(int type, int key, Object data) {
		
		// Types 110 and 115 pass data unchanged to the owner; types 111, 112, 113, 114, 116 and
		// 117 resolve a flag word first; types 106, 118 and 119 are built here; any other type
		// goes to the base class.
		switch (type) {
			
			case 110: case 115:
				return this.owner.newObjectWith(type, key, data);
				
			case 111: {
				
				BorderShape shape = (BorderShape)this.owner.newObjectWith(type, key, resolveAppFlag(data, 0, "appFlagsRect"));
				// The shape takes the stroke width current at creation time.
				shape.setBorderWidth(getStrokeWidthValue());
				return shape;
			}
			
			case 112:
				
				return this.owner.newObjectWith(type, key, resolveAppFlag(data, 0, "appFlagsText"));
				
			case 113:
				
				return this.owner.newObjectWith(type, key, resolveAppFlag(data, 0, "appFlagsImage"));
				
			case 116: {
				
				RectShape shape = (RectShape)this.owner.newObjectWith(type, key, resolveAppFlag(data, 0, "appFlagsLine"));
				shape.setExpansion(getStrokeWidthValue());
				return shape;
			}
				
			case 106:
				
				// For camera views, data must be a SceneEntity.
				return new CameraView(this, type, key, (SceneEntity)data);
				
			case 114:
				
				return this.owner.newObjectWith(type, key, resolveAppFlag(data, 0, "appFlagsAnimPlayer2D"));
				
			case 117:
				
				return this.owner.newObjectWith(type, key, resolveAppFlag(data, 0, "appFlagsTriangle2D"));
				
			case 118:
				
				return new BoxNode(this, type, key);
				
			case 119:
				
				return new PolylineNode(this, type, key);
				
		}
		
		return super.createObject(type, key, data);
	}
	
	protected void configureAttributes(PropertyBag bundle) {
		
		// Calls the base first, then sets each appFlags key to 0, so a lookup with null data finds
		// a value before initFlags runs.
		super.configureAttributes(bundle);
		
		Integer defaultValue = ZERO;
		
		bundle.put("appFlagsAnimPlayer2D", defaultValue);
		bundle.put("appFlagsLine", defaultValue);
		bundle.put("appFlagsImage", defaultValue);
		bundle.put("appFlagsRect", defaultValue);
		bundle.put("appFlagsText", defaultValue);
		bundle.put("appFlagsTriangle2D", defaultValue);
	}
	
	protected void onDestroy() {
	
		super.onDestroy();
		
		entries = null;
	}
	
	/**
	 * Attaches the element to the animator found for the node, if any.
	 */
	public void applyFilter(SceneNode entity, ChannelNode owner) {
	
		// The instanceof test also rejects a null result, so nodes without an animator are left
		// untouched.
		AnimatorNode player = pickSpriteHit(entity.first(), entity.second());
		
		if (player instanceof AnimatorNode) {
						
			player.attach(entity, owner);
		}
	}
	
	public void recycleEntries() {
	
		// Destroys the glyph (the font image) of every bound slot's layout, from 0 up to the list size.
		for (int i = 0, count = entries.size(); i < count; i++) {
		
			// Unbound ids hold null and are skipped, since getEntry needs a stored index.
			if (entries.get(i) == null) continue;
			getEntry(i).getGlyph().destroy();
		}
	}
	
	public String resolveName(int type, String name) {
		
		// Returns the name unchanged whatever the type; localize routes through it with type 2.
		return name;
	}
	
	protected TextLayout createNodeList(int group, int size, int color) {
		
		FontCache hash = getFactory();
		// The cache supplies the size value for size and its current language, while group and
		// color pass straight through.
		return hash.createCached(group, size, hash.getSizeValue(size), hash.getLanguage(), color);
	}
	
	protected RasterImage getPaint(VariantItem source) {

		// The tile's variant holds one loaded resource per variant name; the one matching the
		// tile's qualifiers is its image.
		return (RasterImage) source.getVariant().getValue(source);
	}
	
	final protected KeyValueHolder getStore() {
		
		return store;
	}	
	
	/**
	 * Retrieves the metrics entry bound to the provided identity.
	 */
	final public TextLayout getEntry(int identity) {
	
		Integer index = (Integer)entries.get(identity);
		// An id that was never bound passes a null index to the cache.
		return getFactory().getEntry(index);
	}	
		
	/**
	 * Returns the font cache of the current context.
	 */
	final public FontCache getFactory() {
		
		return getContext().getFontCache();
	}
	
	public final float getStrokeWidthValue() {
		return strokeWidth;
	}
	
	/**
	 * Clip shape for drawables built with flag 0x100; none by default.
	 */
	protected BoundingBox2 createClipShape(BoundingBox2 bounds) {
	
		return null;
	}
	
	final public String localize(String key) {
		
		return resolveName(2, key);
	}

	protected void initFlags(PropertyBag attributes) {
		
		initFlagsWith(attributes, true, false);
	}
	
	protected void initFlagsWith(PropertyBag attributes, boolean allowResolve, boolean repeat) {
		
		// Masks are built from bit 1 always, 4 when allowResolve, 0x20 when repeat, and 8 more for
		// players. For example, initFlags gives 5 for line and rect, and 13 for anim player,
		// image, text and triangle.
		int flags = 0;
		
		if (allowResolve) {
		
			flags |= 4;
		}
		
		if (repeat) flags |= 0x20;
		
		flags |= 1;
		
		int playerFlags = flags | 8;

		attributes.put("appFlagsAnimPlayer2D", new Integer(playerFlags));
		attributes.put("appFlagsLine", new Integer(flags));
		attributes.put("appFlagsImage", new Integer(playerFlags));
		attributes.put("appFlagsRect", new Integer(flags));
		attributes.put("appFlagsText", new Integer(playerFlags));
		attributes.put("appFlagsTriangle2D", new Integer(playerFlags));
	}
	
	/**
	 * Whether tile sources with flag 4 use {@link #getTriangle2DFlagged}.
	 */	
	protected boolean supportsLayers() {
	
		return false;
	}

	public SceneNode applyEffect(SceneNode track, SceneNode second) {

		// The player is found from the track's first and second values; without one, only
		// markNeedsUpdate runs and second is returned unchanged.
		AnimatorNode player = pickSpriteHit(track.first(), track.second());
		
		if (player instanceof AnimatorNode) {
			
			KeyframeTrack[] timeline = player.getTracks();
			
			if (timeline != null) {
				
				int type = player.getType();
				// Only the first keyframe track's second value seeds the node, so a non-null
				// timeline must hold at least one track.
				SizedNode content = player.createNode(this, timeline[0].second(), type);
				
				if (content == null) {
					
					// With no node created, the player attaches to second directly if it is an
					// unmasked ChannelNode. Otherwise it attaches to each unmasked ChannelNode resolved
					// from second.
					if ((second instanceof ChannelNode) && !((ChannelNode)second).isMasked()) {
						
						player.attachWith(track, (ChannelNode)second, timeline);
					}
					else {
						
						ObjectBlockList output = new ObjectBlockList(8, 16);
						// Collects the nodes resolved from second; each unmasked one is attached
						// with the full timeline.
						LayoutUtils.resolveTarget(second, output);
						
						for (int i = 0, count = output.size(); i < count; i++) {
							
							ChannelNode entity = (ChannelNode)output.get(i);
							
							if (entity.isMasked() == false) {
								
								player.attachWith(track, entity, timeline);
							}
						}
					}
				}
				else {
					
					// A type-110 holder with two children wraps content and second, and is
					// returned in place of second.
					SceneNode holder = (ChannelNode)createSpriteAt(110, 0, 2, 2, false);

					holder.setChildAt(0, content);
					holder.setChildAt(1, second);
					
					player.attachWith(track, content, timeline);
					second = holder;
				}
			}
		}
		
		// Runs on every path, even when no animator was found.
		track.markNeedsUpdate();
		
		return second;
	}
	
	/**
	 * Creates a sprite player configured for the given player type.
	 */
	final public SizedNode getAnimPlayer(int playerType) {

		// The attribute itself supplies the flags; if it carries 0x200, the merge in
		// getAnimPlayerWith adds nothing new.
		int flags = getAttributes().getInt("appFlagsAnimPlayer2D");
		
		return getAnimPlayerWith(flags, playerType);
	}
	
	final public SizedNode getAnimPlayerWith(int flags, int type) {
	
		if (0 != (flags & 0x200)) {

			flags |= getAttributes().getInt("appFlagsAnimPlayer2D");
		}
		
		// Player type 1 maps to 114, which createObject routes through its appFlagsAnimPlayer2D
		// case; any other type maps to 115, which goes to the owner with the data as is.
		return (SizedNode)newObjectWithData((type == 1) ? 114 : 115, new Integer(flags));
	}
	
	public QuadSprite newLayerBuffer() {

		return (QuadSprite)newObject(113);
	}
}
