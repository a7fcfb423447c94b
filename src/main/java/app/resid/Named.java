/*
 * Exposes the name that name-based filters and lookups compare.
 */
package app.resid;

public interface Named {
	public String getName();
}
