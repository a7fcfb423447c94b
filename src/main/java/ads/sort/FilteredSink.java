package ads.sort;

import ads.util.ObjectBlockList;

/**
 * A <code>Sink</code> with configurable filtering.
 *
 */
public class FilteredSink extends Sink {

	/**
	 * Without a list only a single value is kept, so the result code is 1
	 * (stop); with a list it is 0 (continue).
	 */
	protected static int nullListFlag (ObjectBlockList results) {
		// countMatches stops after the first stored item when this returns 1.
		return (results == null) ? 1 : 0;
	}

	private ObjectBlockList resultList;
	private Object value;
	private Filter filter;
	private int resultCode;

	/**
	 * If this <code>Sink</code> was initialized to store values in a
	 * list, then this list gets returned; otherwise the internally-
	 * stored singular value is returned.  If this is <code>null</code>,
	 * then nothing was set during the test.
	 */
	@Override
	public final Object getValue () {
		// With a list, this returns the list even when it is empty, so use hasValue to test for
		// stored results.
		return (this.resultList != null) ? this.resultList : this.value;
	}

	/**
	 * Given an object, stores the object internally only if it passes the
	 * configured filter.
	 *
	 * @param obj the object to keep as the result of the test
	 * @return the configured result code if the object was stored, where 1
	 * means to stop and 0 means to continue, otherwise 0
	 */
	@Override
	public final int offer (Object obj) {
		if (passesFilter(obj)) return store(obj);
		// A rejected object always returns 0, so the caller keeps offering.
		return 0;
	}

	@Override
	public void reset () {
		super.reset();
		// The result code is not reset; configure or collectInto must run again before reuse.
		this.resultList = null;
		this.value = null;
		this.filter = null;
	}

	/**
	 * Assumes that a valid value has been encountered, and stores it.
	 * Should not be directly invoked when an object is being offered.
	 */
	public int store (Object obj) {
		if (this.resultList != null)
			this.resultList.add(obj);
		else this.value = obj;
		return this.resultCode;
	}

	/**
	 * @return <code>true</code> if this object has received any values at all
	 */
	public final boolean hasValue () {
		if (this.resultList != null)
			return (this.resultList.size() > 0);
		// In single-value mode, a stored null counts as no value.
		return (this.value != null);
	}

	/**
	 * Configures this <code>Sink</code> with the given list and filter.
	 *
	 * @param results a list to which this <code>Sink</code> will send
	 * values that pass the filter, or <code>null</code> to keep only the
	 * first such value
	 */
	public void collectInto (ObjectBlockList results,Filter newFilter) {
		configure(results,newFilter,nullListFlag(results));
	}

	/**
	 * @param results a list to which this <code>Sink</code> will send
	 * values that pass the filter, or <code>null</code> to keep a single
	 * value internally
	 * @param proceedStop the result code returned for each stored value
	 */
	public void configure (ObjectBlockList results,Filter newFilter,int proceedStop) {
		super.initialize();
		// The list is used as given and its existing contents are kept. Only the single value is
		// cleared.
		this.resultList = results;
		this.filter = newFilter;
		this.resultCode = proceedStop;
		this.value = null; //start off with no known value
	}

	public final boolean passesFilter (Object obj) {
		// A null filter accepts every object.
		return (this.filter == null) || (this.filter.accepts(obj));
	}

}
