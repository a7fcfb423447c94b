/*
 * Adds a second int value to Keyed, forming a two-int pair.
 */
package ads.collections;

public interface Pair extends Keyed
{
	public int second();
}
