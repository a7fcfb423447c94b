/*
 * Screen parameters with a fixed kind and extra and a replaceable ItemRef. Defaults are kind -1
 * and extra 0, and a null data argument is replaced with a new ItemRef. copy shares the data
 * object.
 */
package ads.config;

import ads.loader.ItemRef;
import ads.sort.ValueHolder;

public class ScreenParams extends ValueHolder {
   private final int kind;
   private final int extra;
   private ItemRef data;

   public ScreenParams() {
      this(-1);
   }

   public ScreenParams(int kind) {
      this(kind, 0);
   }

   public ScreenParams(int kind, int extra) {
      this(kind, extra, null);
   }

   public ScreenParams(int kind, int extra, ItemRef data) {
      this.kind = kind;
      this.extra = extra;
      setData(data == null ? new ItemRef() : data);
   }

   public ScreenParams(ScreenParams other) {
      super(other);
      this.kind = other.kind;
      this.extra = other.extra;
      this.data = other.data;
   }

   public final ItemRef getData() {
      return data;
   }

   public final int getExtra() {
      return extra;
   }

   public final int getKind() {
      return kind;
   }

   /**
    * Returns this so calls can be chained; unlike the constructor, it stores null as given.
    */
   public ScreenParams setData(ItemRef value) {
      data = value;
      return this;
   }

   @Override
   public Object copy() {
      return new ScreenParams(this);
   }
}
