/*
 * Holds a fixed array of MapTile items, reads them by wrapped index, and reports whether a type
 * and ordinal pair occurs among them.
 */
package ads.request;

import ads.collections.PairSupport;
import app.property.PropertyBag;

public class SlotArray extends Choice {
	private MapTile[] items;
	private int size;
	
	public SlotArray(MapTile[] items) {
		this.items = items;
		setSize(items.length);
	}

	@Override
	public boolean canSelect(PropertyBag pool, int index) {
		if (pool != null) {
			// With no pool every slot counts as selectable; otherwise the answer comes from the
			// isSelectableAt hook, which returns true unless a subclass overrides it.
			return isSelectableAt(pool, index, items[0]);
		} else {
			return true;
		}
	}

	public final MapTile getItem(int index) {
		// Wraps the index by the array length, so with 3 items index 7 reads item 1.
		return items[index % items.length];
	}
	
	protected boolean isSelectableAt(PropertyBag pool, int index,
			MapTile item) {
		return true;
	}

	public boolean containsValue(int type, int ordinal) {
		return PairSupport.indexOfMatchIn(items, 0, items.length, type, ordinal) != -1;
	}

    public void setSize(int size) {
        this.size = size;
    }
}
