package ads.sort;

import ads.render.FlagUtils;
import ads.util.ObjectBlockList;

/**
 * A container class for useful operations dealing with <code>Sink</code> elements.
 * All methods are <code>static</code>.
 *
 *
 */
public class SinkUtil {

	/**
	 * Offers a range of objects in the given array to a single <code>Sink</code>.
	 *
	 * @param data the array containing the objects to process
	 * @param index the array index at which to start the range
	 * @param totalEntries the number of entries to process, starting at 'index'
	 * and continuing until <code>totalEntries</code> values in the array have
	 * been processed
	 * @param sink the <code>Sink</code> to offer the values
	 */
	public static void offerRange (Object [] data,int index,int totalEntries,Sink sink) {
		Object obj;
		// The range must lie within the array. Null slots are skipped, and the result of offer is
		// ignored, so a stop code does not end the range.
		int end = index + totalEntries;
		for (; index < end; index++) {
			obj = data [index];
			if (obj != null)
				sink.offer(obj);
		}
	}

	/**
	 * Offers the given <code>Object</code> to all <code>Sink</code> objects
	 * in the given list whose bits match the given constraints.
	 *
	 * @see FlagUtils#matches
	 * @see BitFlags#getBits
	 *
	 * @param items a list of objects, each of which must implement
	 * <code>Sink</code>
	 * @param obj the object to offer to each of the <code>Sink</code>
	 * elements
	 * @param filterBits the bits to use for producing the mask
	 * @param filterVal the bitmask value to pass to <code>matches</code>
	 */
	public static void offerToMatching (ObjectBlockList items,Object obj,int filterBits,int filterVal) {
		// Every matching sink gets the same object. Entries that are not Sink throw
		// ClassCastException, and the results of offer are ignored.
		int nullCount = items.size();
		Sink sink;
		for (int index = 0; index < nullCount; index++) {
			sink = (Sink) (items.get(index));
			if (FlagUtils.matches(sink.getBits(),filterBits,filterVal))
				sink.offer(obj);
		}
	}

}
