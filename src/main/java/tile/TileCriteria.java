/*
 * Filter that unwraps Tile or TileHolder values and tests them against kind and flag bits, an
 * exact base name and a tag set; findMatching calls setCriteria before the filter is used.
 */
package tile;

import ads.sort.Filter;

public class TileCriteria extends Filter
{
  private int kind;
  private int flags;
  private String name;
  private String[] tags;
  private boolean requireTagMatch;

  @Override
  public final boolean accepts( Object value )
  {
    Tile tile;
    if( value instanceof Tile ) tile = (Tile)value;
    else if( value instanceof TileHolder ) tile =
      ((TileHolder)value).getTile();
    else tile = null;
    // A null name or null tags disables that test; with tags, requireTagMatch true keeps tiles
    // matching any tag, false keeps those matching none.
    return tile != null &&
      tile.test( kind, flags ) &&
      (name == null || name.equals( tile.getName4() )) &&
      (tags == null || tile.matchesAny( tags ) == requireTagMatch);
  }

  public void setCriteria( int kindFlags, int flags,
    String name, String[] tags, boolean requireTagMatch )
  {
    this.kind = kindFlags;
    this.flags = flags;
    this.name = name;
    this.tags = tags;
    this.requireTagMatch = requireTagMatch;
  }
}
