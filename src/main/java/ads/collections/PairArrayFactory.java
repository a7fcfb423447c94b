package ads.collections;

import ads.util.ArrayFactory;

/**
 * Singleton {@link ArrayFactory} producing typed arrays of {@link Pair}
 * references.
 */
public class PairArrayFactory implements ArrayFactory
{
	private static final PairArrayFactory instance = new PairArrayFactory();

	/**
	 * Returns the singleton instance.
	 *
	 * @return the singleton PairArrayFactory
	 */
	public static PairArrayFactory getInstance()
	{
		return instance;
	}

	/**
	 * Allocates a new {@code Pair[]} of the given length.
	 *
	 * @param len the length of the array to allocate
	 * @return a new empty {@code Pair[]} of the given length
	 */
	@Override
	public final Object[] newArray(int len)
	{
		// A real Pair[], not an Object[], is what lets callers cast the backing array to Pair[].
		return new Pair[len];
	}
}
