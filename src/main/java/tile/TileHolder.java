/*
 * Lets tile-carrying objects pass TileCriteria, which reads their tile through getTile.
 */
package tile;

public interface TileHolder
{
  public Tile getTile();

  public void setTile( Tile v );
}
