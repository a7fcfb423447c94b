/*
 * The context with no elements, shared as one instance: fold returns the initial value without
 * calling the operation, get finds nothing, minusKey returns itself, and plus yields the other
 * context, so adding to it is the identity.
 */
package coroutine;

import functions.Function2;

import internal.Intrinsics;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }

    @Override
    public <R> R fold(R r, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        // operation is still null-checked even though it is never called.
        return r;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
