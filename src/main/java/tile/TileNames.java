package tile;

import ads.util.ObjectBlockList;

public abstract class TileNames
{
  /**
   * Gathers the names of the objects contained in the given
   * source list which are instances of Named and adds the
   * results to the given target list.
   * 
   * @param source The source list
   * @param into The target list
   */
  public static void collectNames( ObjectBlockList source,
    ObjectBlockList into )
  {
    final int count = source.size();
    // Elements that are not Named are skipped; duplicate names are kept.
    for( int i = 0; i < count; i++ )
    {
      Object obj = source.get( i );
      if( obj instanceof Named ) into.add(
        ((Named)obj).getName3() );
    }
  }

  public static String appendSuffixes( String name,
    String[] suffixes )
  {
    // Null suffixes return the name unchanged; {"A","B"} on "ROCK" gives "ROCK_A_B".
    if( suffixes != null )
    {
      StringBuffer sb =
        new StringBuffer( name.length() * 2 );
      sb.append( name );
      for( int i = 0; i < suffixes.length; i++ )
      {
        sb.append( '_' );
        sb.append( suffixes[i] );
      }
      name = sb.toString();
    }
    return name;
  }

  public static String addSuffix( String name,
    String suffix )
  {
    // Only appends when the suffix is not already a whole segment, so repeated calls don't stack.
    if( indexOfSuffix( name, suffix ) == -1 )
      name += "_" + suffix;
    return name;
  }

  public static String toggleSuffix( String name,
    String suffix, boolean set )
  {
    return set ? addSuffix( name, suffix ) : removeSuffix(
      name, suffix );
  }

  public static String replaceSuffix( String name,
    String suffix, String replaceWith )
  {
    // Returns null when the segment is absent; the '_' is kept: "ROCK_A_B", "A"→"C" gives
    // "ROCK_C_B".
    int index = indexOfSuffix( name, suffix );
    return index == -1 ? null : name.substring( 0, index + 1 ) +
      replaceWith + name.substring( index + 1 + suffix.length() );
  }

  public static String removeSuffix( String name,
    String suffix )
  {
    int index = indexOfSuffix( name, suffix );
    if( index != -1 )
    {
      // Drops the preceding '_' with the segment: "ROCK_A_B" minus "A" gives "ROCK_B"; absent
      // suffix leaves the name unchanged.
      int end = index + 1 + suffix.length();
      String result = name.substring( 0, index );
      if( end < name.length() ) name = result +
        name.substring( end );
      else name = result;
    }
    return name;
  }
  
  /**
   * Returns the index of the '_' that precedes the given suffix as a
   * whole '_'-separated segment of the name, or -1 if there is none.
   */
  public static int indexOfSuffix( String name, String suffix )
  {
    if( suffix != null )
    {
      final int length = name.length(), suffixLength =
        suffix.length();

      // Matching starts after each '_', so the first segment never counts ("A_B" lacks suffix
      // "A"), and "ROCK_AB" lacks "A".
      for( int i = 0; i < length; )
      {
        int index = name.indexOf( '_', i );
        if( index == -1 ) return -1;
        else i = index + 1;
        if( name.indexOf( suffix, i ) == i )
        {
          int end = i + suffixLength;
          if( end == length ||
            (name.charAt( end ) == '_' ) ) return index;
        }
      }
    }
    return -1;
  }

  public static boolean hasSuffix( String name, String suffix )
  {
    return indexOfSuffix( name, suffix ) != -1;
  }
}
