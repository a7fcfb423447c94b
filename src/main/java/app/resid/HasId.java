/*
 * Exposes the integer id that the id filters and lookups compare.
 */
package app.resid;

public interface HasId {
	public int getId();
}
