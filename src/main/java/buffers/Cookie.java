/*
 * Typed holder for the target objects a StateFactory wraps.
 */
package buffers;

public class Cookie extends ObjectHolder {

	public Cookie(Object value) {
		super(value);
	}
}
