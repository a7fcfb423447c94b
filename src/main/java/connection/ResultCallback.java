/*
 * Receives either a result of type R on success or a failure Status.
 */
package connection;

import com.google.android.gms.common.api.Status;

public interface ResultCallback<R> {
    void onSuccess(R result);

    void onFailure(Status status);
   
}
