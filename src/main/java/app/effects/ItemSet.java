/*
 * Fixed array of items that can be fetched by index and hit-tested against a point.
 */
package app.effects;

import ads.util.ObjectBlockList;

/** Base class for a collection of items.
 */
public abstract class ItemSet
{
    private final ItemDef[] entries;

    public ItemSet( ItemDef[] entries
                   )
    {
        this.entries = entries;
        
     
    }

    public final ItemDef getItem(int i)
    {
        return entries[i];
    }

    /**
     * Appends the name of each item whose test accepts (x, y), in array order; targets is not
     * cleared first.
     */
    public final void collectHits( int x, int y, ObjectBlockList targets)
    {
    	ItemDef entry;
    	
    	
        int cnt;
        cnt= size();
        for (int i = 0; i < cnt; i++)
            
        { entry= getItem(i);
            if (entry.test(x,y))
            {
                targets.addIfNotNull(entry.getName());
            }            
        }
    }

    /**
     * Returns null in this base class.
     */
    public String[][]  getLabels()
    {
        return null;
    }
    
    public final int size()
    {
        return entries.length;
    }
}
