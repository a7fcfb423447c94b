/*
 * Moves a work item into the foreground from a background task. setForegroundAsync hands the job
 * to the task executor and returns a settable future at once. The runnable looks up the stored
 * state for the work id and fails if there is none or if its d() returns true. Otherwise it tells
 * the foreground processor to start foreground work and then starts the service from the intent
 * that SystemForegroundDispatcher.a builds. The future ends with null on success or with the
 * thrown error.
 */
package app.foreground;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.utils.futures.SettableFuture;

import java.util.UUID;

import p0.ForegroundInfo;
import app.foreground.ForegroundUpdater;
import p0.Logger;
import p0.t_2;
import v9.ListenableFuture;
import w0.ForegroundProcessor;
import x0.WorkSpecDao;
import z0.TaskExecutor;

/**
 * Moves a running work item into the foreground and posts its notification.
 */
public class DefaultForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    final WorkSpecDao workSpecDao;
    final ForegroundProcessor foregroundProcessor;
    private final TaskExecutor taskExecutor;

    public DefaultForegroundUpdater(WorkDatabase workDatabase,
            ForegroundProcessor foregroundProcessor,
            TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        // The DAO is taken from the database once and reused by every later call.
        workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(
            final Context context,
            final UUID id,
            final ForegroundInfo foregroundInfo) {
        // The background runnable is the only code that completes this future; callers get it
        // before any work has run.
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.b(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the caller cancels before the runnable gets to run, the state check and
                    // the service start are both skipped.
                    if (!future.isCancelled()) {
                        String workSpecId = id.toString();
                        t_2 state = workSpecDao.m(workSpecId);
                        // A missing row (null) and a state whose d() is true both count as too
                        // late to go to the foreground.
                        if (state == null || state.d()) {
                            throw new IllegalStateException(
                                    "Calls to setForegroundAsync() must complete before a"
                                            + " ListenableWorker signals completion of work by"
                                            + " returning an instance of Result.");
                        } else {
                            // The processor is told first, and the service intent is sent after
                            // it, for the same work id and foreground info.
                            foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                            Intent intent = SystemForegroundDispatcher.a(
                                    context,
                                    workSpecId,
                                    foregroundInfo);
                            context.startService(intent);
                        }
                    }
                    future.set(null);
                } catch (Throwable throwable) {
                    // Any Throwable, including the IllegalStateException above, goes into the
                    // future and does not escape on the executor thread.
                    future.setException(throwable);
                }
            }
        });
        return future;
    }
}
