/*
 * Orders elements by passing each index pair to PairSupport.compare; swapping is inherited from
 * ElementArray.
 */
package ads.view;

import ads.collections.PairSupport;

public class ObjectElementArray extends ElementArray
{
	public ObjectElementArray()
	{
	}

	@Override
	public final int compare(int i, int j)
	{
		Element[] elements = this.elements;
		return PairSupport.compare(elements[i], elements[j]);
	}
}
