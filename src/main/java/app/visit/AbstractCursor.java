/*
 * Cursor base holding a Sink and a value. compute offers that value to the Sink, and setInput just
 * stores its argument through setValue.
 */
package app.visit;

import ads.sort.Sink;

public abstract class AbstractCursor implements Cursor {

	private Sink context;
	private Object value;

	@Override
	public final int compute() {
		return context.offer(value);
	}

	@Override
	public void setInput(Object input) {
		setValue(input);
	}

	@Override
	public void setContext(Sink context) {
		this.context = context;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}
}
