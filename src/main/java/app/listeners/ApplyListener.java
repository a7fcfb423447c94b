package app.listeners;

/**
 * Interface for applicable commands. The command needs to be first tested if it 
 * can be applied using canApply, and then invoked by calling apply.  
 * 
 */
public interface ApplyListener
{
    /**
     * Test if actions described by this listener can be applied. 
     * 
     * @param context application cxt
     * @param source kind of the action
     * @param key key code of a key which triggered the command
     */
    public boolean canApply(ApplyTarget context, int source, int key);
    
    /**
     * Apply actions described by this listener.
     * 
     * @param context application cxt
     * @param source kind of the action
     * @param key key code of a key which triggered the command
     */
    public void apply(ApplyTarget context, int source, int key);
    
}
