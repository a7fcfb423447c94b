/*
 * Base for work handed to oe0.a.s: submit passes one runnable per task, created with the object,
 * and that runnable stores the running thread and then calls the subclass's execute.
 */
package galranex;

import com.google.android.gms.internal.ads.oe0;
import com.google.android.gms.internal.ads.sa3;

public abstract class BackgroundTask {
    private final Runnable task = new BackgroundTaskRunnable(this);
    /**
     * Written by the runnable just before execute; volatile so the worker thread's write is
     * visible to other threads.
     */
    private volatile Thread thread;

    public abstract void execute();

    public sa3 submit() {
        return oe0.a.s(this.task);
    }

    static void setThread(BackgroundTask backgroundTask, Thread thread) {
        backgroundTask.thread = thread;
    }
}
