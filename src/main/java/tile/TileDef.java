/*
 * Resource key carrying a tile's tags and selection weight (default 1); createTileWithTags sets
 * both through configure right after loadEntry.
 */
package tile;

import app.resource3.ResourceKey;

public class TileDef
  extends ResourceKey
{
  public String[] tags;
  public float weight;

  public TileDef( int index, String name, int flags, int resId )
  {
    super( index, name, flags, resId );
    weight = 1f;
  }

  public boolean isMultiPart()
  {
    return false;
  }

  public void configure( String[] tags, float weight )
  {
    this.weight = weight;
    this.tags = tags;
  }
}
