package ads.request;

import ads.collections.LabeledPair;
import tile.TileArray;

public class MapTile extends LabeledPair
{
  public String tileName = "STANDARD";
  private TileArray tileShape;
  private Measurable tileOwner;

  public MapTile(int shapeGroup, int shapeState, int tileGroup, int tileState)
  {
    super(shapeGroup, shapeState);
    setType(tileGroup);
    // tileState goes into value slot 1 of the two slots that initialSize reserves.
    setValue(1, tileState);
  }

  public MapTile(MapTile tile)
  {
    super(tile);
    tileName = tile.tileName;
    // The copy shares the shape and owner references with the source tile.
    tileShape = tile.tileShape;
    tileOwner = tile.tileOwner;
  }

  @Override protected int initialSize()
  {
    return(2);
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
