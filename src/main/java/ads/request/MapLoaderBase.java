package ads.request;

import ads.collections.IntPairSet;
import ads.collections.LabeledPair;
import ads.config.AppEngine;
import ads.sort.CloneUtil;
import ads.sort.Disposables;
import ads.util.ObjectBlockList;
import app.layout.AbstractWidget;
import app.level2.LevelData;
import app.level2.LevelDataLoader;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.resource.ResourceLoader;
import app.uri.UriUtil;

/**
 * Loads the level data of a grid of levels named "Level_[mode_]row_XX", with one row of level groups per game mode.
 */

public abstract class MapLoaderBase extends GameScreenBase
{
  private LevelGroup tileGrid[][];
  /**
   * Makes names one-based: row 0 and column 4 give "Level_1_05".
   */
  private int levelOffset = 1;
  private final PropertyBag headerOnlyOptions = new PropertyBag(1);

  public MapLoaderBase(AppEngine context, AbstractWidget tree)
  {
    super(context, tree);
    // A single shared option bag, passed for every header-only load.
    headerOnlyOptions.setBoolean("LOAD_HEADER_ONLY", true);
    LevelDataLoader model = this.getModelProvider();
    if (model != null)
    {
      model.setContext(this);
    }
  }

  /**
   * Builds the level name "Level_[mode_]row_XX", where row and the two digits XX are counted from levelOffset;
   * returns it as a "dpsf" uri or as a "Level/" path.
   */

  private String buildLevelName(int modeNumber, int ay, int ax, boolean buildUri)
  {
    int number = ax + levelOffset;
    // Two digits cover numbers 0 to 99; column 8 gives number 9 and "09". Mode 0 omits the mode
    // part of the name.
    String aa = "" + (char)('0' + number / 10);
    String bb = "" + (char)('0' + number % 10);
    String sm = "Level_" + ((modeNumber > 0 ? GameManager.getSlotKey(modeNumber) + "_" : "")) + Integer.toString(ay + levelOffset) + "_";
    sm += aa + bb;
    return(buildUri ? UriUtil.buildUri("dpsf", sm, null) : "Level/" + sm);
  }

  /**
   * loads the level data for the given levelIndex, trying the uri name first and the path name second.
   */

  private final LevelData loadModelForLevel(int levelIndex, boolean headerOnly)
  {
    String levelPath = this.levelNameFor(levelIndex, true);
    LevelData model = this.loadModelByName(levelPath, headerOnly);
    // Falls back to the path form only when the uri form loads nothing.
    model = model == null ? this.loadModelByName(this.levelNameFor(levelIndex, false), headerOnly) : model;
    return(model);
  }

  public void storeLevelModel(String path, LevelData model)
  {
    ResourceBank resources = this.getSession();
    // 18 is the type code under which level data is stored and loaded throughout this class.
    int nextSlot = resources.requestIndex(path, 18, 2);
    resources.storeResource(nextSlot, model, 10);
  }

  protected void initGrid()
  {
    // Rebuilding destroys the existing groups first; the number of modes is read from
    // NUM_GAME_MODES only on the first call.
    if (tileGrid != null)
    {
      for (int gy = 0; gy < tileGrid.length; gy++)
      {
        Disposables.destroyObjects(tileGrid[gy], true);
      }
    }
    else
    {
      tileGrid = new LevelGroup[this.getAttributes().getInt("NUM_GAME_MODES")][];
    }

    for (int gy = 0; gy < tileGrid.length; gy++)
    {
      tileGrid[gy] = this.buildTileRow(gy);
    }
  }

  @Override public void onBankChanged(ResourceBank loader)
  {
    super.onBankChanged(loader);
  }

  @Override protected final GameLevel2 getCurrentStage()
  {
    // With no stage of its own, the menu's current level is used, if there is a menu.
    GameLevel2 state = super.getCurrentStage();
    if (state == null)
    {
      LevelSetManager scrMenu = (LevelSetManager)this.getMenu();
      if (scrMenu != null)
      {
        state = scrMenu.getCurrentLevel();
      }
    }

    return(state);
  }

  public GameLevel2 createShape(int objectIndex)
  {
    return(null);
  }

  @Override public void prepare(ResourceBank loader, IntPairSet requestedModels)
  {
    super.prepare(loader, requestedModels);
  }

  /**
   * createModel asks the level data loader, if there is one, for a new LevelData instance.
   */

  public LevelData createModel(ObjectBlockList firstList, ObjectBlockList secondList, PropertyBag properties)
  {
    LevelDataLoader modelLoader = this.getModelProvider();
    return(modelLoader != null ? modelLoader.createLevelData(firstList, secondList, properties) : null);
  }

  /**
   * returns the level data that createModel builds without arguments.
   */

  public final LevelData createDefaultModel()
  {
    return(this.createModel(null, null, null));
  }

  // hook for subclasses; there is no level group by default

  protected LevelGroup createTileForLevel(int modeIndex, int zLevel, GameLevel2[] shapeSet)
  {
    LevelGroup levelTile = null;
    return(levelTile);
  }

  /**
   * builds the linear array of level groups for a game mode.
   */

  protected final LevelGroup[] buildTileRow(int modeNumber)
  {
    int count = this.tileCountFor(modeNumber);
    LevelGroup maps[] = new LevelGroup[count];

    for (int y = 0; y < maps.length; y++)
    {
      maps[y] = this.createTileForLevel(modeNumber, y, this.buildShapes(modeNumber, y));
    }

    return(maps);
  }

  protected GameLevel2[] buildShapes(int modeNumber, int zOrder)
  {
    int shapeCount = this.shapeCount(modeNumber, zOrder);
    GameLevel2 shapes[] = new GameLevel2[shapeCount];
    GridIndexer schema = LevelSetManager.getLevelSetFactory();

    for (int x = 0; x < shapes.length; x++)
    {
      int levelIndex = schema.toIndex(modeNumber, zOrder, x);
      shapes[x] = this.createShape(levelIndex);
      // Only headers are loaded here; createShape returns null by default, and applyModel then
      // skips the restore.
      this.applyModel(levelIndex, shapes[x], true);
    }

    return(shapes);
  }

  public final MapTile findTile2(int mapGroup, int tileGroup)
  {
    LabeledPair tile = this.getAuxiliary().findByKeys(mapGroup, tileGroup);
    return(tile instanceof MapTile ? (MapTile)tile : null);
  }

  protected final ResourceLoader getModelSource()
  {
    return(this.getSession().findLoaderOrNull(18, true));
  }

  protected final LevelDataLoader getModelProvider()
  {
    ResourceLoader cloader = this.getModelSource();
    return(cloader instanceof LevelDataLoader ? (LevelDataLoader)cloader : null);
  }

  public final String levelNameFor(int levelIndex, boolean uri)
  {
    GridIndexer indexer = LevelSetManager.getLevelSetFactory();
    return(this.buildLevelName(indexer.getZ(levelIndex), indexer.getY(levelIndex), indexer.getX(levelIndex), uri));
  }

  public final int shapeCount(int modeNumber, int y)
  {
    return(this.computeShapeCount(modeNumber, y, false));
  }

  public int computeShapeCount(int mgIndex, int levelIndex, boolean qualify)
  {
    return(1);
  }

  /**
   * returns the number of level groups in the row of a game mode. Overrides can modify the number.
   */

  protected int tileCountFor(int rowIndex)
  {
    return(1);
  }

  public final LevelData applyModel(int levelNumber, GameLevel2 levelTile, boolean headerOnly)
  {
    LevelData model = this.loadModelForLevel(levelNumber, headerOnly);
    if ((model != null) && (levelTile != null))
    {
      ((LayeredLevel)levelTile).restoreFrom(model, this);
    }

    return(model);
  }

  /**
   * loads level data by name, reading only its header if headerOnly is set.
   */

  protected final LevelData loadModelByName(String levelPath, boolean headerOnly)
  {
    ResourceBank loader = this.getSession();
    // Null options mean a full load.
    PropertyBag props = headerOnly ? headerOnlyOptions : null;
    LevelData data = (LevelData)loader.loadObjectWith(levelPath, 18, props);
    return(data);
  }

  public void setTileRange(int modeNumber, int y, int x0, int x1)
  {
    // load range into resource bank

    this.fillTileRange(modeNumber, y, x0, x1);

    // The range is filled into the bank before the group moves its focus; the grid must already be
    // built.
    LevelGroup group = tileGrid[modeNumber][y];
    group.moveLevel(x0, x1);
  }

  /**
   * Stores the level data of the levels x0...x1 of a row in the resource bank, using default data where none
   * can be loaded, and then moves that range in the bank.
   */

  protected void fillTileRange(int gameMode, int ay, int x0, int x1)
  {
    GridIndexer indexer = LevelSetManager.getLevelSetFactory();
    // x0 may exceed x1. For x0 7 and x1 5, paths are built for 5, 6 and 7, and moveRange receives
    // 2 and 0, keeping the caller's direction.
    int xMin = Math.min(x0, x1);
    int xMax = Math.max(x0, x1);

    String fullPaths[] = new String[xMax - xMin + 1];
    LevelData model;

    for (int x = xMin; x <= xMax; x++)
    {
      int levelIndex = indexer.toIndex(gameMode, ay, x);
      if ((model = this.loadModelForLevel(levelIndex, false)) == null)
      {
        model = this.createDefaultModel();
      }

      String namex = this.buildLevelName(gameMode, ay, x, true);
      this.storeLevelModel(namex, model);
      fullPaths[x - xMin] = namex;
    }

    this.getSession().moveRange(fullPaths, 18, x0 - xMin, x1 - xMin);
  }

  /**
   * returns copies of the level groups of a game mode.
   */

  public final LevelGroup[] getTileRow(int modeIndex)
  {
    LevelGroup oldg[] = tileGrid[modeIndex];
    // The caller gets copies, so changes to them do not reach the grid.
    return((LevelGroup[])CloneUtil.cloneAllItems(oldg, new LevelGroup[oldg.length]));
  }

  /**
   * sets up the level grid; does nothing once the grid exists.
   */

  public void ensureLoaded()
  {
    if (tileGrid == null)
    {
      // The order matters: onSetup registers the types that the tutorials of onPrepare collect,
      // then the grid is built.
      this.onSetup();
      this.onPrepare();
      this.initGrid();
    }
  }
}
