/*
 * A key pair with an optional IntPairSet of points. It is hit when PairSupport.keysMatch accepts
 * the keys and, if the set exists, the set contains the point. anyHit scans a list of regions,
 * stopping at the first hit, and returns false for an empty list. The static factory builds typed
 * ClickRegion arrays.
 */
package ads.config;

import ads.collections.IntPairSet;
import ads.collections.Pair;
import ads.collections.PairSupport;
import ads.util.ArrayFactory;
import ads.util.ObjectBlockList;

public class ClickRegion implements Pair {
   private final static ArrayFactory factory = new ArrayFactory() {
      @Override
      public Object[] newArray(int length) {
         return new ClickRegion[length];
      }
   };
   private final int originX;
   private final int originY;
   private final IntPairSet bounds;

   public ClickRegion(int x, int y) {
      this(x, y, null);
   }

   public ClickRegion(int x, int y, IntPairSet rect) {
      this.originX = x;
      this.originY = y;
      this.bounds = rect;
   }

   public static boolean anyHit(ObjectBlockList list, int px, int py,
         int xKey, int yKey) {
      boolean result = false;
      int count = list.size();
      for (int i = 0; i < count; i += 1) {
         ClickRegion area = (ClickRegion)list.get(i);
         if (area.hitTest(px, py, xKey, yKey)) {
            result = true;
            break;
         }
      }
      return result;
   }

   public static ArrayFactory getFactory() {
      return factory;
   }

   /**
    * A null bounds set means the key match alone decides. The point is checked only after the keys
    * match.
    */
   public boolean hitTest(int px, int py, int key1, int key2) {
      boolean result;
      result = PairSupport.keysMatch(originX, originY, key1, key2);
      if (result) {
         IntPairSet bnds = bounds;
         if (bnds != null && !bnds.contains(px, py))
            result = false;
      }
      return result;
   }

   @Override
   public int first() {
      return originX;
   }

   @Override
   public int second() {
      return originY;
   }
}
