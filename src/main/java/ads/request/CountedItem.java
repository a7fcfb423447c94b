/*
 * Wraps a MapTile with a counter that starts at zero and goes up by one per increment call, and
 * forwards the Pair accessors to the wrapped tile.
 */
package ads.request;

import ads.render.BitFlags;
import ads.collections.Pair;

public class CountedItem extends BitFlags implements Pair {
	private final MapTile item;
	private int count;
	
	public CountedItem(MapTile item) {
		this.item = item;
	}

	public final int getCount() {
		return count;
	}
	
	public final MapTile getWrappedItem() {
		return item;
	}

	public void increment() {
		count++;
	}

	@Override
	public final int first() {
		return item.first();
	}

	@Override
	public final int second() {
		return item.second();
	}
}
