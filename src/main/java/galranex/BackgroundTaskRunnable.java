/*
 * Runs a BackgroundTask by first storing the current thread on it, then calling its execute on
 * that same thread.
 */
package galranex;

final class BackgroundTaskRunnable implements Runnable {
    final BackgroundTask owner;

    BackgroundTaskRunnable(BackgroundTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {
        BackgroundTask.setThread(this.owner, Thread.currentThread());
        this.owner.execute();
    }
}
