package ads.collections;

import ads.render.WordFlags;

/**
 * Pair that uses two mutable primitive ints.
 */
public class MutablePair extends WordFlags implements Pair
{
	/**
	 * Package-private, so PairSupport reads the keys directly without going through the accessors.
	 */
	int	first;
	int	second;

	// region Construction
	public MutablePair(int a, int b)
	{
		// Goes through the setters, so subclass overrides of them run during construction.
		setFirst(a);
		setSecond(b);
	}

	public MutablePair(MutablePair task)
	{
		super(task);
		first = task.first;
		second = task.second;
	}

	// endregion
	// region Operations
	public void setSecond(int newValue)
	{
		second = newValue;
	}

	public void setFirst(int newValue)
	{
		first = newValue;
	}

	@Override
	public final int first()
	{
		return first;
	}

	@Override
	public final int second()
	{
		return second;
	}

	// endregion
}
