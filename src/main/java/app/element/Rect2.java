/*
 * Mutable rectangle stored as a left/top corner plus width and height; right and bottom are sums,
 * e.g. left 3 and width 4 give right 7.
 */
package app.element;

public class Rect2 {
   public float left;
   public float width;
   public float top;
   public float height;

   public Rect2() {
   }

   public Rect2(Rect2 other) {
      this.left = other.left;
      this.width = other.width;
      this.top = other.top;
      this.height = other.height;
   }

   public final float getRight() {
      return this.left + this.width;
   }

   public final float getBottom() {
      return this.top + this.height;
   }

   public void copyFrom(Rect2 other) {
      this.left = other.left;
      this.width = other.width;
      this.top = other.top;
      this.height = other.height;
   }
}
