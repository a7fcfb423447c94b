/*
 * Declares a closeable store of events grouped by target that counts, lists, inserts, saves and
 * deletes events and updates a per-target timestamp.
 */
package app.storage;

import java.io.Closeable;

import events.EventData;
import events.GLConstants;

public interface EventStore extends Closeable
{
    Iterable<GLConstants> getTargets();
    
    long getCountFor(GLConstants target);

    Iterable<StoredEvent> getEventsFor(GLConstants target);

    void updateTimestamp(GLConstants target, long stamp);

    void deleteAll(Iterable<StoredEvent> it);

    boolean hasEvents(GLConstants target);
    
    int getTotalCount();
    
    StoredEvent insertEvent(GLConstants event, EventData type);
    
    void saveAll(Iterable<StoredEvent> it);
}
