package ads.request;

import ads.collections.IntPairSet;
import ads.collections.TableCodeFormatter;
import ads.config.AppEngine;
import ads.util.ObjectBlockList;
import app.layout.AbstractWidget;
import app.level2.SettingsLevelDataLoader;
import app.level2.LevelDataLoader;
import app.property.PropertyBag;
import app.resid.NamedLookup;
import app.resource.ResourceBank;
import app.resource3.ResourceManager;
import app.scene5.SceneNode;
import app.scene5.SpriteDrawProps;
import tileset.Dragger2;
import shape3d.ShapeData3D;
import shape3d.ShapeManager3D;
import tile.Tile;
import tile.TileArray;
import tile.TileRegistry;

/**
 * A MapLoaderBase whose tiles take their shapes from a ground model and a sky model.
 */

public abstract class ShapeMapLayer extends MapLoaderBase
{
  /**
   * Sprites added by trackTile, in the order they were added; indexOfName, tileAt and
   * findTileByName all index into this list.
   */
  private ObjectBlockList tileList = new ObjectBlockList(16);
  /**
   * Sprites with the smallest and largest originX passed to trackTile so far; both stay null until
   * the first call.
   */
  private Sprite minTile, maxTile;
  private Dragger2 groundModel;
  private ShapeManager3D skyShapes;

  public ShapeMapLayer(AppEngine context, AbstractWidget tree)
  {
    super(context, tree);
    // These factories run from this constructor, before any subclass field initializers, so
    // overrides must not rely on subclass fields.
    groundModel = createGroundModel();
    skyShapes = createSkyModel();

    LevelDataLoader model = this.getModelProvider();
    // Only a SettingsLevelDataLoader receives the models, and either model may be null here.
    if (model instanceof SettingsLevelDataLoader)
    {
        ((SettingsLevelDataLoader)model).setListener(groundModel);
        ((SettingsLevelDataLoader)model).setObserver(skyShapes);
    }
    
    // Runs last, so the models already exist and are bound when the hook is called.
    onInit();
  }

  /**
   * Creates a tile whose shape is looked up by shapeQualifier. Without a qualifier, the schema's name
   * of the group/state pair is used, unless the state is -2.
   */

  protected final MapTile createTileNamed(int shapeGroup, int shapeState, int tileIndex, int tileGroup, int tileState, String tileName, String shapeQualifier, Measurable tileOwner)
  {
    // see if a specific shape was provided by caller...
    if ((shapeQualifier == null) && (shapeState != -2))
    {
      // A state of -2 leaves the qualifier null, so the tile gets no shape unless the caller
      // passed one.
      shapeQualifier = this.getFrameConfig().nameOfValue(shapeGroup, shapeState);
    }

    TileArray tileShape = null;
    Tile singleShape;

    // When nothing is found under the qualifier, the tile is created with a null shape and
    // initTile registers no shapes.
    if ((shapeQualifier != null) && ((singleShape = this.getShapeSource().getTile(shapeQualifier)) != null))
    {
      tileShape = this.createShapeQualifier(shapeGroup, shapeState, singleShape);
    }

    return this.createTile(shapeGroup, shapeState, 589505315, tileIndex, tileGroup, tileState, tileName, tileShape, tileOwner);
  }

  public final MapTile createTile(int shapeGroup, int shapeState, int tileKind, int tileIndex, int tileGroup, int tileState, String tileName, TileArray tileShape, Measurable tileOwner)
  {
    MapTile tile = this.newTile(shapeGroup, shapeState, tileKind, tileIndex, tileGroup, tileState);
    this.initTile(tile, tileName, tileShape, tileOwner);
    return(tile);
  }

  /**
   * Factory for new tiles; overrides may return a subclass of MapTile.
   */

  public MapTile newTile(int shapeGroup, int shapeState, int tileKind, int tileIndex, int tileGroup, int tileState)
  {
    // The default factory ignores tileKind and tileIndex.
    return(new MapTile(shapeGroup, shapeState, tileGroup, tileState));
  }

  /**
   * Finalizes the creation of a MapTile: sets its label and tag from the schema, its name, shape and owner,
   * adds it to the tile table and, if 'sd' is non-null, registers the shapes of 'sd'.
   */

  protected MapTile initTile(MapTile tile, String tileName, TileArray sd, Measurable tileOwner)
  {
    TableCodeFormatter schema = this.getFrameConfig();
    int tileGroup = tile.getGroup(), tileState = tile.getState();
    tile.setLabelAndTag(schema.nameOf(tileGroup), schema.formatRange(tileGroup, tileState, null));
    tile.tileName = tileName;
    tile.setShape(sd);
    tile.setOwner(tileOwner);
    // The tile goes into the tile table before its shapes are registered.
    this.getAuxiliary().add(tile);

    if (sd != null)
    {
      this.registerLayer(sd);
    }

    return(tile);
  }

  /**
   * Creates a material tile whose shape is looked up under "MATFRAG_" followed by the given name.
   */

  protected final MapTile createMaterialTile(String tileName)
  {
    return(this.createMaterialTileNamed(tileName, tileName));
  }
  
  protected final MapTile createMaterialTileNamed(String tileName, String sd)
  {
    int tileIndex = this.indexOfTile(tileName);
    // Material tiles live in group 2012 with their tileList index as state; for example
    // createMaterialTile("Stone") looks up "MATFRAG_Stone".
    return(this.createTileNamed(2012, tileIndex, 0, 0, 0, "STANDARD", "MATFRAG_" + sd, null));
  }

  /**
   * Adds the names of all shapes used by the given tiles to nameList, skipping names already in it.
   */

  public void collectShapeNames(IntPairSet shapeGroup, ObjectBlockList nameList)
  {
    MapTile tile;
    TileArray sd;
    // Pairs with no MapTile, or whose tile has no shape, add nothing; the duplicate check on
    // nameList is a linear scan.
    for (int ct = shapeGroup.getBlockCount(), i = 0; i < ct; i++)
    {
      if ((tile = this.findTile2(shapeGroup.firstAt(i), shapeGroup.secondAt(i))) != null)
      {
        if ((sd = tile.getShape()) != null)
        {
          for (int count = sd.getCount(), index = 0; index<count; index++)
          {
            Tile shapeData = sd.getTileAt(index);
            String name = shapeData.getName3();
            if (!nameList.contains(name))
            {
              nameList.add(name);
            }
          }
        }
      }
    }
  }

  /*
   * method to track tiles with min/max origin values.
   */

  protected void trackTile(Sprite tile)
  {
    // The comparisons are strict, so on equal originX the tile tracked first stays the minimum or
    // maximum.
    if ((minTile == null) || (minTile.originX > tile.originX))
    {
      minTile = tile;
    }

    if ((maxTile == null) || (maxTile.originX < tile.originX))
    {
      maxTile = tile;
    }

    tileList.add(tile);
  }

  /**
   * Wraps a single shape in a shape qualifier (TileArray).
   */

  protected final TileArray createShapeQualifier(int nodeGroup, int nodeState, Tile shapeSet)
  {
    return(this.newShapeQualifier(nodeGroup, nodeState, new Tile[] { shapeSet }));
  }
  
  protected TileArray newShapeQualifier(int nodeGroup, int nodeState, Tile[] shapes)
  {
    return(new TileArray(nodeGroup, nodeState, shapes));
  }

  public ShapedNode newShapeState(Tile ud)
  {
    return(new ShapedNode(ud, null, null));
  }

  /**
   * Returns a copy of the scene node of the tile's shape at tileFrame, updating the state's shape first
   * if it has none yet or the tile has more than one shape.
   */
  
  protected SceneNode resolveShape(MapTile tile, int tileFrame, ShapedNode state)
  {
    SceneNode tileShape;
    TileArray sd = tile.getShape();

    // A state that already has a shape keeps it when the tile has only one frame; with several
    // frames it is reset to tileFrame each call.
    if ((state.getShape2() == null) || ((sd != null) && (sd.getCount() > 1)))
    {
      state.setShape(sd.getTileAt(tileFrame));
    }

    // The shape is copied, so the caller may change the returned node without touching the shared
    // shape.
    tileShape = (SceneNode)((ShapeData3D)state.getShape2()).getShape().copy();
    return(tileShape);
  }

  protected final SceneNode resolveShapeFirst(MapTile tile, ShapedNode state)
  {
    return(this.resolveShape(tile, 0, state));
  }

  /**
   * Adds the tables of group 2008 to the schema.
   */

  @Override protected void configureDefaults(TableCodeFormatter schema)
  {
    super.configureDefaults(schema);
    schema.defineRange(2008, TileLayerNames.LAYER_NAMES);
    schema.defineTable(2008, 0, TileLayerNames.SHAPE_NAMES);
  }

  /**
   * allows the subclass to supply the ground model; there is none by default.
  */

  protected Dragger2 createGroundModel()
  {
    return(null);
  }

  /**
   * allows the subclass to supply the sky model; there is none by default.
   */

  protected ShapeManager3D createSkyModel()
  {
    return(null);
  }

  /**
   * retrieves an existing map tile by name.
   */

  public final Sprite findTileByName(String tileName)
  {
    int tileIndex = this.indexOfName(tileName);
    // indexOfName yields -1 for an unknown name, which maps to null here.
    return(tileIndex == -1?null:(Sprite)tileList.get(tileIndex));
  }

  public final Sprite tileAt(int tileIndex)
  {
    return((Sprite)tileList.get(tileIndex));
  }

  /**
   * Returns the first shape of the material tile at the given index, or null if there is no such tile.
   */

  public Tile shapeAt(int tileIndex)
  {
    MapTile tile = this.findTile2(2012, tileIndex);
    return(((tile == null) || (tile.getShape() == null)) ? null : tile.getShape().getFirstTile());
  }

  /**
   * Looks up the shape of a material tile by the tile's name.
   */

  public Tile shapeByName(String shapeName)
  {
    int tileId = this.indexOfTile(shapeName);
    return((tileId == -1)?null:this.shapeAt(tileId));
  }

  /**
   * looks up the index of a map tile by name; -1 if there is none.
   */

  public final int indexOfTile(String tileName)
  {
    int tileIndex = this.indexOfName(tileName);
    // The tileList position is used unchanged as the tile index.
    return((tileIndex == -1)?tileIndex:0+tileIndex);
  }

  /**
   * Position of the named tile in the tile list.
   */

  public final int indexOfName(String objectName)
  {
    return(NamedLookup.indexOfNamed(tileList, objectName, 0));
  }

  @Override public void onBankChanged(ResourceBank loader)
  {
    super.onBankChanged(loader);

    // getCurrentStage falls back to the menu's current level; it must be a LayeredLevel or null.
    LayeredLevel state = (LayeredLevel)this.getCurrentStage();

    Dragger2 shapeDLoader;

    if ((shapeDLoader = this.getGroundModel()) != null)
    {
      // A model is filled from the bank only while it is empty; it is applied to all entries only
      // when a current stage exists.
      if (shapeDLoader.size() == 0)
      {
        shapeDLoader.onBankChanged(loader);
      }

      if (state != null)
      {
        shapeDLoader.applyToAll(loader);
      }
    }

    ShapeManager3D cMgr;

    if ((cMgr = this.getSkyModel()) != null)
    {
      if (cMgr.size() == 0)
      {
        cMgr.onBankChanged(loader);
      }

      if (state != null)
      {
        cMgr.applyToAll(loader);
      }
    }
  }

  @Override protected void configureAttributes(PropertyBag args)
  {
    super.configureAttributes(args);
    // Both qualifier lists default to null, so the getters return null until a value is put.
    args.put("GROUND_SHAPE_QUALIFIERS", null);
    args.put("SKY_SHAPE_QUALIFIERS", null);
  }

  public final Sprite getMaxTile()
  {
    return(maxTile);
  }

  public final Sprite getMinTile()
  {
    return(minTile);
  }

  public final int getTileCount()
  {
    return(tileList.size());
  }

  public final TileRegistry getShapeSource()
  {
    // The sky model is preferred when both exist; with neither, this returns null.
    return(skyShapes != null ? skyShapes : groundModel);
  }

  public final Dragger2 getGroundModel()
  {
    return(groundModel);
  }

  public final ShapeManager3D getSkyModel()
  {
    return(skyShapes);
  }

  public final Sprite findTileForShape(Tile vsd)
  {
    int count = tileList.size();

    for (int i = 0; i < count; i++)
    {
      Sprite tile = (Sprite)tileList.get(i);
      // Linear scan; the first sprite whose name matches wins.
      if (vsd.matchesName(tile.name))
      {
        return(tile);
      }
    }

    return(null);
  }

  @Override public void destroy()
  {
    super.destroy();

    ResourceManager cloader;

    // Each model is destroyed once and then cleared, so a repeated destroy skips it.
    if ((cloader = this.groundModel) != null)
    {
      cloader.destroy();
      groundModel = null;
    }

    if ((cloader = this.skyShapes) != null)
    {
      cloader.destroy();
      skyShapes = null;
    }
  }

  public final String getTileName(Tile ud, String defaultName)
  {
    Sprite tile = this.findTileForShape(ud);
    return(tile != null ? tile.name : defaultName);
  }

  public final String[] getGroundQualifiers()
  {
    return((String[])getAttributes().get("GROUND_SHAPE_QUALIFIERS"));
  }

  @Override public void prepare(ResourceBank loader, IntPairSet requestedModels)
  {
    super.prepare(loader, requestedModels);

    LayeredLevel state = (LayeredLevel)this.getCurrentStage();

    Dragger2 shapeDLoader;

    if ((shapeDLoader = this.getGroundModel()) != null)
    {
      // An empty model gets the subclass hook instead of a bank load, then receives the variants
      // resolved for the current level.
      if (shapeDLoader.size() == 0)
      {
        this.onGroundModel(shapeDLoader);
      }

      if (state != null)
      {
        shapeDLoader.applyToVariants(loader, state.resolvePrimary(this, this.getMenu().buildRound(this.getContext(), state)));
      }
    }

    ShapeManager3D shapeMgr;

    if ((shapeMgr = this.getSkyModel()) != null)
    {
      if (shapeMgr.size() == 0)
      {
        this.onSkyModel(shapeMgr);
      }

      if (state != null)
      {
        shapeMgr.applyToVariants(loader, state.resolveSecondary(this, this.getMenu().buildRound(this.getContext(), state)));
      }
    }
  }

  public final String[] getSkyQualifiers()
  {
    return((String[])getAttributes().get("SKY_SHAPE_QUALIFIERS"));
  }

  protected void onInit() {}

  public final boolean hasShape(String objectName)
  {
    return(this.shapeByName(objectName) != null);
  }

  protected void onGroundModel(Dragger2 model)
  {
  }

  protected void onSkyModel(ShapeManager3D model)
  {
  }

  @Override public SpriteDrawProps createDefaultOptions(int shapeGroup, int shapeState)
  {
    MapTile tile;

    if ((tile = (MapTile)this.getAuxiliary().findByKeys(shapeGroup, shapeState)) != null)
    {
      TileArray sd = tile.getShape();
      if (sd != null)
      {
        // Draw properties use only the first shape of the tile.
        return(this.newShapeState(sd.getFirstTile()));
      }
    }

    return(super.createDefaultOptions(shapeGroup, shapeState));
  }
}
