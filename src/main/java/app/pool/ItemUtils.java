/*
 * Resets every non-null item in an array and empties its slot.
 */
package app.pool;

public class ItemUtils {
	public static void resetAll(PooledItem[] items){
		PooledItem item;
		for(int i=0;i<items.length;i++){
			item=items[i];
			if(item!=null){
				item.reset();
				items[i]=null;
			}
		}
	}
}
