/*
 * Typed holder for render state objects, such as GraphicsSystem's currentState.
 */
package buffers;

public class Key extends ObjectHolder {

	public Key(Object value) {
		super(value);
	}
}
