/*
 * Ordered list of SpriteGroup entries with lookup by name, a title, and bulk operations that pass
 * a viewport size or a transform to every group.
 */
package app.effects;

import ads.util.ObjectBlockList;
import app.resid.NamedLookup;
import app.transform.Transform;

/** Manages a list of sprite groups, looked up by name.
 */
public class SceneList
{
    private ObjectBlockList items;
    private String title;
    private int index;
    private int count;

    /** Constructor.
     * @param initialSize Initial capacity for scene list.
     */
    public SceneList(int initialSize )
    {
        items= new ObjectBlockList(initialSize,initialSize);
    }

    public void addScene(  SpriteGroup val)
    {items.add(val);}

    /**
     * addScene admits only SpriteGroup instances, so the cast on the lookup result holds.
     */
    public final  SpriteGroup findScene(String refTitle)
    {
        return (SpriteGroup)NamedLookup.findNamed(items,refTitle,0);        
    }

    public final SpriteGroup getScene(int index)
    {
        return (SpriteGroup) items.get(index);
    }

    /** Scene title.
     */
    public final String getTitle()
    {
        return title;
    }

    public final int size()
    {
        return items.size();
    }

    public boolean removeScene(SpriteGroup scene)
    {
        return items.remove(scene);
    }

    public void setTitle(String value)
    {
        title = value;
    }

    /**
     * Always stores the values, but calls resize on each group only when force is set; without
     * force the groups keep their previous size.
     */
    public void setViewport(int index,int count,boolean force)
    {
        this.index = index;
        this.count = count;
        if (force)
        {
            int size;
            size= items.size();
            for (int i = 0; i < size; i++)
                getScene(i).resize(index, count);
        }
    }

    /**
     * Applies the same transform object to each group in list order.
     */
    public void applyTransform( Transform transform)
    {
        int size;
        SpriteGroup entity;
        size= items.size();
        for (int i = 0; i < size; i++)
        {
            entity= (SpriteGroup)items.get(i);
            entity.applyTransform(transform);
        }
    }
}
