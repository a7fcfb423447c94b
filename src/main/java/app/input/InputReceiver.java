package app.input;

import app.pool.PooledItem;

/**
 * Receives the input events (pointer, key and motion events) that the gesture nodes route to it.
 */
public interface InputReceiver
{
    /**
     * Tells whether this receiver takes the event at all.
     */
    public boolean acceptsEvent(PooledItem event);

    /**
     * Handles an accepted event. A handler that takes the event sets its payload, which frees it
     * and ends its dispatch.
     */
    public void onEvent(PooledItem event);
}
