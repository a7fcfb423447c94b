/*
 * An abstract scene that sets up rendering for terrain worlds and builds their entities. The
 * constructor binds render slots 0 to 5 to one text layout. configureDefaults and
 * configureAttributes register the attribute tables and the empty shape-qualifier keys, and
 * onSetup creates a fixed list of game entities. createObject picks what to build from the type
 * code, and codes it doesn't handle go to the superclass; type 2001 builds the world through the
 * abstract createTerrainObject and makes it the current level. The sprite builders share
 * computeScreenRect, which maps clip bounds through the player state's matrix using the scratchVec
 * field.
 */
package game.launcher;

import com.nornetor.jmes.math.vec.VecF3D;
import ads.collections.TableCodeFormatter;
import ads.config.AppEngine;
import ads.item.FrameSprite;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.ProgressBar;
import ads.item.RasterImage;
import ads.item.StrokeBuilder;
import ads.request.GameLevel2;
import ads.request.LevelGroup;
import ads.request.MapTile;
import ads.request.Quota;
import ads.request.SlotArray;
import ads.util.ObjectBlockList;
import app.effects.AbstractEntityFactoryScene;
import app.effects.BackdropView;

import app.effects.DecorAttachment;
import app.effects.DecorSet;
import app.effects.DecorFactory;
import app.effects.DecorTile;
import app.effects.ActorBase;
import app.effects.FlashSprite;
import app.effects.Launcher;
import app.effects.NumberDisplay;
import app.effects.OrbitSprite;
import app.effects.PageLayer;
import app.effects.RopeBody;
import app.effects.SpriteGroup;
import app.effects.ViewNode;
import app.effects.Viewport;
import app.format.IntPart;
import app.format.LiteralPart;
import app.format.SuffixedPart;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Polygon2D;
import app.geom3d.Shape2D;
import app.geom3d.ShapeMath;
import app.property.PropertyBag;
import app.resid.StringTable;
import app.scene5.SceneNode;
import app.transform.Transform;
import app.effects.PhysicsActor;
import game.cards.EvaluatorRegistry;
import game.cards.RankLookup;
import particles.SizedItem;
import app.layout.ChannelNode;
import app.layout.ColorUtil;
import app.layout.SceneRenderer;
import tileset.VariantItem;
import strutil.TextUtils;
import text.layout.TextLayout;
import tile.Tile;
import tile.TileArray;
import tile.TileRegistry;

/**
 * 
 * WorldScene is abstract class for terrain worlds.
 */
public abstract class WorldScene 
extends AbstractEntityFactoryScene {
	
	/**
	 * Mask passed to each tile built by createAmmo; it is read through getCollisionMask.
	 */
	private int collisionMask = 67174400;
	
   	public WorldScene(
   		AppEngine engine) {
   		
   		// The camera follower is built on the render context of the engine's remote config.
   		// collisionMask and scratchVec get their values only after super returns, so the
   		// superclass constructor cannot see them.
   		super(engine, new CameraFollower(engine.getRemoteConfig().getDevice()));
		TileRegistry e = getShapeSource();
		setupLayers(e);

		// Slot 0 gets a cached layout from the factory, and the layout bound there is then fetched
		// with getEntry(0) for reuse.
		bindRenderCallback(0, getFactory().getCached(96, -2, 8.0f));
        TextLayout layout = getEntry(0);
    	//  Slots 1 to 5 share the layout of slot 0.
        for (int ndx = 1; ndx <= 5; ++ndx) {
    		bindRenderCallback(ndx, layout);
    	}
   	}

    /**
     * Builds a Missile for decor whose base name is "Box". The decor data is transformed by the
     * attachment's solid shape and stored back on the attachment before the Missile is
     * constructed. A level-2 quad with the alternate paint is then drawn over the group's base
     * bounds, mapped to screen at zero offset.
     */
    private Missile newBoxSprite(
    	int type, 
    	int subType, 
    	DecorAttachment attachment) {
    	
    	DecorTile baseTile = attachment.getDecorBase();
    	SpriteGroup g = baseTile.getDecorData();
    	g = g.transformed(attachment.getSolidShape(), false);
    	attachment.setDecorDef(g);
		
    	Missile missile = new Missile(this, type, subType, attachment);
    	ProgressBar quad = getTriangle2D(0);
    	quad.attachAlternate(getPaint(baseTile));
    	quad.setLevel(2);
    	BoundingBox2 clip = g.getBaseBounds();
    	VecF3D v = VecF3D.ZERO;
    	// Passing null makes computeScreenRect allocate a fresh box for this sprite.
    	BoundingBox2 bounds = computeScreenRect(clip, v, null);
    	SceneRenderer.drawSpritesSimple(null, quad, clip, bounds, 0);
    	missile.setFirstChild(quad);
    	return missile;
    }

    /**
     * Works like newBoxSprite, but the quad level comes from the group's polygon constraints, and
     * the variant decides whether the Missile is given a transform.
     */
    private Missile newShapedSprite(
    	int type, 
    	int subType, 
    	DecorAttachment attachment) {
    	
    	DecorTile baseTile = attachment.getDecorBase();
    	SpriteGroup g = baseTile.getDecorData();
    	g = g.transformed(attachment.getSolidShape(), false);
    	attachment.setDecorDef(g);
    	Polygon2D[] p = Polygon2D.filterPolygons(g.getConstraints());

		Missile missile = new Missile(this, type, subType, attachment);
    	// Total vertices minus two per polygon is the number of triangles a fan split of each
    	// polygon would give: two 4-vertex polygons give 8 - 4 = 4.
    	int shapeLevel = Polygon2D.totalVertexCount(p) - 2 * p.length; 
    	ProgressBar quad;
    	
    	RasterImage img = getPaint(baseTile);
    	BoundingBox2 bounds;
    	// Without variant bit 4 the quad uses the default paint and the Missile gets a transform
    	// from the base matrix; with it the alternate paint is used and this method sets no
    	// transform, which the null check below handles.
    	if (!baseTile.getVariant().containsAny(4)) {
    		quad = getTriangle2D(8);
    		quad.attachDefault(img);
    		missile.setTransform(new BoundingBox2(g.getBaseMatrix()));
    	}
    	else {
        	quad = getTriangle2D(0);
        	quad.attachAlternate(img);
    	}
    	quad.setLevel(shapeLevel);
    	//  Fetch associated bounds from transformed SpriteGroup.
    	bounds = g.getBaseBounds();

    	//  Without a transform, compute screen bounds from the clip.
    	BoundingBox2 coords = missile.getTransform();
    	if (coords == null) {
        	coords = computeScreenRect(bounds, VecF3D.ZERO, new BoundingBox2());
    	}
    	SceneRenderer.drawSpritesSimple(null, quad, bounds, coords, 0);
    	missile.setFirstChild(quad);
    	return missile;
    }

    /***************************************************************
     * drawWithClipping draws the quad, mapping the shapes into
     * coordSpace first, and returns the mapped shapes or null.
     */
    protected static Shape2D[] drawWithClipping(
    	ProgressBar quad,
    	Shape2D[] p,
    	BoundingBox2 clipSpace, 
    	BoundingBox coordSpace, 
    	float skew) {
    	
		// Stays null when p is null or the transform yields nothing, and that null is what the
		// caller receives.
		Shape2D[] polys = null;
		if (p != null) {
			//  Generate screen coordinates from original shapes.
			BoundingBox2 localBB = BoundingBox2.enclosing(p);
			// Pooled boxes are borrowed for the transform, and both pools are released right after
			// it, before drawing.
			BoundingBox bb1 = BoundingBox.obtainPooled();
			bb1.setFromRect(localBB);
			polys = Shape2D.asShape2DArray(ShapeMath.transformAll(p, bb1, null, coordSpace));
			BoundingBox.recyclePool();
			BoundingBox2.clearPool();
			if (polys != null) {
				//  Replace p with shapes of screen coordinates.
				p = polys;
			}
		}
    	// Drawing uses the mapped shapes when they exist and the shapes as given otherwise, with
    	// coordSpace converted to a 2D box.
    	SceneRenderer.drawSpritesSimple(p, quad, BoundingBox2.fromBounds(coordSpace), clipSpace, skew);
		quad.setIndex(0);
		
		//  We used global pool BBs.
		BoundingBox2.clearPool();
		return polys;
    }

	/*********************************************************
	 * createAmmo
	 */
	protected final ScalableBody createAmmo(
		int type, 
		int id, 
		int x, 
		int y, 
		int w, 
		float range,
		DecorSet s,
		Grid3D shape) {
		
		// Bits 0x80 and 0x100 are added to the caller's flags; for w = 1 the result is 0x181
		// (385).
		int flags = w | 0x80 | 0x100;
		ScalableBody sprite = (ScalableBody)createTile(
			type, id, x, y, flags, getCollisionMask(), "AMMO", s, shape);
		// Each ammo tile gets the same 1.8 size factor along with the caller's range.
		sprite.sizeFactor = 1.8f;
		sprite.range = range;
		return sprite;
	}
    
	private VecF3D scratchVec = new VecF3D();
    
   	/**
   	 * Called from the constructor, after the superclass constructor has returned, with the scene's
   	 * shape source; the body is empty in this class.
   	 */
   	protected void setupLayers(
   		TileRegistry root) {
   	}

	public void drawSprite(
		VariantItem sprite, 
		Polygon2D base,
		ProgressBar quad, 
		BoundingBox2 coordSpace, 
		BoundingBox2 clipSpace, 
		float width, 
		float height, 
		boolean clipped) {
		
		GridFrame gf = sprite.getFragment().getBaseImage();
		
		// skew is the requested width divided by one cell of the base image: width 64 over a
		// 32-wide cell gives 2, so the clipped quad's texture span is the box width divided by 2.
		float skew = width/gf.getCellWidth();
		quad.onFinish();
		// Clipped sprites draw one textured quad that starts height below the box top; unclipped
		// ones go to StrokeBuilder along the base polygon's center array and vertex normals, with
		// width, width minus height, and skew.
		if (clipped) {
			quad.drawQuad(
				coordSpace.minX,
				coordSpace.maxY - height, 
				coordSpace.maxX, 
				coordSpace.maxY - height + width, 
				0, 
				gf.cellBottom(0), 
				coordSpace.getWidth()/skew, 
				gf.cellY(0));
		}
		else {
			StrokeBuilder.drawOutline(quad, base.getCenterArray(), base.getVertexNormals(), width, width - height, skew);
		}
	}
   	
	public void drawSpriteDefault(
		VariantItem sprite, 
		Polygon2D base,
		ProgressBar quad,	
		BoundingBox2 source,
		BoundingBox2 clip,
		boolean clipped) {
		
		// The viewport's X and Y ranges serve as the sprite's width and height.
		Viewport playerState = getPlayerState();
		float width = playerState.getRangeX();
		float height = playerState.getRangeY();
		drawSprite(sprite, base, quad, source, clip, width, height, clipped);
	}
	
    public final TowerBase getWorld() {
    	// createObject's type 2001 branch builds worlds through createTerrainObject, which returns
    	// TowerBase, the type this cast expects.
    	return (TowerBase)getGameWorld();
    }
    
	protected final int getCollisionMask() {
		return collisionMask;
	}
	
	/**************************************************************
	 * getTile 
	 */
	protected final ScalableBody getTile(
		int eID,
		int entityID) {
		
		// newTile creates every MapTile in this scene as a ScalableBody, which is the type this
		// cast expects.
		return (ScalableBody)findTile2(eID, entityID);
	}

	protected final LaunchCountFilter getCountFilter(
		int type,
		int id,
		int x,
		int y) {
		
		// The cast expects LaunchCountFilter, the class createGroup builds for each group of
		// entries.
		return (LaunchCountFilter)buildEntities(type, id, x, y);
	}

	/**************************************************************
	 * configureDefaults sets the defaults for Attributes.
	 * @param e
	 */
	@Override
	protected void configureDefaults(TableCodeFormatter e) {
		// Superclass defaults come first. Then type 2001 is named GAME_WORLD and the BlockTypes
		// tables are attached to their codes. registerTextures may add table 20036 before the
		// smoke table is attached.
		super.configureDefaults(e);
		
       	e.define(2001, "GAME_WORLD");
    	e.defineTable(2001, 0, BlockTypes.bossKinds);

        e.defineRange(20018, BlockTypes.blockTypes);

        e.defineTable(2005, 0, BlockTypes.targetKinds);
    	e.defineTable(20025, 0, BlockTypes.shotTypes);
    	e.defineTable(20026, 0, BlockTypes.momentumModes);
    	e.defineTable(20024, 0, BlockTypes.loadStates);
    	registerTextures(e);
    	e.defineTable(20010, 0, BlockTypes.smokeTypes);
	}
	
	public final String[] getGroundSurfaceShapeQualifiers(){
		// Returns null unless something has replaced the null that configureAttributes stores
		// under this key; the three getters below behave the same way.
		return (String[])getAttributes().get("GROUND_SURFACE_SHAPE_QUALIFIERS");
	}
	
	@Override
	protected void onSetup() {
		super.onSetup();
		// The game world's own type record; TowerBase takes its speed scale from it.
		createGameEntity(2001, -2, 0, 0, 0);
		// The two type-2008 entities have their stepCount reset to zero after they are created.
		createGameEntity(2008, 2, -2147483647, 0, 196608).stepCount = 0;
		createGameEntity(2008, -2, -2147483647, 0, 196608).stepCount = 0;
		createGameEntity(2009, -2, -2147483647, 0, 196608);
		createGameEntity(2010, -2, 0, 0, 196608);
		createGameEntity(2005, 0, 0, 8, 196608);
		createGameEntity(2005, 1, 0, 8, 196608);
		createGameEntity(20000, 0, 0, 8, 196608);
		createGameEntity(20000, 2, 0, 8, 196608);
		createGameEntity(2007, 0, 0, 8, 196608);
		// Six type-20037 entities are created, one for each subtype 0 to 5.
		createGameEntity(20037, 0, 0, 0, 0);
		createGameEntity(20037, 1, 0, 0, 0);
		createGameEntity(20037, 2, 0, 0, 0);
		createGameEntity(20037, 3, 0, 0, 0);
		createGameEntity(20037, 4, 0, 0, 0);
		createGameEntity(20037, 5, 0, 0, 0);
	}
	
	public final String[] getHillShapeQualifiers(){
		return (String[])getAttributes().get("HILL_SHAPE_QUALIFIERS");
	}
	
	public final String[] getPlantShapeQualifiers(){
		return (String[])getAttributes().get("PLANT_SHAPE_QUALIFIERS");
	}
	
	public final String[] getSkyForegroundShapeQualifiers(){
		return (String[])getAttributes().get("SKY_FOREGROUND_SHAPE_QUALIFIERS");
	}
	
	/***********************************************************
	 * createGroup
	 */
	@Override
	protected SlotArray createGroup(MapTile[] entries){
		// Each group of entries becomes a LaunchCountFilter, the type getCountFilter casts to.
		LaunchCountFilter c = new LaunchCountFilter(entries);
		return c;
	}

	/**************************************************************************
	 * computeScreenRect converts clip coordinates, offset by v, into screen
	 * coordinates.  A box left of or below the screen is shifted back to zero.
	 * @param clip the clip coordinates
	 * @param v the view translation vector
	 * @param screen the BoundingBox2 for output, or null to allocate one
	 */
	public BoundingBox2 computeScreenRect(
		BoundingBox2 clip, 
		VecF3D v,
		BoundingBox2 screen){
	
		if (screen == null) screen = new BoundingBox2();
		
		//  Add xL + xV to BoundingBox.
		Transform m = getPlayerState().getMatrix();
		// scratchVec is a shared field used for both corners, so the min corner is copied out
		// before the max corner overwrites it.
		scratchVec.set(v.x + clip.minX, v.y + clip.minY, 1.0f);
		m.transformVector(scratchVec, 1);
		
		screen.minX = scratchVec.x;
		screen.minY = scratchVec.y;
		
		//  Add xH + xV to BoundingBox.
		scratchVec.set(v.x + clip.maxX, v.y + clip.maxY, 1.0f);
		m.transformVector(scratchVec, 1);
		
		screen.maxX = scratchVec.x;
		screen.maxY = scratchVec.y;
		
		//  If BoundingBox is off-screen left or bottom, shift it back into view.
		float xP = 0;
		float yP = 0;
		
		// With an identity matrix, v = 0 and clip minX = -2.5, screen.minX is -2.5, so xP =
		// ceil(2.5) = 3 and the box moves right by 3; a maxY of -0.4 likewise gives yP = 1.
		if (screen.minX < 0) xP = (float)Math.ceil(-screen.minX);
		if (screen.maxY < 0) yP = (float)Math.ceil(-screen.maxY);
		
		// Boxes with no negative minX or maxY are returned exactly as mapped.
		if (xP > 0 || yP > 0) screen.translate(xP, yP, 0);
		return screen;
	}
	
	protected void registerTextures(TableCodeFormatter e) {
		
		// Table 20036 is attached only when the primary cache exists; otherwise this method
		// attaches nothing.
		if (ScriptedLevel.getPrimaryCache() != null) {
			ObjectBlockList template = 
				new ObjectBlockList(2, 2);
			template.add(ScriptedLevel.getPrimaryCache());
			EvaluatorRegistry.registerDefaults(template);
			e.attachTable(20036, new RankLookup(template));
		}
	}

	protected final boolean isTopDown() {
		return false;
	}
	
	/*****************************************************************
	 * configureAttributes
	 * @param attributes
	 */
	@Override
	protected void configureAttributes(PropertyBag attributes) {
		super.configureAttributes(attributes);
		
		// Flags are set from the attributes first, then the four shape-qualifier keys are stored
		// with null values, which the matching getters return as is.
		initFlagsWith(attributes, false, true);

		attributes.put("GROUND_SURFACE_SHAPE_QUALIFIERS", null);
		attributes.put("HILL_SHAPE_QUALIFIERS", null);
		attributes.put("PLANT_SHAPE_QUALIFIERS", null);
		attributes.put("SKY_FOREGROUND_SHAPE_QUALIFIERS", null);
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();
	}

    @Override
    protected LevelGroup createTileForLevel(
    	int depth,
    	int compare,
		GameLevel2[] entries) {
    	
    	StringTable st = getStringTable();
		String label = Level.layerNameAt(compare);
    	// The label is a string-table entry followed by the one-based layer number: compare 0
    	// gives the suffix "1", and compare 4 gives "5".
    	SuffixedPart lbl = new SuffixedPart(
			new IntPart(st, 1818588024, st.getLookupFlags() | 2),
			new LiteralPart(Integer.toString(compare + 1)));
    	DimensionedEntity area = new DimensionedEntity(depth, compare, label, lbl, entries);
    	area.setLabel(Level.labelAt(compare));
    	area.setSubtitle(Level.currentLayerName());
    	// Size uses the same Level bound and offset that computeShapeCount multiplies.
    	area.setSize(Level.getBound(compare), Level.getOffset(compare));
   		return area;
    }
	
    @Override
    protected int getDepthGroup(SceneNode src){
		// src is initialized as a side effect, but every node is placed in the default depth of 5.
		src.initialize();
        return getDefaultDepth();
    }

    @Override
    public final int getDefaultDepth(){
    	return 5;
    }

    @Override
    public String resolveName(
    	int type, 
    	String name){
    
    	// The type is ignored; the name gets a suffix chosen by the memory rating.
    	return ResourceNames.withSizeSuffix(name, getMemoryRating());
    }

    @Override
    public int computeShapeCount(
        int layer, 
        int objectID, 
        boolean detail){
        
        int count;
        // Only layer 0 has shapes: a bound of 4 and an offset of 3 give 12, or 24 with detail;
        // every other layer gives 0.
        if (layer == 0) {
            count = Level.getBound(objectID) * Level.getOffset(objectID);
            if (detail) count *= 2;
        }
        else {
            count = 0;
        }
        return count;
    }
    
	
	@Override
	protected final int tileCountFor(int layerID){
		// Layer 0 takes its tile count from the level's column count; other layers have none.
		return (layerID == 0) ? Level.getColumns() : 0;
	}

	/************************************************************************
	 * createTerrainObject creates the game world of a level.
	 * @return a TowerBase
	 */
	protected abstract TowerBase createTerrainObject(
		ArenaBase data,
		Quota qualifier,
		String decorName,
		PropertyBag attributes);
	
    @Override
    protected TileArray newShapeQualifier(
    	int type,
    	int entityID, 
    	Tile[] entries) {
    	
    	DecorSet d = new DecorSet(type, entityID, entries);
        return d;
    }
    
	@Override
	public MapTile newTile(
		int x, 
		int y, 
		int id, 
		int w, 
		int h, 
		int flags) {
		
    	MapTile e;
    	// Every map tile here is a ScalableBody, the type the casts in getTile and createAmmo
    	// expect.
    	e = new ScalableBody(x, y, id, w, h, flags);
   		return e;
   	}

	/*******************************************************************
     * 
     * @param type
     * @param subType
     * @param base
     */
    @Override
    protected Object createObject(
    	int type, 
    	int subType, 
    	Object base) {
    	
   		Object c = null;
		TowerBase terrain;
		ImageFragment f0 = null, f1 = null;
    	TextLayout t0, t1;
    	DecorAttachment att;
    	SceneNode o;
    	
        // Each case builds one object for its type code and stores it in c; codes without a case
        // go to the superclass, whose result is returned directly.
        switch (type) {
   			case 2002:
   				terrain = (TowerBase)base;
   				c = new PageLayer(this, type, subType, 
	    			(RailConstraint)terrain.getPhysicsShape(),
		    		terrain.getRenderer().getWidth());
   				break;

   			case 2008:
   				att = (DecorAttachment)base;
   				// Decor whose base name is exactly "Box" gets a fixed level-2 quad sprite; any
   				// other name gets one shaped by its polygon constraints.
   				if (att.getDecorBase().getName4().equals("Box")) {
   					c = newBoxSprite(type, subType, att);
   				}
   			    else {
   					c = newShapedSprite(type, subType, att);
   				}
   				break;
   								
   			case 2005:
   				BackdropView backdrop = new BackdropView(this, type, subType, getGameWorld().getPhysicsShape());
   				c = backdrop;
   				// Subtype 1 selects the first colour, and every other subtype selects the second.
   				backdrop.setChannel(0, ColorUtil.withChannel(
   					(subType == 1) ? 0xff0000ff : 0xffff0000, 0, 64));
   				break;
   				
   			case 106:
   				c = new Shot(this, type, subType);
   				break;

   			case 20001:
   				app.effects.ParticleEmitter composite = new app.effects.ParticleEmitter(this, type, subType);
   				c = composite;
   				composite.setParticleType(20010, 0, null);
   				break;
				
   			case 20009:
   					DecorTile orbitDecor = getTile(type, subType).getGroupShape().getDecor();
   					DecorTile cloud = getTile(20010, -2).getGroupShape().getDecor();
   					terrain = getWorld();
   					// The orbit radius is half the decor's clip width, and the last argument
   					// converts the world's scaleForce(1.5, 1.0) result to an impulse.
   					c = new OrbitSprite(
	    				this, type, subType, getPaint(orbitDecor),
	    				orbitDecor.getFragment(), orbitDecor.getFragment(), cloud.getFragment(), 
	        			orbitDecor.getDecorData().getClipBounds().getWidth() / 2.0f,
	        			terrain.toImpulse(terrain.scaleForce(1.5f, 1.0f)));
   				break;

   			case 20014:
   				DecorFactory factory = getSceneView();
   				ViewNode node = getEntityAt(type, subType);
   				DecorTile d = ((ScalableBody) node).getGroupShape().getDecor();
   	         	DecorTile d2 = factory.getDecorByName("CLOUD_CIRCLE");
   	         	f0 = d.getFragment().fragmentAt(1);
   	         	f1 = d2.getFragment();
   	         	// Both radii are half the clip width times the node's scale factor: a 40-wide clip
   	         	// at scale 1.5 gives 30.
   	         	float k = node.getScaleFactor();
   	         	SizedItem pt0 = new SizedItem(d.getDecorData().getClipBounds().getWidth() / 2.0f * k, 1, f0);
   	         	SizedItem pt1 = new SizedItem(d2.getDecorData().getClipBounds().getWidth() / 2.0f * k, 1, f1);
   	         	c = new TwinMountSprite(this, type, subType, pt0, pt1, getPaint(d));
   				break;
				
   			case 20016:
   				ViewNode parentView = getEntityAt(type, subType);
   	         	DecorTile d5 = ((ScalableBody) parentView).getGroupShape().getDecor();
   				f0 = d5.getFragment();
   				float j = parentView.getScaleFactor();
   				SizedItem p0 = new SizedItem(d5.
   					getDecorData().getClipBounds().getWidth() / 2.0f * j, 1, f0);
   				MultiEmitter emitter = new MultiEmitter(this, type, subType, new SizedItem[]{p0}, getPaint(d5));
   				c = emitter;
   				float size = p0.getLifetime();
   				// The emitter scales from the item's lifetime down to a tenth of it; a lifetime of
   				// 2 gives the range 2 to 0.2.
   				emitter.setScaleRange(size, 0.1f * size);
				break;
				
   			case 2012:
   				// The material shape is the first shape of the MATERIALS_BLOCK qualifier, found by
   				// its tile index.
   				int materials = indexOfTile(getSceneView().qualifierAt("MATERIALS_BLOCK", 0));
   				VariantItem sprite = (VariantItem)shapeAt(subType);
   				VariantItem material = (VariantItem)shapeAt(materials + 0);
   				f0 = sprite.getFragment();
   				f1 = material.getFragment();
   				ActorBase world = getGameWorld();
   				// Unit size is scaled by 0.75 and by the ratio of sprite to material cell widths:
   				// a unit size of 10 with cells of 32 and 16 gives 10 * 0.75 * 2 = 15.
   				Launcher partLauncher = new Launcher(
   					this, type, subType, getPaint(sprite), 
    				f0.subFragments(),
    				world.getPhysicsShape().getOffsetY(), 
       				world.getUnitSize() * 0.75f * f0.getBaseImage().getCellWidth() / f1.getBaseImage().getCellWidth());
   				partLauncher.setTimeScale(24);
   				c = partLauncher;
				break;
				
   			case 20007:
   				// The constructor bound entries 1 to 5 to slot 0's layout, so all five digit
   				// places share it.
   				t0 = getEntry(1);
   				t1 = getEntry(2);
   				TextLayout t2 = getEntry(3);
   				TextLayout t3 = getEntry(4);
   				TextLayout t4 = getEntry(5);
   				TextLayout[] t = new TextLayout[] {t0, t1, t2, t3, t4};
   				c = new NumberDisplay(this, type, subType, 
	   				t, TextUtils.toCharArray("0123456789"), 2000);
					break;

   			case 20036:
   				att = (DecorAttachment)base;
   				o = createEntityRenderer(type, subType, att);
   				PhysicsActor m = new ClipPickup(this, type, subType, att, o);
   				m.set(33554432);
   				// The renderer is reset only after the pickup has been built around it and
   				// flagged.
   				o.reset();
   				c = m;
   				break;
   			
   			case 20026:
   				att = (DecorAttachment)base;
   				o = createEntityRenderer(type, subType, att);
    			// Only subtype 2 with a channel-capable renderer gets channel 0 set before the
    			// SpinningSprite is built.
    			if ((subType == 2) && (o instanceof ChannelNode)) {
   					ChannelNode q = (ChannelNode)o;
   					q.setChannel(0, 0xffff0000);	
   				}
   				c = new SpinningSprite(this, type, subType, att, o);
   				break;

   			case 2010:
   				att = (DecorAttachment)base;
   				o = createEntityRenderer(type, subType, att);
   				// Variant bit 64 selects a Platform; without it a RopeBody is built.
   				if (att.getDecorBase().getVariant().containsAny(64)) {
   					Platform platform = new Platform(this, type, subType, att, o);
   					c = platform;
   				}
   				else {
   					RopeBody rope = new RopeBody(this, type, subType, att, o);
   					c = rope;
   				}
   				break;
   				
   			case 20027:
   				att = (DecorAttachment)base;
   				o = createEntityRenderer(type, subType, att);
   				c = new Tank(this, type, subType, att, o);
   				break;
   				
   			case 20019:
   				att = (DecorAttachment)base;
   				// Depth comes from the tile's maxExtent, and the decor data is transformed and
   				// stored before the drawable is made from the attachment's decor definition.
   				att.depth = getTile(type, subType).maxExtent;
   				att.setDecorDef(att.getDecorBase()
    				.getDecorData().transformed(att.getSolidShape(), false));
   				ChannelNode spinnerNode = createDrawableWith(att.getDecorBase(), att.getDecorDef());
   				if ((subType == 0) && isTopDown()) {
   					spinnerNode.setChannel(0, 0xffff0000);	
   				}
   				c = new Spinner(this, type, subType, att, spinnerNode);
   				break;

   			case 20029:
   				att = (DecorAttachment)base;
   				c = new SpinningProjectile(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;
   				
       		case 20030:
       			att = (DecorAttachment)base;
       			c = new Magnet(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;

   			case 20031:
   				att = (DecorAttachment)base;
   				c = new Pod(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;
   				
       		case 20032:
       			att = (DecorAttachment)base;
       			c = new Projectile(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;
   				
       		case 20033:
       			att = (DecorAttachment)base;
       			c = new BoostBall(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;
   				
       		case 20034:
       			att = (DecorAttachment)base;
       			c = new HeavyProjectile(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;

       		case 20021:
       			att = (DecorAttachment)base;
       			c = new Turret(this, att);
   				break;
       			
       		case 20018:
       			att = (DecorAttachment)base;
       			att.depth = getTile(type, subType).maxExtent;
       			att.setDecorDef(att.getDecorBase()
    				.getDecorData().transformed(att.getSolidShape(), false));
       			DecorFactory decors = getSceneView();
       			Tile tile = att.getDecorBase();
       			// Companion decors are found by the base tile's name plus a suffix, so a tile
       			// named T needs T_L, T_R and T_DECOR_FRONT.
       			DecorTile left = decors.getDecorByName(tile.getName3() + "_L");
       			DecorTile right = decors.getDecorByName(tile.getName3() + "_R");
       			DecorTile front = decors.getDecorByName(tile.getName3() + "_DECOR_FRONT");
       			ChannelNode turretNode = createDrawableWith(att.getDecorBase(), att.getDecorDef());
       			FrameSprite leftSprite = createDrawable(left);
       			FrameSprite rightSprite = createDrawable(right);
       			FrameSprite frontSprite = createDrawable(front);
       			if ((subType == 0) && (isTopDown())) {
       				turretNode.setChannel(0, 0xffff0000);	
       			}
       			c = new RotorTurret(this, type, subType, att, 
    				turretNode, leftSprite, rightSprite, frontSprite);
       			break;
       			
       		case 20022:
       			att = (DecorAttachment)base;
       			c = new PassiveBody(this, type, subType, att,
    				createEntityRenderer(type, subType, att));
   				break;
       			
       		case 20023:
       			att = (DecorAttachment)base;
   				c = new PhysicsWheel(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;
   				
       		case 20024:
       			att = (DecorAttachment)base;
   				// The splitter (see CardGame, which turns its splitting on).
   				c = new SplitMissile(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;

       		case 20025:
       			att = (DecorAttachment)base;
   				c = new Pod(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;

       		case 20028:
       			att = (DecorAttachment)base;
   				c = new Bouncer(this, type, subType, att, createEntityRenderer(type, subType, att));
   				break;

       		case 20006:
       			att = (DecorAttachment)base;
       			o = createEntityRenderer(type, subType, att);
   				c = new Grabber(this, type, subType, att, o);
   				break;

   			case 2001:
   				AppEngine context = getContext();
   				Level level = (Level)base;
   				// Subtype -2 builds the world with no name or settings; other subtypes pass the
   				// formatted level name and the level settings.
   				if (subType == -2) {
   					ArenaBase arena = (ArenaBase)level.getCurrentLevel();
   					terrain = createTerrainObject(arena, level.buildRound(context, arena), null, null);
   				}
   				else {
   					ArenaBase arena = (ArenaBase)level.getCurrentLevel();
   					terrain = createTerrainObject(arena, level.buildRound(context, arena),
   						level.formatLevelName(arena, 1), level.getSettings());
   				}
   				c = terrain;
   				setCurrentLevel(terrain);
   				break;
   				   				
   			case 20020:
   				att = (DecorAttachment)base;
   				DecorTile base0 = getTile(type, subType).getGroupShape().getDecor();
   				DecorFactory view = getSceneView();
   				// The foreground decor is found by the base name plus _FOREGROUND.
   				DecorTile d0 = view.getDecorByName(base0.getName3() + "_FOREGROUND");
   				o = createDrawableWith(base0, base0.getDecorData());
   				FrameSprite foreground = createDrawableWith(d0, d0.getDecorData());
   				
   				MissileLauncher launcher = new MissileLauncher(
   					this,
    				att,
    				o,
    				foreground);
   				// The renderer is reset before its bounds size is read, and the ammo box is placed
   				// at 90% of that height: a size of 200 gives 180.
   				o.reset();
   				launcher.positionAmmoBox(0, 
   					o.getBoundsNode().getSizeY() * .9f);
   				c = launcher;
   				break;

   			default:
   				return super.createObject(type, subType, base);
        }
   		return c;
    }
}
