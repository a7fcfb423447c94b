package connection;

import app.api.AvailabilityException;
import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.Set;

public final class MultiResultCollector {

    private collection.CompactMap<ApiKey<?>, ConnectionResult> results;
    private collection.CompactMap<ApiKey<?>, String> messages;
    private tasks.CompletionSource<Map<ApiKey<?>, String>> resultSource;
    private int pending;
    private boolean hasError;
    
    /**
     * Returns the API keys that have a recorded result.
     * @return The key set of the results
     */
    public final Set<ApiKey<?>> getKeys() {
        return results.keySet();
    }

    /**
     * Records the connection result of a single client. Once no results are pending,
     * the task completes with the messages, or fails if any result was unsuccessful.
     * @param key API key of the client
     * @param result A successful or failed result
     * @param message A message stored for the key
     */
	public final void recordResult(ApiKey<?> key,
			ConnectionResult result, String message) {
        // Recording the same key twice overwrites its entries but still decrements pending.
        results.put(key, result);
        messages.put(key, message);
        pending--;
        if (!result.C1())
            hasError = true;

        // Completes only when pending reaches exactly zero. One failed result makes the whole task
        // fail.
        if (this.pending != 0) return;
        
        if (hasError) {
            // The exception carries every recorded result, not only the failed ones.
            AvailabilityException exception = new AvailabilityException(results);
            resultSource.setException(exception);
        } else {
        	resultSource.setResult(messages);
        }
	}
}
