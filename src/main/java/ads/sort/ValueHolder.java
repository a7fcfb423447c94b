package ads.sort;

/**
 * Holds an object that can be copied through some means of value
 * copying.
 * 
 *
 */
public class ValueHolder implements Copyable {
	
	public Object value;
	
	public ValueHolder () {
		
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param src the source object from which to obtain a copy
	 */
	public ValueHolder (ValueHolder src) {
		// This is a shallow copy: both holders share the same value object. A null src throws
		// NullPointerException.
		this.value = src.value;
	}
	
	/**
	 * Convenience constructor for setting the <b>value</b> field without
	 * the need to call it more than once.
	 * 
	 * @return a non-<code>null</code> reference to a newly-allocated <code>
	 * ValueHolder</code> with the <b>value</b> field set to the parameter
	 * 'value' referenced from this method
	 */
	public static ValueHolder of (Object value) {
		ValueHolder holder = new ValueHolder();
		holder.value = value;
		return holder;
	}

	@Override
	public Object copy () {
		// The copy shares the value reference rather than copying the value itself.
		return new ValueHolder(this);
	}

}
