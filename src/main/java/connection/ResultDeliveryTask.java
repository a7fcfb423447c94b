/*
 * Runnable that passes its stored result and dispatcher to ResultDispatcher.deliverResult, so the
 * delivery can be scheduled as a task.
 */
package connection;

import com.google.android.gms.signin.internal.zak;

final class ResultDeliveryTask implements Runnable {
    final zak result;
    final ResultDispatcher dispatcher;

    ResultDeliveryTask(ResultDispatcher dispatcher, zak result) {
        this.dispatcher = dispatcher;
        this.result = result;
    }

    @Override
    public final void run() {
        ResultDispatcher.deliverResult(this.dispatcher, this.result);
    }
}
