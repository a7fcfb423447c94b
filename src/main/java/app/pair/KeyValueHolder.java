/*
 * Holds one key and value, which are always set together; a key lookup uses equals, and an unset
 * or null key matches nothing.
 */
package app.pair;

public class KeyValueHolder {

   private Object value;
   private String key;


   public final Object getValue()
   {
      return value;
   }


   public final boolean matchesKey(String key)
   {
      if (this.key == null) {
         return false;
      }
      else {
         return this.key.equals(key);
      }
   }


   public void set(String key, Object value)
   {
      this.key = key;
      this.value = value;
   }
}
