/*
 * Sorts elements by a parallel float array. swap keeps values aligned with elements, and compare
 * reverses its operands when ascending is false, which gives descending order.
 */
package ads.view;

import ads.sort.ComparisonUtil;

public class FloatElementArray extends ElementArray
{
	private float[] values;
	private boolean ascending;

	@Override
	public void swap(int i, int j)
	{
		super.swap(i, j);

		float[] floats = values;

		float temp = floats[i];
		floats[i] = floats[j];
		floats[j] = temp;
	}

	@Override
	public int compare(int i, int j)
	{
		if(ascending)
		{
			float[] floats = values;
			return ComparisonUtil.compareFloat(floats[i], floats[j]);
		}
		else
		{
			float[] floats = values;
			return ComparisonUtil.compareFloat(floats[j], floats[i]);
		}
	}
}
