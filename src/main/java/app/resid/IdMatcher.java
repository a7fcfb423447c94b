/*
 * Filter that accepts an object only when its id equals the fixed typeKey; every object passed in
 * must implement HasId or the cast fails.
 */
package app.resid;

import ads.sort.Filter;

/**
 * Filters <code>HasId</code> instances.
 *
 */
public class IdMatcher extends Filter {
	private int typeKey = 589505315;
	
	/* (non-Javadoc)
	 * @see ads.sort.Filter#accepts(java.lang.Object)
	 */
	@Override
	public final boolean accepts(Object obj) {
		HasId entry = (HasId) obj;
		
		return (entry.getId() == typeKey);
	}
}
