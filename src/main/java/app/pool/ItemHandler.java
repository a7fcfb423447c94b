/*
 * Callback that ItemQueue.drain invokes once for each queued item.
 */
package app.pool;

public interface ItemHandler {
	public void handle(PooledItem item);
}
