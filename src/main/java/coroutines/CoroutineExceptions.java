package coroutines;

import coroutine.CoroutineContext;
import sequences.SequencesKt;
import stdlib.ExceptionsKt;
import stdlib.Result;
import stdlib.ResultKt;
import stdlib.Unit;

import java.util.List;
import java.util.ServiceLoader;

/**
 * The handler list is loaded once, when this class initializes, using the interface's class
 * loader; services added later are not seen.
 */
public final class CoroutineExceptions {

    // use service loader to load the list of the exception handlers
    private static final List<CoroutineExceptionHandler> handlers = SequencesKt.toList(
            SequencesKt.asSequence(ServiceLoader.load(CoroutineExceptionHandler.class, CoroutineExceptionHandler.class.getClassLoader()).iterator())
    );

    /**
     * Passes an unhandled [exception] that happened in the specified coroutine [context]
     * to every [CoroutineExceptionHandler] service found via [ServiceLoader], and then
     * to the uncaught exception handler of the current [Thread].
     */
    public static final void handleCoroutineException(CoroutineContext context, Throwable exception) {
        // Invoke every handler found via the service loader
        for (CoroutineExceptionHandler handler : handlers) {
            // A failing handler does not stop the loop: its failure is combined with the original
            // exception, sent to the thread's handler, and the next handler still runs.
            try {
                handler.handleException(context, exception);
            } catch (Throwable t) {
                Thread currentThread = Thread.currentThread();
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
                Throwable combined = CoroutineExceptionHandlerKt.handlerException(exception, t);
                uncaughtExceptionHandler.uncaughtException(currentThread, combined);
            }
        }

        // use thread's handler
        Thread currentThread = Thread.currentThread();
        // Any failure while attaching the context as a suppressed exception is swallowed, so the
        // exception still reaches the thread's handler below.
        try {
            Result.Companion companion = Result.Companion;
            ExceptionsKt.addSuppressed(exception, new CoroutineExceptionContext(context));
            Result.constructorImpl(Unit.INSTANCE);
        } catch (Throwable tt) {
            Result.Companion companion2 = Result.Companion;
            Result.constructorImpl(ResultKt.createFailure(tt));
        }
        // This step always runs, even after the service handlers have seen the exception.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
        uncaughtExceptionHandler.uncaughtException(currentThread, exception);
    }
}
