/*
 * Pairs a store product, kept in the inherited value field, with a fixed index, and copies both
 * along with the inherited item fields.
 */
package ads.loader;

import app.store.StoreProduct;

/** Item data holding a store product and an index. */
public class IndexedItemData extends ItemData {
	private final int index;
	
	public IndexedItemData(StoreProduct value, int index1) {
		this.value = value;
		this.index = index1;
	}
	
	public IndexedItemData(IndexedItemData another) {
		super(another);
		this.value = another.value;
		this.index = another.index;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final StoreProduct getTarget() {
		// The cast holds only while value is a StoreProduct or null.
		return (StoreProduct) value;
	}
	
	@Override
	public Object copy() {
		return new IndexedItemData(this);
	}
}
