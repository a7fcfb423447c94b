/*
 * Typed view over a ResourceGroup built for one layer and hash, casting its children back to Tile.
 */
package tile;

import app.resource3.ResourceGroup;

public class TileArray
  extends ResourceGroup
{
  public TileArray( int layer, int hash, Tile[] tiles )
  {
    super( layer, hash, tiles );
  }

  public final int getCount()
  {
    return childCount();
  }

  public final Tile getFirstTile()
  {
    return (Tile)firstChild();
  }

  public final Tile getTileAt( int index )
  {
    return (Tile)getChild( index );
  }
}
