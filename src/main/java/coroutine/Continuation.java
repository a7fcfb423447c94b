/*
 * A callback that carries a context and receives a result through resumeWith.
 */
package coroutine;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
