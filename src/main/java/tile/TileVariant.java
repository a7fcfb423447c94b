/*
 * Groups tiles sharing one TileDef and names each tile by its base name plus the first registered
 * name it carries as a qualifier. applyRules builds one ResourceRef rule per variant name on its
 * first call and marks each loaded or not for the bank. onBankChanged later re-resolves the rules
 * that acquire the new bank through resolveValue. getValue and isEnabledFor map a tile to its rule
 * by that name's index.
 */
package tile;

import app.resource.ResourceBank;
import app.resource.ResourceRef;
import app.resource3.ResourceSet;
import app.uri.UriUtil;
import ads.util.AbstractBlockList;
import ads.util.ObjectBlockList;
import strutil.StringArrayFactory;

public abstract class TileVariant
  extends ResourceSet
{
  /**
   * Created on the first addName; duplicates are ignored, and insertion order fixes each name's
   * rule index.
   */
  private ObjectBlockList names;
  private ObjectBlockList rules;
  private String suffix;
  private final TileDef def;
  private String baseName;
  /**
   * Used as the layer of every rule reference made by createRule.
   */
  private final int index;

  public TileVariant( TileRegistry registry, TileDef def,
    String baseName, int index )
  {
    super( registry, def.nameHash );
    this.def = def;
    this.baseName = baseName;
    this.index = index;
  }

  private ResourceRef createRule( String name )
  {
    int layer = index;
    String tag = getTag();
    if( tag != null ) name = tag + name;
    // When containsAny(2) holds, the tagged name is passed through the sink's resolveName for this
    // layer before it is wrapped.
    if( containsAny( 2 ) ) name =
      getSink().resolveName( layer, name );
    return new ResourceRef( layer, name );
  }

  private final ResourceRef getRule( int index )
  {
    // Returns null when rules are absent or the tile matched no name (index -1).
    return rules == null || index < 0 ? null : (ResourceRef)rules.get(
      index );
  }

  public void addName( String name )
  {
    if( names == null )
    {
      names = new ObjectBlockList(
        1, 8, StringArrayFactory.getInstance() );
    }
    if( !names.containsIdentical( name ) )
      names.add( name );
  }

  public final String getBaseName()
  {
    return baseName;
  }

  public final String getSuffixedName( int index )
  {
    // E.g. base "wall" with names {"L","R"}: index 1 gives "wall_R"; an empty base gives just "R";
    // with no names the base is returned for any index.
    return baseName == null || names == null ? baseName :
      baseName.length() > 0 ? baseName + "_" +
        names.get( index ) : (String)names.get( index );
  }

  @Override
  public void onBankChanged( ResourceBank resBank )
  {
    super.onBankChanged( resBank );
    AbstractBlockList rules = this.rules;
    if( rules != null )
    {
      int ruleCt = rules.size();
      for( int i = 0; i < ruleCt; i++ )
      {
        // Only rules that acquire the new bank are updated; a null from resolveValue, which the
        // default always returns, keeps the old value.
        ResourceRef rule = (ResourceRef)this.rules.get(i);
        if( rule.tryAcquire( resBank ) )
        {
          Object resolved = resolveValue( rule.getValue() );
          if( resolved != null ) rule.setValue( resolved );
        }
      }
    }
  }

  public final String getNameFor( Tile t )
  {
    String result;
    if( baseName == null ) result = null;
    else
    {
      int index = indexOfTile( t );
      if( index == -1 ) result = baseName;
      else result = getSuffixedName( index );
    }
    return result;
  }

  protected final String getFullName( int index )
  {
    String name = getSuffixedName( index );
    String suffix = getSuffix();
    return suffix != null ? UriUtil.getPathNoRoot(
      UriUtil.buildUri( null, name, suffix ) ) : name;
  }

  public int indexOfTile( Tile tile )
  {
    String[] names = getNames();
    if( names != null ) for( int
      i = 0; i < names.length; i++ )
    {
      // First match wins, so a tile carrying several names maps to the earliest one added.
      if( tile.hasQualifier( names[i] ) ) return i;
    }
    return -1;
  }

  public final String[] getNames()
  {
    final String[] result;
    if( names == null ) result = null;
    else
    {
      names.trimToSize();
      result = (String[])names.getData();
    }
    return result;
  }

  public final Object getValue( Tile tile )
  {
    ResourceRef rule = getRuleFor( tile );
    return rule == null ? null : rule.getValue();
  }

  protected final String getSuffix()
  {
    return suffix;
  }

  public final int getVariantCount()
  {
    // A variant with only a base name counts as one, so applyRules still creates a single rule for
    // it.
    return names == null ? ( baseName == null ? 0 : 1 ) :
      names.size();
  }

  protected Object resolveValue( Object value )
  {
    return null;
  }

  protected final ResourceRef getRuleFor( Tile tile )
  {
    ResourceRef result;
    if( rules == null ) result = null;
    else result = getRule( names == null ? 0 :
      indexOfTile( tile ) );
    return result;
  }

  public final TileDef getTileDef()
  {
    return def;
  }

  public final boolean isEnabledFor( Tile tile )
  {
    ResourceRef rule =
      getRuleFor( tile );
    return rule == null ? false : rule.hasValue();
  }

  public void applyRules(
    ResourceBank resBank, String[] enabled )
  {
    int count = getVariantCount();
    if( count > 0 )
    {
      String[] names = new String[count];
      for( int i = 0; i < count; i++ )
        names[i] = getSuffixedName( i );
      // Rules are created on the first call only; later calls just update the load state of the
      // existing ones.
      if( rules == null )
      {
        rules = new ObjectBlockList( count, count );
        for( int i = 0; i < count; i++ )
        {
          rules.add( createRule( getFullName( i ) ) );
        }
      }
      final int ruleCt = rules.size();
      for( int i = 0; i < ruleCt; i++ )
      {
        boolean loaded;
        // containsAny(1) loads every rule; otherwise a rule loads only when its suffixed name,
        // e.g. "wall_R", equals an entry of enabled, and a null enabled loads none.
        if( containsAny( 1 ) ) loaded = true;
        else if( enabled == null ) loaded = false;
        else
        {
          String name = names[i];
          loaded = false;
          for( int j = 0; j < enabled.length; j++ )
          {
            if(
              name.equals( enabled[j] ) )
            {
              loaded = true;
              break;
            }
          }
        }
        ((ResourceRef)rules.get( i )).setLoaded(
          resBank, loaded );
      }
    }
  }

  protected void setSuffix( String suffix )
  {
    this.suffix = suffix;
  }
}
