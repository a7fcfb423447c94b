/*
 * Typed holder for the surface objects created through StateFactory.
 */
package buffers;

public class Token extends ObjectHolder {

	public Token(Object value) {
		super(value);
	}
}
