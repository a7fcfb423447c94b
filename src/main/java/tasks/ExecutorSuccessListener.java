/*
 * Delivers results of successful tasks to a SuccessListener on a given executor, and stops
 * delivery once cancel clears the listener. SuccessTaskRunnable does the delivery under the same
 * lock.
 */
package tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class ExecutorSuccessListener<TResult> implements ExceptionsKt<TResult> {

    private final Object lock;
    private final Executor executor;
    @Nullable
    @GuardedBy("mLock")
    private SuccessListener<? super TResult> listener;

    public ExecutorSuccessListener(Executor executor, SuccessListener<? super TResult> successListener) {
        lock = new Object();
        this.executor = executor;
        listener = successListener;
    }

    static SuccessListener getListener(ExecutorSuccessListener executorSuccessListener) {
        return executorSuccessListener.listener;
    }

    static Object getLock(ExecutorSuccessListener executorSuccessListener) {
        return executorSuccessListener.lock;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // Tasks that did not succeed, including failed and cancelled ones, are ignored here.
        if(task.isSuccessful()) {
            synchronized(lock) {
                if(listener == null)
                    return;
            }
            // A cancel that runs after this post is caught by the null check inside
            // SuccessTaskRunnable.
            executor.execute(new SuccessTaskRunnable(this, task));
            return;
        } else
        return;
    }

    @Override
    public final void cancel() {
        // cancel blocks while a queued runnable is running onSuccess under this lock.
        synchronized(lock) {
            listener = null;
            return;
        }
    }
}
