package ads.sort;

import ads.render.BitFlags;

/**
 * An object that terminates all data of a certain subset of object values
 * or keys, not sending on any data (that is, a data 'sink').  The 
 * filtering conditions for the object are determined by the subclass.
 *
 */
public abstract class Sink extends BitFlags {
	
	/**
	 * Sinks carry BitFlags bits so that offerToMatching can select them by getBits before
	 * offering.
	 */
	protected Sink () {
		
	}
	
	/**
	 * Default implementation does nothing.
	 */
	public void initialize () {
		
	}
	
	/**
	 * @return generic object value, if any such value exists and is retrievable
	 */
	public Object getValue () { 
		// Sinks that keep no result leave this as null.
		return null;
	}
	
	/**
	 * Attempts to add the reference object to the internal structure.
	 * 
	 * @param obj the object to test
	 * @return a result code that indicates whether the caller should
	 * continue offering further items
	 */
	public abstract int offer (Object obj);
	
	/**
	 * Clears the state of the current <code>Sink</code>.  Default
	 * implementation does nothing.
	 */
	public void reset () {
	}
	
}
