/*
 * Filter that accepts only Named objects whose name is not null; null input is rejected.
 */
package app.resid;

import ads.sort.Filter;

public class NonNullNameMatcher extends Filter {
	/* (non-Javadoc)
	 * @see ads.sort.Filter#accepts(java.lang.Object)
	 */
	@Override
	public boolean accepts(Object obj) {
		return (obj instanceof Named) && (((Named) obj).getName() != null);
	}
}
