package ads.request;

import ads.collections.LabeledPair;
import tile.TileArray;

public class MapTile extends LabeledPair
{
  public String tileName = "STANDARD";
  private TileArray tileShape;
  private Measurable tileOwner;
  private final int tileGroup;
  private int tileState;

  public MapTile(int shapeGroup, int shapeState, int tileGroup, int tileState)
  {
    super(shapeGroup, shapeState);
    this.tileGroup = tileGroup;
    this.tileState = tileState;
    // Flag words 0 and 1 (initialSize reserves two) start as the tile's group and state.
    set(tileGroup);
    setAt(1, tileState);
  }

  public MapTile(MapTile tile)
  {
    super(tile);
    tileName = tile.tileName;
    tileGroup = tile.tileGroup;
    tileState = tile.tileState;
    // The copy shares the shape and owner references with the source tile.
    tileShape = tile.tileShape;
    tileOwner = tile.tileOwner;
  }

  @Override protected int initialSize()
  {
    return(2);
  }

  /**
   * The tile's own group, named by the schema; the pair keys are the shape's group and state.
   */
  public final int getGroup()
  {
    return(tileGroup);
  }

  public final int getState()
  {
    return(tileState);
  }

  public void setState(int tileState)
  {
    this.tileState = tileState;
  }

  public final Measurable getOwner()
  {
    return(tileOwner);
  }

  public final TileArray getShape()
  {
    return(tileShape);
  }

  public void setOwner(Measurable tileOwner)
  {
    this.tileOwner = tileOwner;
  }

  public void setShape(TileArray tileShape)
  {
    this.tileShape = tileShape;
  }

  @Override public Object copy()
  {
    return(new MapTile(this));
  }
}
