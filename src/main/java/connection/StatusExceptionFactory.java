/*
 * Turns a Status into an Exception by delegating to ApiExceptions.fromStatus.
 */
package connection;

import app.api.ApiExceptions;
import com.google.android.gms.common.api.Status;

public class StatusExceptionFactory implements ExceptionFactory {

    @Override
    public final Exception toException(Status status) {
        return ApiExceptions.fromStatus(status);
    }
}
