/*
 * Supplies AppScreen arrays of the requested length through the ArrayFactory interface.
 */
package ads.config;

import ads.util.ArrayFactory;

public class AppScreenArrayFactory implements ArrayFactory {
   @Override
   public Object[] newArray(int len) {
      return new AppScreen[len];
   }
}
