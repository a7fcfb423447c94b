package ads.collections;

import ads.sort.Sink;

/**
 * Sink that accumulates {@code first():second()} pairs into an attached
 * {@link IntPairSet}, optionally skipping pairs already contained. Offered
 * nodes that are not {@link Pair} instances are ignored.
 */
public class PairSetAccumulator extends Sink
{
	private IntPairSet	target;
	private boolean		onlyNew;

	/**
	 * Adds the pair as an entry, unless only new pairs are wanted and that pair
	 * already exists. Non-{@link Pair} nodes are ignored.
	 *
	 * @param node the offered node
	 * @return {@code 0}
	 */
	@Override
	public int offer(Object node)
	{
		if (node instanceof Pair)
		{
			Pair giver = (Pair)node;
			int k1 = giver.first();
			int k2 = giver.second();
			// contains allows wildcards, so a stored (-2, x) blocks adding any pair whose second
			// value is x.
			if (!onlyNew || !target.contains(k1, k2))
				target.add(k1, k2);
		}
		return 0;
	}

	@Override
	public void reset()
	{
		super.reset();
		// After a reset, a set must be attached again before a Pair is offered.
		target = null;
	}

	/**
	 * Attaches a set for the adder, adding only pairs not already in it.
	 *
	 * @param set the set to add nodes to
	 */
	public void attach(IntPairSet set)
	{
		// Duplicate checking is on by default here.
		configure(set, true);
	}

	/**
	 * Attaches a set for the adder.
	 *
	 * @param set the set to add nodes to
	 * @param checkDups if true, adds only nodes not already in the set
	 */
	public void configure(IntPairSet set, boolean checkDups)
	{
		this.target = set;
		this.onlyNew   = checkDups;
	}
}
