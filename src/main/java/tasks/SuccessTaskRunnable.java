/*
 * Runs on the executor and delivers a successful task's result to the owner's listener, if it is
 * still set.
 */
package tasks;

final class SuccessTaskRunnable implements java.lang.Runnable {
    final ExecutorSuccessListener owner;
    final Task task;

    SuccessTaskRunnable(ExecutorSuccessListener executorSuccessListener, Task task) {
        owner = executorSuccessListener;
        this.task = task;
    }

    @Override
    public final void run() {
        // onSuccess runs with the owner's lock held, so it cannot interleave with cancel.
        synchronized(ExecutorSuccessListener.getLock(owner)) {
            if(ExecutorSuccessListener.getListener(owner) != null)
                ExecutorSuccessListener.getListener(owner).onSuccess(task.getResult());
            return;
        }
    }
}
