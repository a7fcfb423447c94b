/*
 * Base for dispatchers that sit in a coroutine context under the continuation-interceptor key.
 * interceptContinuation wraps each continuation in a DispatchedContinuation bound to this
 * dispatcher, and subclasses decide in dispatch how a Runnable is run.
 * releaseInterceptedContinuation casts its argument, so it must receive a continuation made by
 * interceptContinuation.
 */
package coroutines;

import functions.Function1;
import jvm.DefaultConstructorMarker;
import jvm.Lambda;
import coroutine.ContextElement;
import coroutine.ContextKey;
import coroutine.Continuation;
import coroutine.ContinuationInterceptor;
import coroutine.CoroutineContext;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.internal.LimitedDispatcher;

public abstract class CoroutineDispatcher extends ContextElement implements ContinuationInterceptor {

    /**
     * Registered under ContinuationInterceptor.Key as its base key; KeyCaster decides whether an
     * element found there is a CoroutineDispatcher.
     */
    public static final class Key extends ContextKey<ContinuationInterceptor, CoroutineDispatcher> {
        private Key() {
            super(ContinuationInterceptor.Key, CoroutineDispatcher.KeyCaster.INSTANCE);
        }
        /**
         * Delegates to the private constructor; the static field key calls it with null.
         */
        public Key(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public CoroutineDispatcher() {
        super(ContinuationInterceptor.Key);
    }

    @Override 
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return ContinuationInterceptor.DefaultImpls.get(this, key);
    }

    public abstract void dispatch(CoroutineContext coroutineContext, Runnable runnable);

    @Override
    public final <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
        return new DispatchedContinuation<>(this, continuation);
    }

    @Override
    public final void releaseInterceptedContinuation(Continuation<?> continuation) {
        ((DispatchedContinuation) continuation).release();
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return ContinuationInterceptor.DefaultImpls.minusKey(this, key);
    }

    @Override
    public String toString() {
        // Simple class name, "@", then the object's address in hex.
        return Strings.classSimpleName(this) + "@" + Strings.hexAddress(this);
    }

    /**
     * Returns true for every context here; subclasses may override it.
     */
    public boolean isDispatchNeeded(CoroutineContext coroutineContext) {
        return true;
    }

    /**
     * Checks i with checkParallelism before wrapping; each call returns a new LimitedDispatcher
     * over this dispatcher.
     */
    public CoroutineDispatcher limitedParallelism(int i) {
        LimitedDispatcherKt.checkParallelism(i);
        return new LimitedDispatcher(this, i);
    }

    public static final Key key = new Key(null);

    final static class KeyCaster extends Lambda<CoroutineDispatcher>
    implements Function1<CoroutineContext.Element, CoroutineDispatcher> {

        public static final KeyCaster INSTANCE = new KeyCaster();

        KeyCaster() {
            super(1);
        } 

        @Override
        public final CoroutineDispatcher invoke(CoroutineContext.Element element) {
            // Any other element yields null, so a plain interceptor does not match this key.
            if (element instanceof CoroutineDispatcher) {
                return (CoroutineDispatcher) element;
            }
            return null;
        }
    }
}
