/*
 * Runs on the listener's executor and delivers a task's value to the completion listener unless
 * the listener has been cancelled in the meantime.
 */
package tasks;

import common.Preconditions;

final class CompleteTaskRunnable implements Runnable {
    final ExecutorCompletionListener owner;
    final Task task;

    CompleteTaskRunnable(ExecutorCompletionListener executorCompletionListener, Task task) {
        owner = executorCompletionListener;
        this.task = task;
    }

    @Override
    public final void run() {
        // The callback runs while holding the owner's lock, so a concurrent cancel waits until
        // onComplete returns.
        synchronized(ExecutorCompletionListener.getLock(owner)) {
            if(ExecutorCompletionListener.getListener(owner) != null)
                ExecutorCompletionListener.getListener(owner).onComplete(Preconditions.checkNotNull(task.getValue()));
            return;
        }
    }
}
