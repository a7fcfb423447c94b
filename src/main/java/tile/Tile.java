/*
 * Abstract resource item for one tile, owned by a TileVariant. Its full name is its base name
 * (getName4) followed by its qualifiers, each joined with an underscore by computeName. getName3
 * and matchesName both work on that computed name through getName.
 */
package tile;

import app.resource3.ResourceItem;

public abstract class Tile
  extends ResourceItem
  implements Named
{
  /**
   * Registered by the TileRegistry constructor through putFlags with the value 1.
   */
  static final String[] flagNames = new String[] {
      "GROUND",
      "BLOCK",
      "SCALABLE",
      "FRONT",
      "FLIPX",
      "DECOR" };

  public Tile(TileVariant owner, String name, String[] names)
  {
    super(owner, name, names);
  }

  /**
   * E.g. base "wall" with qualifiers {"FRONT","FLIPX"} gives "wall_FRONT_FLIPX"; null qualifiers
   * leave the base name unchanged.
   */
  @Override
  protected String computeName()
  {
    return
        TileNames.appendSuffixes( getName4(), getQualifiers() );
  }

  @Override
  public final String getName3()
  {
    return getName();
  }

  /**
   * True when the given name equals this tile's full name (base name and qualifiers).
   */
  public final boolean matchesName( String name )
  {
    return name != null && name.equals( getName() );
  }

  /**
   * The owning variant returns null here when it has no base name.
   */
  public final String getVariantName()
  {
    return getVariant().getNameFor( this );
  }

  /**
   * The cast requires the owner passed to the constructor to be a TileVariant.
   */
  public final TileVariant getVariant()
  {
    return (TileVariant)getOwner();
  }
}
