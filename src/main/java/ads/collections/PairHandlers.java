package ads.collections;

import ads.item.RasterImage;
import ads.render.BitFlags;
import ads.util.ObjectBlockList;
import app.resource.ResourceBank;
import app.resource.ResourceListener;
import app.resource.ResourceRef;

/**
 * Collection of resource handlers keyed by a set of int pairs, plus a start/end
 * marker range; when a resource bank changes, the affected values are passed
 * through the {@link #transform} hook.
 */
public class PairHandlers extends BitFlags implements ResourceListener
{
	/**
	 * Both markers stay -1 until setRange is called.
	 */
	private int				startCode	= -1;
	private int				endCode		= -1;

	private IntPairSet		pairs;
	private ObjectBlockList	handlers;

	/**
	 * Creates a collection with a single pair and a single resource handler.
	 *
	 * @param indexa     the first pair index
	 * @param indexb     the second pair index
	 * @param startIndex the index given to the handler
	 * @param resid      the resource id
	 */
	public PairHandlers(int indexa, int indexb, int startIndex, String resid)
	{
		// The two indices form exactly one pair.
		this(new int[]{indexa, indexb}, startIndex, new String[]{resid});
	}

	/**
	 * Creates a collection covering the given pairs and resource ids.
	 *
	 * @param indices    the flat pair values to handle
	 * @param startIndex the index given to each handler
	 * @param resids     the resource ids, one handler each
	 */
	public PairHandlers(int[] indices, int startIndex, String[] resids)
	{
		pairs       = new IntPairSet(indices);
		int count   = resids.length;
		// Sized to the number of resource ids; one handler is added for each id.
		handlers    = new ObjectBlockList(count, count * 4);
		// Every handler gets the same startIndex.
		for (int i = 0; i < count; i++)
			addHandler(startIndex, resids[i]);
	}

	protected void addHandler(int index, String resid)
	{
		// This goes through register, so overriding register also covers handlers added here.
		register(new ResourceRef(index, resid));
	}

	protected void register(ResourceRef handler)
	{
		handlers.add(handler);
	}

	/**
	 * Returns whether the collection contains the given pair.
	 *
	 * @param indexa the first pair index
	 * @param indexb the second pair index
	 * @param wild   whether wildcard indices match
	 *
	 * @return whether the pair is present
	 */
	public final boolean containsPair(int indexa, int indexb, boolean wild)
	{
		// With wild true, -2 on either side matches any value.
		return pairs.indexOfPairWild(indexa, indexb, wild) != -1;
	}

	/**
	 * Returns the end marker index.
	 *
	 * @return the end marker
	 */
	public final int getEndCode()
	{
		return endCode;
	}

	/**
	 * Returns the start marker index.
	 *
	 * @return the start marker
	 */
	public final int getStartCode()
	{
		return startCode;
	}

	/**
	 * Returns the number of handlers holding a value.
	 *
	 * @return the count of handlers holding a value
	 */
	public final int countActive()
	{
		int ct  = handlers.size();
		int res = 0;
		for (int i = 0; i < ct; i++)
			if (((ResourceRef)handlers.get(i)).hasValue())
				res++;
		return res;
	}

	/**
	 * Returns the number of pairs handled.
	 *
	 * @return the pair count
	 */
	public final int pairCount()
	{
		return pairs.getBlockCount();
	}

	/**
	 * Returns the handler for an index in the collection's list.
	 *
	 * @param listIndex the index of a handler in the collection's list
	 *
	 * @return the handler
	 */
	protected final ResourceRef getHandler(int listIndex)
	{
		return (ResourceRef)handlers.get(listIndex);
	}

	/**
	 * Returns the value for the first handler.
	 *
	 * @return the value
	 */
	public final RasterImage firstTypedValue()
	{
		// The cast fails unless the first value is a RasterImage or null.
		return (RasterImage)valueAt(0);
	}

	/**
	 * Returns the value for an index in the collection's list.
	 *
	 * @param listIndex the index of a value in the collection's list
	 *
	 * @return the value
	 */
	public final RasterImage typedValueAt(int listIndex)
	{
		return (RasterImage)getHandler(listIndex).getValue();
	}

	/**
	 * Returns the value for the first handler (raw).
	 *
	 * @return the raw value
	 */
	public final Object firstValue()
	{
		return valueAt(0);
	}

	/**
	 * Returns the value for an index in the collection's list (raw).
	 *
	 * @param listIndex the index of a value in the collection's list
	 *
	 * @return the raw value
	 */
	public final Object valueAt(int listIndex)
	{
		return getHandler(listIndex).getValue();
	}

	/**
	 * Passes the value of each handler that accepts the changed bank through
	 * {@link #transform} and stores the result.
	 */
	@Override
	public void onBankChanged(ResourceBank bank)
	{
		int cnt = handlers.size();
		for (int i = 0; i < cnt; i++)
		{
			ResourceRef reg = (ResourceRef)handlers.get(i);
			// Handlers that do not accept this bank keep their value untouched.
			if (!reg.tryAcquire(bank))
				continue;
			Object val = reg.getValue();
			// transform receives the current value; its result is stored as is, null included.
			val = transform(val);
			reg.setValue(val);
		}
	}

	/**
	 * Returns the handled pairs.
	 *
	 * @return the pair set
	 */
	public final IntPairSet getPairs()
	{
		return pairs;
	}

	/**
	 * Passes the bank to every handler, together with whether any of this
	 * collection's pairs is contained in the given changes.
	 *
	 * @param bank    the bank to load from
	 * @param changes the changed pairs to match against, or null
	 */
	public void applyChange(ResourceBank bank, IntPairSet changes)
	{
		IntPairSet cur	= getPairs();
		// With no changes, the match loop is skipped and loadlist stays false.
		int modCount	= changes == null ? 0 : pairCount();
		boolean loadlist = false;
		// Any single pair found in changes, with -2 wildcards on either side, marks all handlers
		// for loading.
		for (int i = 0; i < modCount; i++)
			if (changes.contains(cur.firstAt(i), cur.secondAt(i)))
			{
				loadlist = true;
				break;
			}
		// Every handler is told, whether or not a pair matched.
		modCount = handlers.size();
		for (int i = 0; i < modCount; i++)
			getHandler(i).setLoaded(bank, loadlist);
	}

	/**
	 * Hook applied to each value after a bank change; the default is the
	 * identity.
	 *
	 * @param val the raw value
	 * @return the value to store
	 */
	protected Object transform(Object val)
	{
		return val;
	}

	/**
	 * Sets the start and end markers.
	 *
	 * @param startIndex the start marker
	 * @param endIndex the end marker
	 */
	public void setRange(int startIndex, int endIndex)
	{
		startCode = startIndex;
		endCode   = endIndex;
	}
}
