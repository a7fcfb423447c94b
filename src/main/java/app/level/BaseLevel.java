/*
 * Defines the shared setup of a launcher level: tile aliases, material sprites, typed effect
 * entities and type-specific object construction. The constructor installs a ContactHandler that
 * gives a Layoutable behavior to each scene node that canInteract accepts. prepare, onInit and
 * onSetup register the materials, the StyledRect material sprites and the chain, launcher, hook,
 * conveyor and effect entities. createObject switches on the type code and falls back to the
 * inherited factory. The helper methods configure particle emitters for stars and lightning
 * sparks, and subclasses supply the back and front layers that createLevelView wraps in an
 * OffsetLayer.
 */
package app.level;

import ads.collections.IntPairSet;
import com.nornetor.jmes.math.vec.VecF3D;
import ads.collections.TableCodeFormatter;
import ads.config.AppEngine;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.request.Sprite;
import ads.sort.Sink;
import ads.util.ArrayOps;
import ads.util.IntRange;
import app.effects.AbstractPrimitive;
import app.effects.ActorBase;
import app.effects.BaseRingEntity;
import app.effects.BehaviorSprite;
import app.effects.DecorAttachment;
import app.effects.DecorFactory;
import app.effects.DecorSet;
import app.effects.DecorTile;
import app.effects.HeadSprite;
import app.effects.PageLayer;
import app.effects.RotateAction;
import app.effects.SparkSprite;
import app.effects.StyledRect;
import app.effects.ViewNode;
import app.effects.Viewport;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.geom3d.Shape2D;
import app.resource.ResourceBank;
import app.resource3.ResourceManager;
import app.scene5.SceneNode;
import app.transform.Transform;
import game.launcher.ArenaBase;
import game.launcher.Magnet;
import game.launcher.LevelInfo;
import game.launcher.OffsetLayer;
import game.launcher.RailConstraint;

import game.launcher.Shot;
import game.launcher.TowerBase;
import game.launcher.TrackedTurret;
import game.launcher.WorldScene;
import brivabex.NumbersSoundBase;
import particles.ParticleEmitter;
import text.layout.FontCache;
import text.layout.TextLayout;
import tile.TileRegistry;

public abstract class BaseLevel extends WorldScene
  {
  /**
   * One transform is shared by the views of every level built from this class.
   */
  private static final Transform  shape =
                 Viewport.createTransform(0.5f, 0, 2, 15, 15);

  /**
   * Keeps onBankChanged from binding the number glyphs more than once; it stays false until the
   * font cache resolves the first glyph.
   */
  private boolean markersAdded;

  public BaseLevel(AppEngine host)
    {
    super(host);

    setZoom( 2, 2 );

    addChild( new ContactHandler() );
    }

  /**
   * Builds a star emitter from a type 20011 sweep result, sized from the level size; for size 2,
   * halfSize is 1 and the sizes become 1, 0.75 and 1.25.
   */
  private ParticleEmitter createEmitter(Shape2D[] shapes, boolean visibleShapes)
    {
    TowerBase level = (TowerBase) getCurrentLevel();
    float size = level.getSize();
    float halfSize = 0.5f * size;

    // The spawn delay falls as the shape area grows. For example, size 2 and area 1000 give 2 * 2 * 50000
    // / 1000 = 200. A total area of 0 gives an infinite float.
    float sizeFromArea = size * size * 50000.0f / Shape2D.totalArea(shapes);

    ParticleEmitter shootStars = new ParticleEmitter();
    BaseRingEntity sprite = level.createSweepResult( 20011, 0, true );
    // The second delay value is three quarters of the first, so 200 gives 200 and 150.
    shootStars.setSpawnDelay( sizeFromArea, sizeFromArea * 0.75f );
    shootStars.setSystem( sprite );
    shootStars.setSizes( halfSize, 0.75f * halfSize, 1.25f * halfSize );
    if (visibleShapes)
        if (shapes.length == 1  &&  shapes[0] instanceof BoundingBox2)
            {
            // A lone box is copied before being shrunk to 60% about its center, so the caller's
            // shape is left unchanged.
            BoundingBox2 box = new BoundingBox2((BoundingBox2) shapes[0]);
            box.scaleAboutCenter( 0.6f, 0.6f );
            shootStars.setAffectors( new Shape[] { box } );
            }
        else
            shootStars.setAffectors(shapes);
    else
        {
        // With the factor at 1.0, the spawn range on both axes equals the level size; size 2 gives
        // -2 to +2 on axes 0 and 1.
        final float FUDGE_FACTOR = 1.0f;
        float maxBoxDiameter = size * FUDGE_FACTOR;
        shootStars.setAxisRange(0, 0,  -maxBoxDiameter,  +maxBoxDiameter );
        shootStars.setAxisRange(1, 0,  -maxBoxDiameter,  +maxBoxDiameter );
        }

    return shootStars;
    }

  @Override
  protected void setupLayers( TileRegistry registry )
    {
    super.setupLayers( registry );

    // Maps the names "0" to "5" onto GNDSURFX_0 to GNDSURFX_5, six aliases in all.
    for (int index = 0; index < 6; index++)
        {
        String digitString = Integer.toString( index );
        registry.addAlias( digitString, "GNDSURFX_" + digitString );
        }
    }

  @Override
  protected void configureDefaults( TableCodeFormatter filterFn )
    {
    super.configureDefaults( filterFn );

    // Variant 0 of table 20003 uses the chain names BASIC, LARGE and ROPE.
    filterFn.defineTable( 20003, 0, LevelHelpers.CHAIN_TYPES);
    }

  @Override
  protected void onSetup()
    {
    super.onSetup();

    DecorFactory manager = getSceneView();
    // The three chain variants pair the CHAIN, CHAIN_INDESTRUCTIBLE and CHAIN_ROPE materials that
    // onInit tracks with their decor names.
    createTypedGameEntity( 20003, 0, 0,0, 196608, "CHAIN", "CHAIN_FAT" );
    createTypedGameEntity( 20003, 1, 0,0, 196608, "CHAIN_INDESTRUCTIBLE", "CHAIN_GOLD" );
    createTypedGameEntity( 20003, 2, 0,0, 196608, "CHAIN_ROPE", "ROPE" );
    createLabeledGameEntity( 20020, 0, 0,0, 196608, "LAUNCHER" ).stepCount = -1;
    // The hook tile keeps ELASTIC_BG at index 0 and ELASTIC_FG at index 1; createObject reads them
    // back in that order for the TrackedTurret of type 20021.
    ViewNode hook = (ViewNode) createTile( 20021, 0, 589505315,
                                       0,0, 0, "STANDARD",
     new  DecorSet( 20021, 0,
       new DecorTile[] { manager.getDecorByName("ELASTIC_BG"),
       manager.getDecorByName("ELASTIC_FG")}), null );
    hook.stepCount = -1;
    createLabeledGameEntity( 20018, 0, 0,0, 196608, "CONVEYOR" ).stepCount = 2;
    createLabeledGameEntity( 20018, 1, 0,0, 196608, "CONVEYOR" ).stepCount = 2;
    createLabeledGameEntity( 20006, 0, 0,0, 0, "TARGET" );
    createLabeledGameEntity( 20008, 0, 0,0, 0, "SMOKE_WHITE" );
    createLabeledGameEntity( 20009, 0, 0,0, 0, "SMOKE_DAMAGE" );
    createLabeledGameEntity( 20010, 0, 0,0, 0, null );
    createLabeledGameEntity( 20010, 1, 0,0, 0, null );
    createLabeledGameEntity( 20012, 0, 0,0, 0, "ESTAR" );
    createLabeledGameEntity( 20011, 0, 0,0, 0, "ESPARKLE_L" );
    createLabeledGameEntity( 20013, 0, 0,0, 0, "ESTAR" );
    createLabeledGameEntity( 20014, 0, 0,0, 0, "ECIRCLE" ).onResize( 1.5f );
    createLabeledGameEntity( 20016, 0, 0,0, 0, "HALO_SMALL" ).onResize( 1.5f );
    createLabeledGameEntity( 20015, 0, 0,0, 0, "TARGET" );

    // Creates one material tile for each of the five MATERIALS_BLOCK names.
    for (int lx = 0, iterationLimit = LevelHelpers.MATERIALS_BLOCK.length; lx < iterationLimit; lx++)
        createMaterialTile( LevelHelpers.MATERIALS_BLOCK[lx] );
    }

  @Override
  protected Object createObject( int qtyVal, int id, Object descriptor )
    {
    Object result;

    // Type codes not listed here go to the inherited factory unchanged.
    switch (qtyVal)
        {
        default:
            result = super.createObject(qtyVal, id, descriptor);
            break;
        case 20005:
            // The cast makes a type 20005 object that is not a BehaviorSprite throw here instead
            // of later.
            result = (BehaviorSprite) super.createObject(qtyVal, id, descriptor);
            break;
        case 20021:
            {
            DecorSet decorSet = getTile(qtyVal, id).getGroupShape();
            TrackedTurret hook =
                  new TrackedTurret( this, (DecorAttachment) descriptor,
                                           -0.25f, -0.5f,
                                           -0.25f,  0.5f,
                                           0.5f,0.5f,
                                           1.4f,
                                           decorSet.getDecorAt(0),
                                           decorSet.getDecorAt(1) );


            result = hook;
            }
            break;
        case 20017:
            {
            DecorSet sparkSpriteInfo = getTile(qtyVal, id).getGroupShape();

            // When the set comes from addLightning, its 20 tiles give 40 fragments: indexes 0 to
            // 19 at full size and 20 to 39 at 0.75 by 0.4875. These are the two ranges that
            // setupSpark selects from.
            ImageFragment [] sprites0 = scaledShapes(sparkSpriteInfo, 1.0f, 1.0f);
            ImageFragment [] sprites1 = scaledShapes(sparkSpriteInfo, 0.75f, 0.48749998f);
            ImageFragment [] combined = new ImageFragment[sprites0.length + sprites1.length];
            ArrayOps.concatArrays(sprites0, sprites1, combined);
            // The sparks are sized by the game world's speed, which a world takes from its type
            // (2001/-2), so menus without a running level size them the same way.
            result = new SparkSprite( this, qtyVal, id, getPaint(sparkSpriteInfo.getDecor()), combined,
                                       getTile(2001, -2).scale );
            }
            break;
        case 2010:
            {
            BehaviorSprite sprite = (BehaviorSprite) super.createObject(qtyVal, id, descriptor);
            result = sprite;
            // Only variant 1 rocks back and forth, at a speed of π/40 over a range of 0 to π/10,
            // and gets flag 524288.
            if (id == 1)
                {
                RotateAction rot2 = new RotateAction();
                rot2.setSpeed(0.07853982f);
                rot2.setRange(0, 0.31415927f);
                rot2.setPingPong(true);
                sprite.addBehavior(rot2);
                sprite.set(524288);
                }
            }
            break;
        case 106:
            {
            Shot trigger = (Shot) super.createObject(qtyVal,  id,  descriptor);
            // A type 106 Shot starts dragging as soon as it is created.
            trigger.startDragging();
            result = trigger;
            }
            break;
        case 20030:
            {
            DecorAttachment attachment = (DecorAttachment) descriptor;
            // These Magnets are the type 20030 actors that AnchoredPart looks up as anchors.
            result = new Magnet(this, qtyVal, id, attachment,
                                           createEntityRenderer( qtyVal, id, attachment ) );
            }
            break;
        case 2002:
            {
            // Type 2002 requires a TowerBase descriptor whose physics shape is a RailConstraint,
            // and passes the renderer width; type 2003 uses the renderer height instead.
            ActorBase actor2 = (TowerBase) descriptor;
            result = new SkyBackground( this, qtyVal, id,
                                         (RailConstraint) actor2.getPhysicsShape(), actor2.getRenderer().getWidth() );
            }
            break;
        case 2003:
            {
            ActorBase actor1 = (TowerBase) descriptor;
            result = new PageLayer( this, qtyVal, id,
                                         actor1.getPhysicsShape(), actor1.getRenderer().getHeight() );
            }
            break;
        case 2004:
            result = new HeadSprite(this, qtyVal, id);
            break;
        }
    return result;
	}

  @Override
  public void onBankChanged( ResourceBank bank )
    {
    super.onBankChanged( bank );

    // Binding runs at most once, and a bank change that arrives before the font cache has the
    // first glyph is retried on the next change.
    if (!markersAdded)
        {
        FontCache cache = getFactory();
        String firstName = NumbersSoundBase.getSoundName( 0 );
        // Bind the number glyphs only once the font cache already knows the first one.
        if (cache.findGlyph( firstName ).getFontName().equals( firstName ))
            {
            for (int ix = 0; ix < NumbersSoundBase.soundCount; ix++)
                {
                String soundName = NumbersSoundBase.getSoundName( ix );
                // Each glyph is half a unit larger than the one before: index 0 gives 1.5 and
                // index 1 gives 2.0. The callback slots start at 1, not 0.
                float glyphSize = (ix + 3) * 0.5f;
                TextLayout sizedIcon = cache.instantiateSized( cache.findGlyph( soundName ), -2, glyphSize );
                bindRenderCallback( (1 + ix), sizedIcon );
                }
            markersAdded = true;
            }
        }
    }

  /**
   *  Attaches a disabled lightning emitter shaped after the given bounds to the sprite.
   */
  public void spawnFlame( BehaviorSprite ms2, BoundingBox bbox )
    {
    final BoundingBox2 shape = BoundingBox2.fromBounds(bbox);
    ParticleEmitter shootFlame = new ParticleEmitter();

    // The boolean from setupSpark is not checked here, so a box whose aspect ratio is below 1
    // still gets an inactive emitter with only its system set.
    setupSpark(shootFlame, shape.getArea(), shape.getAspectRatio());
    shootFlame.setSystem((SparkSprite) getWorld().createSweepResult(20017, 0, true));
    shootFlame.setActive(false);

    ms2.addFlipped(shootFlame);

    // The pooled box is read only for its area and aspect ratio before the pool is cleared.
    BoundingBox2.clearPool();
    }

  protected void addSurfaceEffect(BehaviorSprite eSprite, Object tile, boolean unsafe)
    {
    // Only decor attachments with a decor base get an emitter; the unsafe flag becomes
    // createEmitter's visibleShapes.
    if (tile instanceof DecorAttachment)
        {
        DecorAttachment shape = (DecorAttachment) tile;
        if (shape.getDecorBase() != null)
            eSprite.addFlipped(createEmitter( shape.getDecorDef().getConstraints(), unsafe ));
        }
    }

  @Override
  protected Viewport createLevelView( AbstractPrimitive world )
    {
    ArenaBase level = (ArenaBase) world;
    // The back and front layers come from the subclass hooks declared below.
    return new OffsetLayer( shape, 3.25f, 3.0874999f, createBackLayer(level), createFrontLayer(level) );
    }

  protected abstract LevelInfo createBackLayer( ArenaBase level );
  protected abstract LevelInfo createFrontLayer( ArenaBase level );

  /**
   * With both factors at 1, the pool's own fragments are returned without copying. Otherwise each
   * fragment is copied, and its frame is shifted by (cell center - offset) * (1 - factor) per
   * axis; a cell center X of 10, an offsetX of 2 and xf 0.75 give a shift of 8 * 0.25 = 2.
   */
  protected ImageFragment[] scaledShapes( DecorSet shPool, float xf, float yf)
    {
    ImageFragment[] result;

    int qTiles = shPool.getCount();
    result = new ImageFragment[qTiles];
    for (int index = 0; index < qTiles; index++)
        {
        ImageFragment tile = shPool.getDecorAt(index).getFragment();
        if (xf != 1.0f  ||  yf != 1.0f)
            {
            GridFrame frame = tile.getBaseImage();
            GridFrame biased = frame.translate((frame.cellCenterX(0) - frame.offsetX) * (1 - xf), (frame.cellCenterY(0) - frame.offsetY) * (1 - yf));
            tile = (ImageFragment) tile.copy();
            tile.setBaseImage(biased);
            }
        result[index] = tile;
        }

    return result;
    }

  /**
   * Registers LIGHTNING_0 to LIGHTNING_19 as tile 20017 variant 0; LevelHelpers.populateSensors
   * adds a lightning projectile only when this tile exists.
   */
  protected void addLightning()
    {
    final DecorFactory manager = getSceneView();

    final int qLightning = 20;
    DecorTile[] lightningTiles = new DecorTile[qLightning];
    for (int iterationLimit = lightningTiles.length, ix = 0; ix < iterationLimit; ix++)
        lightningTiles[ix] = manager.getDecorByName("LIGHTNING_" + ix);

    createTile(20017, 0, 589505315, 0, 0, 0, "STANDARD", new DecorSet(20017, 0, lightningTiles ), null);
    }

  /**
   *  Configures the emitter for the given area and aspect ratio; false when the aspect ratio is below 1.
   */
  public boolean setupSpark( ParticleEmitter shootFlame, final float hrArea, final float aspectRatio )
    {
    boolean haveSpriteInfo;

    float gameSpeed = getWorld().getSize();

    // For example, world size 2 and area 100 give a delay of 2 * 2 * 1000 / 100 = 40.
    float speckSpawnDelay = gameSpeed * gameSpeed * 1000.0f / hrArea;

    IntRange spawnSelector = null;
    // Wide shapes use fragments 0 to 19 and shapes with a ratio of exactly 1.0 use 20 to 39. Any
    // other ratio leaves the emitter untouched and returns false.
    if (aspectRatio > 1.0f)
        spawnSelector = new IntRange(0, 19);
    else if (aspectRatio == 1.0f)
        spawnSelector = new IntRange(20, 39);
    haveSpriteInfo = (spawnSelector != null);
    if (haveSpriteInfo)
        {
        shootFlame.setSpawnSelector(spawnSelector);
        shootFlame.setSpawnDelay(speckSpawnDelay, 0);
        float sizeCache = Float.MAX_VALUE;
        shootFlame.setSizes(sizeCache, 0, 0);
        float atomScale = 4.0f;
        shootFlame.setScale(atomScale);
        shootFlame.set( 1 );
        shootFlame.setActive( false );
        }

    return haveSpriteInfo;
    }

  /**
   *  Sets up a spark emitter for the given area at the given point; false when no spark set
   *  fits (see setupSpark).
   */
  public boolean spawnEmitter( ParticleEmitter emitter, float area, VecF3D center )
    {
    // A ratio of 1.0 selects fragments 20 to 39.
    if (!setupSpark( emitter, area, 1.0f ))
        return false;
    emitter.setOrigin( center.x, center.y );
    return true;
    }

  protected boolean canInteract( SceneNode actor )
    {
    // ContactHandler uses this check to decide which scene nodes get a Layoutable.
    return Layoutable.accepts( actor );
    }

  // #################################   CONSTRUCTION CODE   ##########################################################

  @Override
  public void prepare( ResourceBank bank, IntPairSet builder )
    {
    super.prepare( bank, builder );

    ResourceManager manager = getSceneView();
    // An existing MATERIALS_BLOCK set is kept and not replaced.
    if (manager.qualifierSet( "MATERIALS_BLOCK" ) == null)
        manager.putQualifierSet( "MATERIALS_BLOCK", LevelHelpers.MATERIALS_BLOCK );
    }

  @Override
  protected void onInit()
    {
    super.onInit();

    Sprite std =
           new StyledRect( "STANDARD", 1, 1, 0, 1 );
    trackTile( std );
    Sprite ice =
           new StyledRect( "ICE", + 0.5f, 1, 2, 1 );
    Sprite lightWood =
           new StyledRect( "WOODLIGHT", + 2, 1, + 0.90f, 1 );
    Sprite mediumWood =
           new StyledRect( "WOODMEDIUM", + 3.5f, 1, + 0.75f, 1 );
    Sprite heavyWood =
           new StyledRect( "WOODHARD", + 3.5f, 1, + 0.75f, 1 );
    Sprite stone =
           new StyledRect( "STONE", + 5, 1, + 0.60f, 1 );
    Sprite metal =
           new StyledRect( "METAL", + 10, 1, + 0.10f, 1 );

    // WEAK is copied from ice before ice's tag is synced.
    Sprite weak = ice.copyUntagged( "WEAK" );
    trackTile( weak );
    //
    ice.syncTagWithName();
    trackTile( ice );
    lightWood.syncTagWithName();
    trackTile( lightWood );
    mediumWood.syncTagWithName();
    trackTile( mediumWood );
    heavyWood.syncTagWithName();
    trackTile( heavyWood );
    stone.syncTagWithName();
    trackTile( stone );
    trackTile( metal );
    // GLASS is copied from ice after the sync and tracking above.
    trackTile( ice.copyWithName( "GLASS" ) );

    Sprite ammo = metal.copyUntagged( "AMMO" );
    // AMMO takes its label from the name of the STANDARD sprite.
    ammo.label = std.name;
    ammo.layer = 2;
    trackTile( ammo );

    // Chain
    Sprite build = ice.copyUntagged( "CHAIN" );
    // findTileByName needs WOODLIGHT to have been tracked already, which happens earlier in this
    // method.
    build.interpolate(findTileByName( "WOODLIGHT" ), 0.75f);
    build.label = "METAL";
    trackTile( build );
    // The indestructible chain copies the interpolated chain, then zeroes originZ.
    build = build.copyUntagged( "CHAIN_INDESTRUCTIBLE" );
    build.originZ = 0;
    build.label = "METAL";
    trackTile( build );
    // The rope starts again from ice, so it does not carry the originZ change.
    build = ice.copyUntagged( "CHAIN_ROPE" );
    build.interpolate(findTileByName( "WOODLIGHT" ), 0.75f);
    build.label = "STANDARD";
    trackTile( build );

    // Popping and exploding objects
    build = weak.copyUntagged( "OBJECT_POP" );
    build.layer = 2;
    trackTile( build );

    // The fragile variant copies OBJECT_POP, so it keeps layer 2 and adds flag 1.
    build = build.copyUntagged( "OBJECT_POP_FRAGILE" );
    build.set( 1 );
    trackTile( build );

    build = ice.copyUntagged( "OBJECT_EXPLODE" );
    build.set( 1 );
    build.layer = 1;
    trackTile( build );
    }

  /**
   * A sink that gives each accepted SceneNode a new Layoutable behavior; it returns 0 whether or
   * not the offer was used.
   */
  class ContactHandler extends Sink
    {
    @Override
    public int offer( Object obj )
      {
      if (obj instanceof SceneNode)
          {
          SceneNode surface = (SceneNode) obj;
          if (canInteract( surface ))
              surface.setBehavior( new Layoutable() );
          }
      return 0;
      }
    }

  }
