package app.refs;

import ads.sort.FilteredSink;
import app.resid.IdMatcher;

/**
 * Manages reference counting to an observable object.
 */
public abstract class RefUtil {
   
   private static final Placeholder emptyItem=new Placeholder();
   private static final FilteredSink stateHolder=
         new FilteredSink();
   private static final IdMatcher pool=
         new IdMatcher();

   /**
    * Detaches the item from the sink and releases it if it is
    * reference counted.
    * @param targ target listener for future update events
    * @param old resource to which we reference
    */
   public static void releaseItem(ReferenceSink targ,Object old) {
      //sever the bind with the listener
      targ.detach(old);
      //test for reference count interface
      if(old instanceof Retainable) {
         //decrease the reference count
         ((Retainable)old).release();
      }
   }

   public static void copyItems(ReferenceSink active,
         ReferenceSink[] out, ReferenceSink[] foreign) {
      int i, m;
      ReferenceSink item;
      for(i=0,m=out.length;i<m;i++) {
         item=out[i];
         if(item!=null) {
            // Each non-null entry is copied to the same index of foreign and then released from
            // active. foreign must be at least as long as out. Null entries leave foreign
            // untouched.
            foreign[i]=item;
            releaseItem(active,item);
         }
      }
   }

   /**
    * Attaches the item to the sink and acquires it if it is
    * reference counted.
    * @param targ target listener for future update events
    * @param tex resource to which we reference
    */
   public static void retainItem(ReferenceSink targ,Object tex) {
      //bind with the listener
      targ.attach(tex);
      if(tex instanceof Retainable) {
         //increase the reference count
         ((Retainable)tex).acquire();
      }
   }
   
   /**
    * Retains the swap item and releases the item if the two
    * references are not identical. The item is always returned.
    * @param obs observable listener to which we release and retain
    * @param item original texture field
    * @param swap texture object we retain
    * @return the item
    */
   public static Object swapItem(ReferenceSink obs,
         Object item, Object swap) {
      //test for new reference swap by identity
      if(item!=swap) {
         //test for defined texture resource
         if(swap!=null) {
            // The new item is retained before the old one is released. The old item, not swap, is
            // returned, so callers must store swap themselves.
            retainItem(obs,swap);
         }
         if(item!=null) {
            releaseItem(obs,item);
         }
      }
      return item;
   }

   /**
    * Acquires the item and releases the swap item if the two
    * references are not identical. The swap item is always returned.
    * @param item original texture field
    * @param swap texture object we release
    * @return the swap item
    */
   public static Retainable swapRetainable(
         Retainable item, Retainable swap) {
      //test for new reference swap by identity
      if(swap!=item) {
         //increase the item reference count
         if(item!=null) {
            // Unlike swapItem, this acquires item and releases swap. Identical references change
            // no counts.
            item.acquire();
         }
         //decrease the swap reference count
         if(swap!=null) {
            swap.release();
         }
      }
      return swap;
   }
}
