package coroutines;

import coroutine.CoroutineContext;

import java.lang.reflect.InvocationTargetException;

/**
 * Context element looked up by the singleton Key; implementations are also loaded as services by
 * CoroutineExceptions.
 */
public interface CoroutineExceptionHandler extends CoroutineContext.Element {

    public final class Key implements CoroutineContext.Key<CoroutineExceptionHandler> {
    	/**
    	 * A single instance, so key lookups can compare by identity.
    	 */
    	static final Key INSTANCE = new Key();
        private Key() {}
    }
    
    public static final CoroutineExceptionHandler.Key key = CoroutineExceptionHandler.Key.INSTANCE;

	/* Handles an exception that was not caught in the given coroutine context.
	 * 
	 * @param coroutineContext
	 * @param exception
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	void handleException(CoroutineContext coroutineContext, Throwable exception)
			throws IllegalAccessException, InvocationTargetException;
}
