/*
 * Abstract source of the objects a GraphicsSystem works with. Subclasses create, select, activate
 * and release targets, contexts, surfaces and states. This class wraps raw objects in Cookie,
 * Handle, Token and Key holders and keeps the default indices used when a requested selection
 * fails. getPrimaryState and getSecondaryState return null until initStates runs, and
 * GraphicsSystem calls initStates in its constructor.
 */
package buffers;

public abstract class StateFactory extends ObjectHolder {

	/**
	 * Built once by initStates; GraphicsSystem uses it both when creating surfaces and when
	 * deactivating state.
	 */
	private Token aToken;

	private Key currentState;

	private final int[] indices;

	public StateFactory(Object value, int[] indices) {
		super(value);
		this.indices = indices;
	}

	protected abstract Token createPrimaryState();

	protected abstract Key createSecondaryState();

	public abstract boolean fillHandles(Cookie state, int[] samples,
			Handle[] handles, int count, int[] result);

	public abstract Token createSurfaceState(Cookie state, Handle env,
			Token aToken, int[] frozen1);

	public abstract Key createStateFor(Cookie context, Handle frozen1,
			Object handle, int[] frozen2);

	public abstract void releaseSurfaceState(Cookie state, Token frozen1);

	public abstract boolean releaseStateHandle(Cookie holder, Key value);

	public final int[] getIndices() {
		return indices;
	}

	public abstract boolean collectHandles(Cookie state, Handle[] handleArray,
			int count, int[] result);

	public abstract Cookie createRootHandle();

	public final Token getPrimaryState() {
		return this.aToken;
	}

	public final Key getSecondaryState() {
		return currentState;
	}

	public abstract boolean initHandles(Cookie state, int[] scores);

	public abstract boolean activateState(Cookie state, Key value, Key handle,
			Token frozen);

	public abstract boolean swapBuffers(Cookie state, Key value);

	public abstract void destroyHandle(Cookie handle);

	public void initStates() {
		aToken = createPrimaryState();
		currentState = createSecondaryState();
	}

	public Handle createHandle(Object key) {
		return new Handle(key);
	}

	/**
	 * Wraps the first count keys in order, so keys and items must each hold at least count
	 * entries.
	 */
	protected void createHandles(Handle[] items, Object[] keys, int count) {
		for (int index = 0; index < count; index++) {
			items[index] = createHandle(keys[index]);
		}
	}

	public Token createToken(Object value) {
		return new Token(value);
	}

	public Cookie createCookie(Object value) {
		return new Cookie(value);
	}

	public Key createKey(Object value) {
		return new Key(value);
	}
}
