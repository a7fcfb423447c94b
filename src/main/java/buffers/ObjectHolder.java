/*
 * Holds one object reference, fixed at construction and returned by getValue.
 */
package buffers;

public class ObjectHolder {

	private final Object value;

	protected ObjectHolder(Object value) {
		this.value = value;
	}

	public final Object getValue() {
		return value;
	}
}
