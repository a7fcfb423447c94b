/*
 * Base for IndexedSortable views over an Element array that swap entries in place; subclasses
 * supply compare.
 */
package ads.view;

import ads.sort.IndexedSortable;

public abstract class ElementArray implements IndexedSortable
{
	protected Element[] elements;

	@Override
	public void swap(int i, int j)
	{
		Element[] elements = this.elements;
		Element temp = elements[i];
		elements[i] = elements[j];
		elements[j] = temp;
	}
}
