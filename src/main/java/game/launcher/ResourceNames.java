/*
 * Maps a size to a name suffix: sizes of 0 or less give "_sz2", 1 to 4 give "_sz1", and 5 and up
 * give "_sz0"; for example ("Ball", 3) yields "Ball_sz1".
 */
package game.launcher;

public abstract class ResourceNames {
  public static String withSizeSuffix(final String baseName, int size) {
    String ext;

    if (size <= 0) {
      ext = "_sz2";
    } else if (size < 5) {
      ext = "_sz1";
    } else {
      ext = "_sz0";
    }

    return baseName + ext;
  }
}
