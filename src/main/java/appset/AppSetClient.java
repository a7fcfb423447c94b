/*
 * Declares the one call that yields a Task resolving to an AppSetIdInfo.
 */
package appset;

import tasks.Task;

public interface AppSetClient {
    Task<AppSetIdInfo> getTask();
}
