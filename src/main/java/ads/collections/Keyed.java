/*
 * Interface exposing a single int key through first(); Pair builds on it.
 */
package ads.collections;

public interface Keyed
{
	public int first();
}
