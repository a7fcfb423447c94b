/*
 * Resource manager that creates TileDef keys, turns each stored key into a TileVariant, and hands
 * out tiles by name. createTileWithTags loads an entry and sets its tags and weight; store, when
 * invoked for a key, creates and adds a variant, then calls the subclass's applyToVariant once per
 * tag, or once with a null qualifier. Tile lookups go through find, and lookupFallback derives
 * FLIPX tiles from their unflipped counterpart. Subclasses supply variant creation, per-tag
 * application and flipped-tile construction.
 */
package tile;

import app.resource.NameResolver;
import app.resource.ResourceBank;
import app.resource3.ResourceItem;
import app.resource3.ResourceKey;
import app.resource3.ResourceManager;
import ads.config.AppEngine;
import ads.sort.FilteredSink;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class TileRegistry
  extends ResourceManager
{
  /**
   * Created on the first addAlias; while null, lookupAlias returns null for any name.
   */
  private Hashtable aliases;
  private final int layer;

  public TileRegistry( AppEngine engine,
    NameResolver resolver, int capacity, int layer )
  {
    super( engine, resolver, capacity );
    this.layer = layer;
    ensureLoaded( engine, layer );
    putFlags( Tile.flagNames, 1 );
  }

  public Tile addVariant( TileVariant owner,
    String name, String[] tags, int flags, String flip,
    String side )
  {
    // A side is registered as a variant name on the owner and appended as the last tag, e.g. tags
    // {"a"} with side "L" become {"a","L"}.
    if( side != null )
    {
      owner.addName( side );
      if( tags == null ) tags = new String[]{ side };
      else
      {
        String[] t = new String[tags.length + 1];
        tags = (String[])ArrayOps.copyObjectsInto(
          tags, t );
        tags[tags.length - 1] = side;
      }
    }
    // Flags are applied before the tile is registered.
    Tile result = (Tile)createItem( owner, name, tags );
    result.set( flags );
    register( result );
    return result;
  }

  public void addAlias( String alias, String name )
  {
    if( aliases == null ) aliases = new Hashtable();
    // A later alias for the same key replaces the earlier target.
    aliases.put( alias, name );
  }

  protected abstract void applyToVariant(
    TileVariant owner, Object userData, String suffix,
    String qualifier );

  /**
   * For each name that resolves to a tile, records its owner's name in collectResource and its
   * variant-specific name in collectSuffix, skipping values containsIdentical already finds; names
   * without a tile are ignored.
   */
  public void collectTileNames( ObjectBlockList names,
    ObjectBlockList collectResource, ObjectBlockList collectSuffix )
  {
    final int count = names.size();
    for( int i = 0; i < count; i++ )
    {
      String name = (String)names.get( i );
      Tile tile = getTile( name );
      if( tile != null )
      {
        TileVariant owner = (TileVariant)
          getTile( name ).getOwner();
        String resName = owner.getName();
        if( !collectResource.containsIdentical( resName ) )
          collectResource.add( resName );
        // A tile whose qualifiers match none of the owner's names falls back to the base name,
        // which is not collected when null.
        int index = owner.indexOfTile( tile );
        if( index == -1 )
          name = owner.getBaseName();
        else name = owner.getSuffixedName( index );
        if( name != null && !collectSuffix.containsIdentical(
          name ) ) collectSuffix.add( name );
      }
    }
  }

  /**
   * Forwards the bank to each owner's onBankChanged; for a TileVariant this re-resolves every rule
   * that acquires the bank.
   */
  public void applyToAll( ResourceBank bank )
  {
    final int count = ownerCount();
    for( int i = 0; i < count; i++ )
      ownerAt( i ).onBankChanged( bank );
  }

  protected abstract Tile createFlipped( Tile orig );

  /**
   * negate is passed as requireTagMatch, so true keeps tiles matching one of the tags and false
   * keeps tiles matching none.
   */
  public ObjectBlockList findMatching(
    int kind, int flags, String name, String[] tags,
    boolean negate )
  {
    FilteredSink result = new FilteredSink();
    TileCriteria filter = new TileCriteria();
    filter.setCriteria( kind, flags, name, tags, negate );
    result.collectInto( new ObjectBlockList( 32 ), filter );
    countMatches( result );
    return (ObjectBlockList)result.getValue();
  }

  protected String getSuffixFor( ResourceKey k,
    Object userData )
  {
    return k.nameHash;
  }

  protected int getLayerFor( Object userData )
  {
    return getLayer();
  }

  protected final int getLayer()
  {
    return layer;
  }

  public final Tile getTile( String name )
  {
    return (Tile)find( name );
  }

  /**
   * Toggles the FLIPX segment: "rock_FLIPX" looks up "rock", and "rock" looks up "rock_FLIPX".
   */
  public final Tile getFlipX( Tile t )
  {
    String n = t.getName3();
    return getTile( TileNames.toggleSuffix(
      n, "FLIPX", !TileNames.hasSuffix(
        n, "FLIPX" ) ) );
  }

  /**
   * replaceSuffix yields null when substring is not a whole '_'-separated segment of the name.
   */
  public final Tile replaceTileSuffix( Tile t, String substring,
    String replaceWith )
  {
    return getTile( TileNames.replaceSuffix(
      t.getName3(), substring, replaceWith ) );
  }

  public String lookupAlias( String name )
  {
    return aliases != null ?
      lookupAliasIn( name, aliases ) : null;
  }

  /**
   * Keys ending in '@' match any continuation; other keys must be
   * followed by the end of the name or a '_'.
   */
  protected String lookupAliasIn( String name,
    Hashtable aliases )
  {
    // Hashtable enumeration order is unspecified, so when several keys prefix the name, any of
    // them may win.
    Enumeration e = aliases.keys();
    while( e.hasMoreElements() )
    {
      String k = (String)e.nextElement();
      // E.g. key "door" matches "door" and "door_OPEN", returning the target plus the remainder,
      // but not "doorway"; key "door@" matches "door@x", giving the target plus "x".
      if( name.startsWith( k ) )
      {
        int v = name.length(), variantCt = k.length();
        if( (v == variantCt || name.charAt( variantCt ) == '_' ) ||
          (k.charAt( variantCt - 1 ) == '@') 
            ) return (String)aliases.get( k ) + name.substring( variantCt );
      }
    }
    return null;
  }

  public final TileVariant getVariantByName( String name )
  {
    return (TileVariant)ownerOf( name );
  }

  protected abstract TileVariant createVariant(
    TileDef def, String name, int index );

  /**
   * Casts each owner to TileVariant, so every owner added must be a variant, as store creates.
   */
  public void applyToVariants( ResourceBank bank, String[] enabled )
  {
    final int count = ownerCount();
    for( int i = 0; i < count; i++ ) ((TileVariant)
      ownerAt( i )).applyRules( bank, enabled );
  }

  public final TileDef createTile(
    String name, float weight, int flags, int resId )
  {
    return createTileWithTags( name, null, weight, flags, resId );
  }

  public final TileDef createTileWithTags( String name, String[] tags,
    float weight, int flags, int resId )
  {
    // createKey in this class returns a TileDef, which this cast expects.
    TileDef result = (TileDef)loadEntry( name, flags, resId );
    result.configure( tags, weight );
    return result;
  }

  @Override
  protected void store( ResourceKey res, Object userData )
  {
    TileDef def = (TileDef)res;
    String[] add = def.tags;
    int flags = res.flags;
    String name = null;
    // Flag bit 8 gives the variant a base name: with bit 4 also set it is empty, otherwise it is
    // getSuffixFor's result (by default the key's nameHash); without bit 8 the base name is null
    // and getNameFor returns null.
    if( (flags & 8) != 0 )
    {
      if( (flags & 4) != 0 ) name = "";
      else name = getSuffixFor( res, userData );
    }
    // getLayerFor defaults to the registry's layer; the value becomes the variant's index, which
    // createRule uses as each rule's layer.
    TileVariant owner = createVariant( def, name,
      getLayerFor( userData ) );
    addOwner( owner );
    if( add == null ) applyToVariant( owner, userData, name, null );
    else for( int i = 0; i < add.length; i++ )
      applyToVariant( owner, userData, name, add[i] );
  }

  @Override
  protected ResourceKey createKey(
    int index, String name, int flags, int resId )
  {
    return new TileDef( index, name, flags, resId );
  }

  /**
   * Flipped tiles are derived on demand from their unflipped counterpart.
   */
  @Override
  protected ResourceItem lookupFallback( String name )
  {
    // Derivation runs only when the inherited fallback finds nothing and FLIPX is a whole segment;
    // e.g. "rock_FLIPX" looks up "rock" and flips it, and the derived tile is returned without
    // being registered here.
    ResourceItem result = super.lookupFallback( name );
    if( result == null && TileNames.hasSuffix( name, "FLIPX" ) )
    {
      ResourceItem unflipped = lookup(
        TileNames.removeSuffix( name, "FLIPX" ) );
      if( unflipped != null )
         result = createFlipped( (Tile)unflipped );
    }
    return result;
  }
}
