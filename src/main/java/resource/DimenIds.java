/*
 * Two fixed dimension resource ids, assigned in a static initializer.
 */
package resource;

public final class DimenIds {
  public static final int item_icon_padding_left;
  public static final int item_icon_size;
  static {
    item_icon_size = 2131165263;
    item_icon_padding_left = 2131165264;
  }
}
