/*
 * Combines several apply listeners held in a block list into one listener. canApply asks each
 * stored listener in order and returns false at the first refusal, so later ones are not asked,
 * while apply calls every stored listener in insertion order.
 */
package app.listeners;

import ads.util.ObjectBlockList;

public class ListenerList extends ObjectBlockList implements ApplyListener
{

    public ListenerList(int i, int j)
    {
        super(i, j);
    }

    
    @Override
    public boolean canApply(ApplyTarget context, int source, int key)
    {
        int size = size();
        for (int i = 0; i < size; ++i)
        {
            // Every element must be an ApplyListener, or this cast throws ClassCastException.
            ApplyListener listener = ((ApplyListener) get(i));
            if (!listener.canApply(context, source, key))
                return false;
        }
        return true;
    }

    
    @Override
    public void apply(ApplyTarget context, int source, int key)
    {
        int size = size();
        for (int i = 0; i < size; ++i)
        {
            ApplyListener listener = ((ApplyListener) get(i));
            listener.apply(context, source, key);
        }
    }
    
    public final ApplyListener getListener(int idx)
    {
        return (ApplyListener)get(idx);
    }
    
}
