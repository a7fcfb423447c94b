/*
 * Wraps a handler so it runs at most once: invoke and onCancellation both go through a
 * compare-and-set of _invoked from 0 to 1, so only the first call reaches the handler, even across
 * threads.
 */
package coroutines;

import functions.Function1;
import stdlib.Unit;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

final class OnceInvoker extends CompletionHandler {
    private static final AtomicIntegerFieldUpdater invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(OnceInvoker.class, "_invoked");
    private final Function1<Throwable, Unit> handler;
    private volatile int _invoked = 0;

    public OnceInvoker(Function1<? super Throwable, Unit> handler) {
        this.handler = (Function1<Throwable, Unit>) handler;
    }

    @Override
    public Object invoke(Object e) {
        onCancellation((Throwable) e);
        return Unit.INSTANCE;
    }

    @Override
    public void onCancellation(Throwable exception) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) this.handler.invoke(exception);
    }
}
