package app.uri;

import java.util.Hashtable;

/**
 * All helpers work on the raw string with no parsing, and every method dereferences uri, so a null
 * uri throws NullPointerException.
 */
public abstract class UriUtil
{
   private static String separator = ":/";

   
   /**
    * If there is a dot in the URI return the index, or -1 if none
    */
   public static int extensionIndex( final String uri )
   {
      int ret = -1;
      final int dotIdx = uri.lastIndexOf( '.' );
      if ( dotIdx != -1 )
      {
         final int slashIdx = uri.lastIndexOf( '/' );
         if ( slashIdx != -1 )
         {
            // A dot only counts when it follows the last '/': "a/b.c/d" gives -1, while "x.y"
            // gives 1.
            if ( dotIdx > slashIdx )
            {
               ret = dotIdx;
            }
         }
         else
         {
            ret = dotIdx;
         }
      }
      return ret;
   }
   

   /**
    * Return the substring after the last dot, or null if none
    */
   public static String getExtension( final String uri )
   {
      String ret = null;
      final int idx = extensionIndex( uri );
      if ( idx != -1 )
      {
         // "archive.tar.gz" gives "gz", and a trailing dot gives "".
         ret = uri.substring( idx + 1 );
      }
      return ret;
   }
   

   /**
    * Finds the position of the last '/' and returns the substring before that
    */
   public static String parentPath( final String uri )
   {
      String ret = null;
      final int idx = uri.lastIndexOf( '/' );
      if ( idx != -1 )
      {
         // A leading slash yields "" rather than null, so "/a" gives "" and "a/b/c" gives "a/b".
         ret = uri.substring( 0, idx );
      }
      return ret;
   }
   

   /**
    * Finds the last '/' if any and returns the substring
    * up to and including it
    */
   public static String parentDir( final String uri )
   {
      // "a/b" gives "a/", "/a" gives "/" via the empty parent path, and no slash at all also gives
      // "/".
      String ret = parentPath( uri );
      if ( ret == null )
      {
         ret = "/";
      }
      else
      {
         ret += '/';
      }
      return ret;
   }
   

   /**
    * Joins root + '.' + leaf in a StringBuffer and returns a new String
    *<p>
    *@see  StringBuffer#append(String)
    */
   public static String joinWithDot(
      final String root,
      final String leaf )
   {
      final StringBuffer joined = new StringBuffer();
      joined.append( root ).append( '.' ).append( leaf );
      return joined.toString();
   }
   
  
   /** 
    * Matches suffix against a region of target chosen by the flags.
    *<p>
    * 0x02 starts the region after the last '/'; otherwise 0x01
    * starts it after the ':/' following the scheme.
    * 0x04 leaves the extension out of the region.
    * 0x08 compares only the length of suffix instead of the
    * whole region, and 0x10 ignores case.
    */
   public static boolean regionMatches(
      final String target,
      final String suffix,
      int flags )
   {
      boolean ret = true;
      final int length = target.length();
      int start = 0;
      int end;

      if ( ( flags & 0x02 ) == 0x00 )
      {
         // start after the scheme
         if ( ( flags & 0x01 ) != 0 )
         {
            final int idx = target.indexOf( ':' );
            if ( idx != -1 )
            {
               start = idx + separator.length();
            }
         }
         end = length;
      }
      else
      {
         // start after the last '/'
         end = target.lastIndexOf( '/' );
         if ( end == -1 )
         {
            end = length;
         }
         else
         {
            // "a/b.txt" starts the region at 2, just after the slash.
            start = end + 1;
            end = length;
         }
      }
      
      if ( ( flags & 0x04 ) != 0 )
      {
         final int idx = extensionIndex( target );
         if ( idx != -1 )
         {
            // The extension length includes the dot: in "a/b.txt" idx is 3 and ext is 4, so end
            // drops from 7 to 3 and the region is "b".
            final int ext = length - idx;
            end -= ext;
         }
      }

      final int length2 = suffix.length(); 
      // A suffix longer than the region fails early. Otherwise, without 0x08, String.regionMatches
      // needs the region length to equal the suffix length, so it acts as a whole-region equality
      // test.
      if ( length2 > ( end - start ) )
      {
         ret = false;
      }
      else
      {
         final boolean ignoreCase = ( flags & 0x10 ) != 0;
         if ( ( flags & 0x08 ) != 0 )
         {
            // With 0x08 only the first length2 characters of the region are compared, so suffix
            // matches as a prefix of the region.
            end = start + length2;
         }
         ret = target.regionMatches( ignoreCase, start,
         suffix, 0, end - start );
      }
      return ret;
   }
   

   /**
    *  Returns the part after the last '/', the whole uri if there
    *  is no '/', or null if the uri ends with '/'
    */
   public static String getLastSegment( String uri )
   {
      String ret = null;
      final int idx = uri.lastIndexOf( '/' );
      if ( idx == -1 )
      {
         // With no '/' the whole uri is the segment; a trailing '/' yields null below.
         ret = uri;
      }
      else if ( idx == ( uri.length() -1 ) )
      {
         ret = null;
      }
      else
      {
         ret = uri.substring( idx + 1 );
      }
      return ret;
   }
   

   /**
    * Drops the directory part and the last extension: "dir/file.tar.gz" gives "file.tar". It
    * returns null when uri ends with '/'.
    */
   public static String getBaseName( String uri )
   {
      uri = getLastSegment( uri );
      if ( uri != null )
      {
         final int idx = uri.lastIndexOf( '.' );
         if ( idx != -1 )
         {
            uri = uri.substring( 0, idx );
         }
      }
      return uri;
   }
   

   /**
    * This uses the last dot anywhere, including one inside a directory name: "a.b/c" gives "a".
    */
   public static String stripExtension( final String uri )
   {
      String ret = uri;
      final int idx = uri.lastIndexOf( '.' );
      if ( idx != -1 )
      {
         ret = uri.substring( 0, idx );
      }
      return ret;
   }
   

   /**
    * Returns up to and not including the colon, 
    * if there is one, otherwise null
    */
   public static String getScheme( final String uri )
   {
      String ret = null;
      // Only the first colon counts, so "c:x:y" gives "c".
      final int idx = uri.indexOf( ':' );
      if ( idx != -1 )
      {
         ret = uri.substring( 0, idx );
      }
      return ret;
   }
   
   
   /**
    * Returns true if uri contains no "://", otherwise false.
    *
    * Convenience wrapper around: uri.indexOf( "://" ) == -1
    */
   public static boolean isRelative( final String uri )
   {
      // Only "://" marks an absolute uri, so "file:/x" counts as relative here.
      return ( uri.indexOf( "://" ) == -1 );
   }


   /**
    * Rebuilds sibling from its scheme and path, with newName
    * used as the extension.
    */
   public static String resolve(
      final String sibling,
      final String newName )
   {
      // stripScheme cuts at the first colon. If the remaining path still has a colon, buildUri
      // keeps it as is and the scheme is dropped.
      final String scheme = getScheme( sibling );
      final String parent = stripScheme( sibling );
      return buildUri( scheme, parent, newName );
   }


   /**
    * Adds a missing leading slash and scheme when parent has
    * no colon, and the extension when it is not already present.
    */
   public static String buildUri(
      final String scheme,
      final String parent,
      final String suffix )
   {
      String uri;

      // no colon?
      if ( parent.indexOf( ':' ) == -1 )
      {
         // uri must not be empty, since charAt(0) throws StringIndexOutOfBoundsException for "".
         uri = parent;

         // add leading slash if missing
         if ( uri.charAt( 0 ) != '/' )
         {
            uri = '/' + uri;
         }

         // add scheme if provided
         if ( ( scheme != null ) &&
         ( uri.indexOf( ':' ) == -1 ) )
         {
            uri = scheme + ':' + uri;
         }
      }
      else
      {
         uri = parent; // already has colon: no scheme
      }

      // add extension when not already present
      if ( suffix != null )
      {
         // The comparison is case-sensitive: "a.TXT" with suffix "txt" becomes "a.TXT.txt".
         final String ext = getExtension( uri );
         if ( ( ext == null ) || !ext.equals( suffix ) )
         {
            uri = joinWithDot( uri,suffix );
         }
      }

      return uri;
   }
   

   /**
    * Return everything after the scheme, if any
    */
   public static String stripScheme( final String uri )
   {
      String ret = uri;
      final int idx = uri.indexOf( ':' );
      if ( idx != -1 )
      {
         ret = uri.substring( idx + 1 );
      }
      return ret;
   }
   

   /**
    * Returns the path without its scheme and leading slash
    */
   public static String getPathNoRoot( final String uri )
   {
      String ret = stripScheme( uri );
      if ( ret.charAt( 0 ) == '/' )
      {
         ret = ret.substring( 1 );
      }
      return ret;
   }
   

   /**
    * The composite key of a name: the directory part, when it holds property entries
    * ("key=value" segments separated by '/'), or null. For "grid=0-0-32-48-4-2/Box.png" it is
    * "grid=0-0-32-48-4-2", and getBaseName gives "Box".
    */
   public static String getCompositeKey( final String uri )
   {
      final String ret = parentPath( uri );
      return ( ret != null && ret.indexOf( '=' ) != -1 ) ? ret : null;
   }
   

   /**
    * Puts the "key=value" entries of a composite key into map, or into a new table when map is
    * null, and returns it. Segments without '=' are skipped.
    */
   public static Hashtable gridMapFromKey( final String compositeKey, Hashtable map )
   {
      if ( map == null )
      {
         map = new Hashtable();
      }
      int start = 0;
      while ( start <= compositeKey.length() )
      {
         int end = compositeKey.indexOf( '/', start );
         if ( end == -1 )
         {
            end = compositeKey.length();
         }
         final int eq = compositeKey.indexOf( '=', start );
         if ( eq != -1 && eq < end )
         {
            map.put( compositeKey.substring( start, eq ), compositeKey.substring( eq + 1, end ) );
         }
         start = end + 1;
      }
      return map;
   }
   

}
