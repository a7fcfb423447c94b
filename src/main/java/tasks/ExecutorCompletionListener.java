/*
 * Forwards failed task results to a CompleteListener on a given executor, and stops delivery once
 * cancel clears the listener. Tasks are filtered here, and delivery happens in
 * CompleteTaskRunnable. Both use the same lock.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class ExecutorCompletionListener<TResult> implements ExceptionsKt<TResult> {

    private final Object lock;
    private final Executor executor;
    @Nullable
    @GuardedBy("mLock")
    private CompleteListener listener;

    public ExecutorCompletionListener(Executor executor1, CompleteListener completeListener) {
        lock = new Object();
        executor = executor1;
        listener = completeListener;
    }

    static CompleteListener getListener(ExecutorCompletionListener executorCompletionListener) {
        return executorCompletionListener.listener;
    }

    static Object getLock(ExecutorCompletionListener executorCompletionListener) {
        return executorCompletionListener.lock;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // only tasks that neither succeeded nor were canceled are passed on
        if(!task.isSuccessful() && !task.isCanceled()) {
            // This early check only avoids posting work once cancelled. Because cancel can still
            // run before the runnable executes, CompleteTaskRunnable checks the listener again
            // under the lock.
            synchronized(lock) {
                if(listener == null)
                    return;
            }
            executor.execute(new CompleteTaskRunnable(this, task));
            return;
        } else
        return;
    }

    @Override
    public final void cancel() {
        synchronized(lock) {
            // Once cleared, the listener is never restored, so any runnable already queued does
            // nothing.
            listener = null;
            return;
        }
    }
}
