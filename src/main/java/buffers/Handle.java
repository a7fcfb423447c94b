/*
 * Typed holder for the context objects passed between StateFactory and GraphicsSystem.
 */
package buffers;

public class Handle extends ObjectHolder {

	public Handle(Object value) {
		super(value);
	}

}
