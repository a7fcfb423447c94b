/*
 * The base for a set of item ids, with an optional filter that decides whether a source applies.
 * Subclasses supply the items and turn them into ids against a bank through resolve.
 */
package app.slot;

import ads.collections.IntPairSet;
import app.math.MathUtil;

public abstract class SoundSource {
	protected final IntPairSet filter;
	private final int id;
	
	public SoundSource(int id, IntPairSet filter) {
		this.id = id;
		this.filter = filter;
	}
	
	public final int getId() {
		return id;
	}
	
	public abstract int size();
	
	public abstract int getItemId(int index);
	
	public final int pickIndex() {
		int numel = size();
		// Returns an item id, not the index; a single item skips the random draw.
		int index = numel == 1 ? 0 : MathUtil.nextInt(numel);
		return getItemId(index);
	}
	
	public final boolean accepts(IntPairSet caps) {
		// A null filter accepts any caps.
		return filter == null || filter.containsAny(caps);
	}
	
	public abstract void resolve(SlotBehavior bank);
}
