/*
 * Pair of fixed ints (first, second) with a settable label, tag and weight, layered on WordFlags
 * state; copy() goes through the copy constructor, which duplicates every field and hands the
 * source to the WordFlags copy constructor.
 */
package ads.collections;

import ads.render.WordFlags;

public class LabeledPair extends WordFlags implements Pair
{
	private int		first;
	private int		second;
	private String	label;
	private String	tag;
	private int		weight;

	/**
	 * Label and tag start null and weight zero until set.
	 */
	public LabeledPair(int a, int b)
	{
		super();
		first   = a;
		second  = b;
	}

	public LabeledPair(LabeledPair task)
	{
		super(task);
		first   = task.first;
		second  = task.second;
		label   = task.label;
		tag     = task.tag;
		weight  = task.weight;
	}

	public final String getLabel()
	{
		return label;
	}

	public final String getTag()
	{
		return tag;
	}

	public final void setLabelAndTag(String newlabel, String newtag)
	{
		label = newlabel;
		tag   = newtag;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	@Override
	public final int first()
	{
		return first;
	}

	@Override
	public Object copy()
	{
		return new LabeledPair(this);
	}

	@Override
	public final int second()
	{
		return second;
	}
}
