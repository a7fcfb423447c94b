package app.input;

import app.gesture.SceneNode;
import app.pool.PooledItem;

/**
 * Listener that a gesture node notifies of each event it handles, before the event reaches the
 * wrapped node.
 */
public interface InputListener
{
    /**
     * @param event the event being handled
     * @param node the gesture node that handles it
     */
    public void onEvent(PooledItem event, SceneNode node);
}
