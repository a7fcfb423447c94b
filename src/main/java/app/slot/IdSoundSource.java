/*
 * A sound source whose items are named by a prefix plus each table value, with each name resolved
 * to a slot id by a bank.
 */
package app.slot;

import ads.collections.IntPairSet;
import ads.util.ArrayOps;
import app.format.FormatPart;

public class IdSoundSource extends SoundSource {
	protected final FormatPart table;
	protected final String prefix;
	private final int[] ids;
	
	public IdSoundSource(int id, IntPairSet filter, String prefix, FormatPart table) {
		super(id, filter);
		this.prefix = prefix;
		this.table = table;
		int numel = table.size();
		ids = new int[numel];
		// Every id is -1 until resolve runs, so getItemId and pickIndex return -1 for an item that
		// has not been resolved yet.
		ArrayOps.fillInts(ids, -1, 0, numel);
	}

	@Override
	public final int size() {
		return ids.length;
	}

	@Override
	public final int getItemId(int index) {
		return ids[index];
	}
	
	@Override
	public void resolve(SlotBehavior bank) {
		for(int i = 0; i < ids.length; i++) {
			String id = nameAt(i);
			if(id == null) continue;
			ids[i] = bank.findSlot(id);
		}
	}
	
	/**
	 * Valid indexes are 0 to size() - 1, matching the table size taken in the constructor.
	 */
	public final String nameAt(int index) {
		return prefix + table.valueAt(index);
	}
}
