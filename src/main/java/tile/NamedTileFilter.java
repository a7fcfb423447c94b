/*
 * Accepts only values implementing Named whose getName3 is non-null; all other values, including
 * null, are rejected.
 */
package tile;

import ads.sort.Filter;

public class NamedTileFilter extends Filter
{
  @Override
  public boolean accepts( Object value )
  {
    String name;
    if( value instanceof Named ) name =
      ((Named)value).getName3();
    else name = null;
    return name != null;
  }
}
