package app.effects;

import ads.collections.TableCodeFormatter;
import ads.config.AppEngine;
import ads.item.FrameSprite;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.request.MapTile;
import ads.request.ShapeMapLayer;
import ads.request.ShapedNode;
import ads.request.Sprite;
import ads.sort.Sink;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.layout.AbstractWidget;
import app.layout.ChannelNode;
import app.physics.joint.JointState;
import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.SpriteDrawProps;
import app.ui.PolylineNode;
import game.render.RenderUtil;
import log.Log;
import particles.SpriteParticleSystem;
import tile.TileArray;
import tileset.Dragger2;

/**
 * Abstract scene that creates the game entities from decor tiles and
 * manages their sizing, zoom and image lookup.
 *
 * @see ShapeMapLayer
 */
public abstract class AbstractEntityFactoryScene extends ShapeMapLayer {

    /** Default entity size, derived from a decor tile's base bounds. */
    private float baseSize;

    /** Default entity mass, derived from base size and the tile image. */
    private float baseMass;

    /** Density of the decor tile's first cell, taken with the base size in updateScale. */
    private float density;

    /** Scale of the decor drawn for the current level: 0.75 of its unit size. */
    private float decorScale = 1;

    /** Horizontal zoom factor for the clip shape. */
    private float zoomX = 1;

    /** Vertical zoom factor for the clip shape. */
    private float zoomY = 1;

    /** Clip bounds returned by createClipShape. */
    private final BoundingBox2 viewport = new BoundingBox2();

    private DecorAttachment scratchData = new DecorAttachment(null, null);

    /** Tag used for logging in this class. */
    private String logTag = "P2DGameEntityFactory";

    /**
     * Creates a new entity factory scene.
     *
     * @param e the game engine context
     * @param w the scene viewer widget
     */
    public AbstractEntityFactoryScene(AppEngine e, AbstractWidget w) {
        super(e, w);

        // Shared context from the engine
        setPipeline(e.getPhysicsFactory());

        // Unzoomed clip shape: 1 x 1
        setZoom(1, 1);
        addChild(new EntityRefreshListener());
    }

    /**
     * Creates a projectile entity (type 20003) with the given subtype.
     *
     * @param typeKey the entity index
     * @param subtype the projectile subtype
     * @return a new ChainLink instance representing the projectile
     */
    public ChainLink createProjectile(int typeKey, int subtype) {

        // Create decor data with subtype
        DecorAttachment data = new DecorAttachment();
        // case 20003 of createObject reads this payload back as the subtype.
        data.payload = new Integer(subtype);

        // Create entity
        return (ChainLink) resolveSpriteWith(20003, typeKey, data);
    }

    /* Protected methods */

    /**
     * Updates the base entity size and mass based on a decor tile.
     * Mass is computed as: (size * size * density) / 24.
     *
     * @param item the decor tile to derive size/mass from
     */
    protected void updateScale(DecorTile item) {

        // Base size (width of the base bounds)
        float size = item.getDecorData().getBaseBounds().getWidth();
        this.baseSize = size;
        // Mass = size² × density / 24. A base width of 12 with density 2 gives 12 × 12 × 2 / 24 =
        // 12. calculateSpawnCount divides by this value.
        this.density = item.getDecorData().cell(0).getDensity();
        this.baseMass = size * size * density / 24.0f;
    }

    /**
     * Sets the zoom factors for the clip shape.
     *
     * @param zoomX horizontal zoom divisor
     * @param zoomY vertical zoom divisor
     */
    protected void setZoom(float zoomX, float zoomY) {
        // Both values divide the clip size in createClipShape, so a zero gives an infinite clip
        // size.
        this.zoomX = zoomX;
        this.zoomY = zoomY;
    }

    /* Overrides */

    /**
     * Returns a copy of the given props if they are decor attachments,
     * otherwise a new empty attachment.
     *
     * @param typeKey the entity type key
     * @param functionKey the entity variant key
     * @param props the props to copy
     * @return the resolved style data
     */
    @Override
    protected SpriteDrawProps resolveStyle(int typeKey, int functionKey,
                    SpriteDrawProps props) {
        // Props that are not a DecorAttachment give a new empty attachment, so this never returns
        // null; without props (a palette entry) it holds the first decor of the type's tile.
        if (props instanceof DecorAttachment) {
            return (DecorAttachment) props.copy();
        }
        MapTile tile = props == null ? findTile2(typeKey, functionKey) : null;
        TileArray decors = tile == null ? null : tile.getShape();
        return new DecorAttachment(decors == null ? null : (DecorTile) decors.getFirstTile(), null);
    }

    /**
     * Applies the sprite's placement to the joint state.
     *
     * @param entity the joint state to configure
     * @param item the sprite with the placement info
     */
    protected JointState applyPlacement(JointState entity, Sprite item) {

        // Set level offset
        entity.infinite = item.originY;
        return entity;
    }

    /**
     * Tracks a newly created tile item in the scene.
     *
     * @param item the tile item to track
     */
    @Override
    protected void trackTile(Sprite item) {
        super.trackTile(item);
    }

    /**
     * Creates a new ViewNode for a tile.
     *
     * @return a new MapTile representing the created tile
     */
    @Override
    public MapTile newTile(int econ, int level, int col, int index,
                    int startIdx, int maxItems) {
        return new ViewNode(econ, level, col, index, startIdx, maxItems);
    }

    /**
     * Resolves a scene node from a decor tile: creates a FrameSprite and
     * wraps it in a GlowSprite if the frame has a "cracks" property.
     *
     * @param node the source tile
     * @param level the tile index within the tile array
     * @param shape the shape data (a DecorAttachment)
     * @return the resolved SceneNode
     */
    @Override
    protected SceneNode resolveShape(MapTile node, int level, ShapedNode shape) {
        DecorAttachment decor = (DecorAttachment) shape;
        TileArray tiles = node.getShape();
        // The shape must be filled from the tile array before buildDrawable, which casts it to
        // DecorTile. A shape that already has one keeps it.
        if (shape.getShape2() == null) {
            shape.setShape(tiles.getTileAt(level));
        }

        // Get decor information
        DecorTile item = decor.getDecorBase();
        SpriteGroup series = item.getDecorData();
        BoundingBox2 bounds = shape.getSolidShape();
        // Autoscaling runs only when flag 262144 is clear and the shape has defined bounds.
        // Otherwise the shape's bounds go to frameFor unchanged.
        if (!item.containsAny(262144) && bounds.hasBounds()) {

            // Get base scaling
            BoundingBox2 base = series.getBaseBounds();
            BoundingBox2 max = series.getBaseMatrix();
            // Bounds are scaled by base/max on each axis. A group with base 40x30 and max 80x60
            // gives (0.5, 0.5). The scaling is applied to a new BoundingBox2, not to the object
            // the shape holds.
            if (!base.equalsBox(max)) {

                // Get scaling
                float scaleX = base.getWidth() / max.getWidth();
                float scaleY = base.getHeight() / max.getHeight();

                // Autoscale bounds
                bounds = new BoundingBox2(bounds);
                bounds.scaleXY(scaleX, scaleY);
            }
        }

        // Map bounds to series
        decor.setDecorDef(series.transformed(bounds, false));

        // Apply the tile's scale
        float scale = ((ViewNode) node).scale;
        // Scale 1 keeps the mapped frame. Any other value replaces it with a scaled frame, and the
        // cracks property is then read from that frame.
        if (scale != 1) {
            decor.setDecorDef(decor.getDecorDef().scaled(scale));
        }

        // Create frame sprite
        String cracks = (decor.getDecorDef().getProperty("cracks"));
        int flag = 0;
        if (cracks != null) {
            flag = 256;
        }
        // A frame with a cracks property is created with flag 256 and is also wrapped below, so
        // the flag and the wrapping go together.
        FrameSprite frame = buildDrawable(
                        (DecorTile) shape.getShape2(), decor.getDecorDef(), flag);

        // Wrap to glow
        SceneNode glow = frame;
        // createByType(20004) yields a GlowSprite through case 20004 of createObject, so this cast
        // depends on that case.
        if (cracks != null) {

            // Create glow
            GlowSprite glowSprite = (GlowSprite) resolveFirst(20004);
            glowSprite.attachGlow(frame, findImage(cracks));
            glow = glowSprite;
        }
        return glow;
    }

    /**
     * Registers the type mappings of this scene.
     *
     * @param t the table code formatter to configure
     */
    @Override
    protected void configureDefaults(TableCodeFormatter t) {
        super.configureDefaults(t);

        // Type mappings
        t.defineRange(20000, ObjectUtil.entityTypes);
        t.defineRange(20100, ObjectUtil.frontTypes);

        // Variant mappings
        t.defineTable(20000, 0, ObjectUtil.jointTypes);
        t.defineTable(2008, 3, ObjectUtil.shapeTypes);
    }

    /**
     * Creates the ground model of this scene.
     *
     * @return a new DecorFactory for this scene
     */
    @Override
    protected Dragger2 createGroundModel() {

        // Create controller
        DecorFactory factory = new DecorFactory(getContext(), this);
        return factory;
    }

    /**
     * Central factory method for the scene's object types.
     *
     * @param type the object type
     * @param variant the variant within the type
     * @param state optional data for the object
     * @return the new object, or null for an unknown connector variant
     */
    @Override
    protected Object createObject(int type, int variant, Object state) {
        switch (type) {

            // Create points layer
            case 106:
                return new ScrollView(this, type, variant);

            // Create decor sprite
            case 2009:
            case 2011:
            case 20002:
            case 20100:
            case 20101: {

                // Get attachment
                DecorAttachment info = (DecorAttachment) state;

                // Create item
                SceneNode sprite = createEntityRenderer(type, variant, info);
                CloneableSprite ec = new CloneableSprite(this, type, variant, info, sprite);
                // Among the decor sprite types, only 2009 gets flag 1048576.
                if (type == 2009) {
                    ec.set(1048576);
                }
                return ec;
            }

            // Create connector
            case 20000: {
                Connector connect;
                // Only variants 0 and 2 build connectors. Any other variant returns null and gets
                // no proxy.
                if (variant == 0) {
                    connect = new Connector(this, type, variant);
                } else if (variant == 2) {
                    connect = new LinkedConnector(this, type, variant);
                } else {
                    connect = null;
                }
                if (connect != null) {
                    ChannelNode s = getRect();
                    float size = getGameWorld().getUnitSize();
                    // Only variant 2 gets here, since the other non-zero variants have no
                    // connector.
                    if (variant != 0) {
                        s.setChannel(0, 0xffffff00);
                    }

                    // Centered square of the cell size
                    size /= -2;
                    // size now holds minus half the cell size, so the square is centred on the
                    // origin. A cell of 32 gives (-16, -16, 32, 32).
                    RenderUtil.setRect(s, size, size, -size * 2, -size * 2);
                    connect.setFirstChild(s);
                }
                return connect;
            }

            case 20008: {
                // This type needs a registered tile at (type, variant). The effect radius is half
                // the width of its max bounds.
                DecorTile tile = getEntityAt(type, variant).getOwnerView().getDecor();
                return new FountainEmitter(this, type, variant, getPaint(tile), tile.getFragment(),
                                tile.getDecorData().getBaseMatrix().getWidth() / 2.0F);
            }

            case 20015: {
                DecorTile tile = getEntityAt(type, variant).getOwnerView().getDecor();
                return new Ocean(this, type, variant, getPaint(tile), tile.getFragment(),
                                tile.getDecorData().getBaseMatrix().getWidth() / 2.0F);
            }

            // Create state renderer
            case 2005:
                return new BackdropView(this, type, variant, getGameWorld().getPhysicsShape());

            // Create grid marker
            case 2006:
                return new SquareMarker(this, type, variant);

            // Graphics renderers
            case 2007: {
                PolylineNode line = new PolylineNode(this, type, variant);
                line.set(131072);
                return line;
            }

            // Create projectile
            case 20003: {
                DecorAttachment proj = (DecorAttachment) state;
                // state must be a non-null DecorAttachment, and a tile must be registered at
                // (type, variant). That tile's shape replaces the attachment's.
                proj.setShape(getEntityAt(type, variant).getOwnerView().getDecor());

                // Subtype from the attachment payload
                Object value = proj.payload;
                // A missing or non-Integer payload gives subtype 0. createProjectile stores the
                // subtype here.
                int sub = !(value instanceof Integer) ? 0 : ((Integer) value).intValue();
                ChainLink mapped = new ChainLink(
                                this, type, variant, sub, proj, createEntityRenderer(type, variant, proj));
                mapped.setStretch(2.0f);
                return mapped;
            }

            // Create glow sprite
            case 20004:
                return new GlowSprite(this, type, variant);

            // Create currency pickup
            case 20005: {
                DecorAttachment info = (DecorAttachment) state;
                SceneNode base = createEntityRenderer(type, variant, info);
                return new CurrencyPickup(this, type, variant, info, getResources(), base);
            }

            case 20010: {
                DecorTile image = getEntityAt(type, variant).getOwnerView().getDecor();
                SpriteParticleSystem world = new SparkEmitter(
                                this, type, variant,
                                getPaint(image),
                                new ImageFragment[] {image.getFragment()},
                                -1, -1, image.getDecorData().getBaseMatrix().getWidth() / 2.0F);
                // Capped at 24 particles, as is type 20013.
                world.allocate(24);
                return world;
            }

            case 20011: {
                DecorTile image = getEntityAt(type, variant).getOwnerView().getDecor();
                return new WaveEmitter(
                                this, type, variant,
                                getPaint(image),
                                new ImageFragment[] {image.getFragment().fragmentAt(1)},
                                -1.0F, -1.0F);
            }

            case 20012: {
                DecorTile image = getEntityAt(type, variant).getOwnerView().getDecor();
                // Type 20012 also needs tiles registered at (20011, 0) and (20014, 0), and uses
                // sub-image 1 of each.
                DecorTile spar = getEntityAt(20011, 0).getOwnerView().getDecor();
                DecorTile spa2 = getEntityAt(20014, 0).getOwnerView().getDecor();
                return new SparkEmitter2(this, type, variant,
                                getPaint(image),
                                image.getFragment().fragmentAt(0),
                                spar.getFragment().fragmentAt(1),
                                spa2.getFragment().fragmentAt(1),
                                image.getDecorData().getBaseMatrix().getWidth() / 2.0F);
            }

            case 20013: {
                DecorTile image = getEntityAt(type, variant).getOwnerView().getDecor();
                // Type 20013 also needs a tile registered at (20011, 0).
                DecorTile spar = getEntityAt(20011, 0).getOwnerView().getDecor();
                SpriteParticleSystem world = new RingBurst(
                                this, type, variant, getPaint(image),
                                image.getFragment().fragmentAt(0),
                                spar.getFragment().fragmentAt(1),
                                image.getDecorData().getBaseMatrix().getWidth() / 2.0F);
                world.allocate(24);
                return world;
            }

            default:
                return super.createObject(type, variant, state);
        }
    }

    /**
     * Creates a scene node and initializes its physics if it is a
     * PhysicsActor.
     *
     * @return the created SceneNode
     */
    @Override
    public final SceneNode createSpriteFromOptions(int type, int id, SpriteDrawProps data, int flags) {

        // Super create
        SceneNode node = super.createSpriteFromOptions(type, id, data, flags);

        // Fill in the physics defaults (strength, score)
        if (node instanceof PhysicsActor) {
            ((PhysicsActor) node).resolveDefaults();
        }
        // Every PhysicsActor gets its defaults after the superclass has created it. The method is
        // final, so subclasses cannot skip this.
        return node;
    }

    /* Overrides */

    /**
     * Sets the current level and scales by 0.75 of its cell size.
     *
     * @param level the level entity
     */
    @Override
    public void setCurrentLevel(SceneEntity level) {
        super.setCurrentLevel(level);
        // The level must be an ActorBase. A cell size of 32 gives a base scale of 24.
        this.setDecorScale(((ActorBase) level).getUnitSize() * 0.75f);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /* Protected methods */

    /**
     * Creates a game entity without a type name.
     *
     * @return the created ViewNode
     */
    protected final ViewNode createGameEntity(int gameState, int typeId,
                    int subtitleId, int override, int clip) {
        return createLabeledGameEntity(gameState, typeId, subtitleId, override, clip, null);
    }

    /**
     * Creates a game entity with the "STANDARD" style.
     *
     * @return the created ViewNode
     */
    protected final ViewNode createLabeledGameEntity(int gameState, int typeId,
                    int subtitleId, int override, int clip, String typeName) {
        return createTypedGameEntity(gameState, typeId, subtitleId,
                        override, clip, "STANDARD", typeName);
    }

    /**
     * Creates a game entity with the given style.
     *
     * @param stylename  style name
     * @param typeName   type name
     * @return the created ViewNode
     */
    protected final ViewNode createTypedGameEntity(int gameState, int typeId, int subtitleId,
                    int override, int clip, String stylename, String typeName) {
        return (ViewNode) createTileNamed(gameState, typeId, subtitleId,
                        override, clip, stylename, typeName, null);
    }

    /**
     * Creates the renderer node for an entity. Type 2010 builds a
     * FrameSprite directly from the decor tile; other types resolve the
     * registered tile's shape.
     *
     * @return a new SceneNode for rendering the item
     */
    protected SceneNode createEntityRenderer(int dx, int dy, ShapedNode shape) {
        SceneNode node;
        // Type 2010 skips the registered tile and builds the sprite from the attachment's own
        // decor tile. All other types need a tile at (dx, dy).
        if (dx != 2010) {
            node = resolveShapeFirst(findTile2(dx, dy), shape);
        } else {

            // Get decor item
            DecorAttachment item = (DecorAttachment) shape;
            // For type 2010 the shape must be a DecorAttachment, and its flags are the starting
            // sprite flags.
            int flag = item.flags;
            shape.setShape(shape.getShape2());

            // Map bounds to series
            item.setDecorDef(item.getDecorBase().getDecorData().transformed(shape.getSolidShape(), false));

            // Extra flag without transform but with overlay
            if (shape.renderState == null && shape.getMaterial() != null) {
                // 0x80 is added only with an overlay and no transform. The other flags are kept.
                flag |= 0x80;
            }

            // Create sprite
            node = buildDrawable(item.getDecorBase(), item.getDecorDef(), flag);
        }
        return node;
    }

    /* Protected methods */

    /**
     * Factory method for the level-specific viewport.
     *
     * @param viewport the player's view state
     * @return a new Viewport for this scene
     */
    protected abstract Viewport createLevelView(AbstractPrimitive viewport);

    /**
     * Returns the clip shape at origin (0,0), with the size of the given
     * bounds divided by the zoom.
     *
     * @param bounds source bounding box for size reference
     * @return the clip bounding box
     */
    @Override
    protected BoundingBox2 createClipShape(BoundingBox2 bounds) {
        // A width of 800 with zoomX 2 gives a clip of width 400 at origin (0, 0).
        this.viewport.setBounds(0, 0,
                        bounds.getWidth() / zoomX,
                        bounds.getHeight() / zoomY);
        // The same viewport instance is returned on every call, so a result that is kept changes
        // on the next call.
        return this.viewport;
    }

    /* Public methods */

    /**
     * Looks up a raster image resource by name and type.
     *
     * @param name image resource name
     * @param type resource type identifier
     * @return the RasterImage, or null
     */
    public final RasterImage findImageResource
                    (String name, int type) {
        return (RasterImage) getSession().getResourceByName(name, type);
    }

    /**
     * Looks up a raster image by name, logging if it is not found.
     *
     * @param name image resource name
     * @return the RasterImage, or null
     */
    public RasterImage findImage(String name) {
        return findImageOrLog(name, false);
    }

    /**
     * Looks up a raster image of type 10 by name. Unless optional,
     * a missing image is logged.
     *
     * @param name image resource name
     * @param optional if true, a missing image is not logged
     * @return the RasterImage, or null
     */
    public RasterImage findImageOrLog(String name,
                    boolean optional) {
        RasterImage image = findImageResource(name, 10);
        // Lookups always use type 10. With optional true, the result is not checked.
        if (!optional)
            Log.check(logTag, "findImageResourceWithFileName",
                    "Image not found: " + name, image != null);
        return image;
    }

    /**
     * Returns the default entity mass.
     *
     * @return the default mass value
     */
    protected final float getBaseMass() {
        return baseMass;
    }

    /**
     * Returns the density of the decor tile last given to updateScale.
     */
    public final float getDensity() {
        return density;
    }

    public final float getDecorScale() {
        return decorScale;
    }

    protected final void setDecorScale(float decorScale) {
        this.decorScale = decorScale;
    }

    /**
     * Returns the default entity size.
     *
     * @return the default size of entities in this scene
     */
    public final float getBaseSize() {
        return baseSize;
    }

    /* Overrides */

    @Override
    protected boolean supportsLayers() {
        return super.supportsLayers();
    }

    /* Protected methods */

    /**
     * Retrieves a registered tile by type and id.
     *
     * @param key entity type key
     * @param id entity id
     * @return the tile ViewNode
     */
    protected final ViewNode getEntityAt(int key, int id) {
        // The tile at (key, id) must be a ViewNode, the type newTile creates.
        return (ViewNode) findTile2(key, id);
    }

    /**
     * Convenience accessor for the current game world.
     *
     * @return the ActorBase representing the game world
     */
    public final ActorBase getGameWorld() {
        return (ActorBase) getCurrentLevel();
    }

    /**
     * Calculates the number of entities to spawn in an area from the
     * area and the base mass, capped at 24.
     *
     * @param spawnArea bounding box defining spawn region
     * @return the number of entities to spawn
     */
    public int calculateSpawnCount(BoundingBox spawnArea) {
        float mass = this.getBaseMass();
        // An area of 10 × 12 = 120 with base mass 50 gives ceil(2.4) = 3. With mass 0, as before
        // updateScale, a positive area divides to infinity and the int cast yields
        // Integer.MAX_VALUE, which the cap cuts to 24.
        int i = (int) Math.ceil(spawnArea.getSizeX() * spawnArea.getSizeY() / mass);
        return i > 24 ? 24 : i;
    }

    /**
     * Returns the ground model (DecorFactory).
     *
     * @return the ground model
     */
    public final DecorFactory getSceneView() {
        return (DecorFactory) getGroundModel();
    }

    /**
     * Returns the renderer of the current game world.
     *
     * @return the Viewport being used for rendering
     */
    public final Viewport getPlayerState() {
        return this.getGameWorld().getRenderer();
    }

    /* RefreshListener class */

    /**
     * Listener that sets the world transform of each PhysicsActor from its
     * local transform.
     */
    class EntityRefreshListener extends Sink {

        @Override
        public int offer(Object value) {
            if (value instanceof PhysicsActor) {

                // Update world transform
                SceneNode pa = (PhysicsActor) value;
                // Each PhysicsActor offered here gets its local transform as world transform.
                // Other values are ignored.
                pa.setWorldTransform(pa.getLocalTransform());
            }
            // The result is 0 for every value.
            return 0;
        }
    }

}
