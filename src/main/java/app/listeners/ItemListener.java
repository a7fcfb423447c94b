package app.listeners;

/**
 * Interface to notify the application that some item(s) should be
 * refreshed.
 * 
 */
public interface ItemListener
{
    /**
     * Item(s) have been changed.
     * 
     * @param item
     *            changed item
     * @param group
     *            item group
     */
    public void onItemChanged(Object item, int group);
}
