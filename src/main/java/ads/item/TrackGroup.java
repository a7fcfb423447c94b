/*
 * Holds a growable list of ImageFragment parts and a selected index on top of PairHandlers. Every
 * constructor funnels into the one taking aligns, names and parts, wrapping single values into
 * one-element arrays. getBaseOffset and getRemainingCount derive counts from the part list and an
 * optional parent offset list.
 */
package ads.item;

import ads.collections.PairHandlers;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;

/**
 * Collates interchangeable parts on one or more positional and/or layout groups.
 */

public class TrackGroup extends PairHandlers
{
    private ObjectBlockList items;

    private IntBlockList parent;

    private int selectedIndex = -1;

    public TrackGroup(int lf, int top, String name, GridFrame source, GridFrame destination)
    {
        // The default fragment covers every source cell from index 0.
        this(lf, top, name, source, destination, 0, source.getCount());
    }

    public TrackGroup(int lf, int top, String name, GridFrame source, GridFrame destination, int posIndex)
    {
        // A single cell at posIndex.
        this(lf, top, name, source, destination, posIndex, 1);
    }

    public TrackGroup(int lf, int top, String name, GridFrame source, GridFrame destination, int posIndex, int count)
    {
        this(lf, top, name, new ImageFragment(source, destination, posIndex, count));
    }

    public TrackGroup(int lf, int top, String name, ImageFragment r)
    {
        this(new int[] { lf, top }, new String[] {name}, new ImageFragment[] { r });
    }

    public TrackGroup(int lf, int top, String name, ImageFragment parts[])
    {
        this(new int[] { lf, top }, new String[] {name}, parts);
    }

    public TrackGroup(int aligns[], String name, ImageFragment r)
    {
        this(aligns, new String[] {name}, new ImageFragment[] { r });
    }

    public TrackGroup(int aligns[], String name, ImageFragment parts[])
    {
        this(aligns, new String[] {name}, parts);
    }

    public TrackGroup(int aligns[], String[] names, ImageFragment parts[])
    {
        super(aligns, 2, names);

        // A null parts array leaves the group with no list yet.
        if (parts != null)
        {
            addParts(parts);
        }
    }

    public void addPart(ImageFragment c)
    {
        // The list is created on the first add, so getSize and getPart need at least one part
        // added first.
        if (items == null)
        {
            items = new ObjectBlockList(1, 4);
        }

        items.add(c);
    }

    public void addParts(ImageFragment parts[])
    {
        for (int i = 0; i < parts.length; i++)
        {
            addPart(parts[i]);
        }
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final ImageFragment getPart(int index)
    {
        ImageFragment r = null;

        // An index at or past the size returns null instead of reaching the list.
        if (index < items.size())
        {
            r = (ImageFragment) items.get(index);
        }
        return r;
    }

    public final ImageFragment getFirstPart()
    {
        return getPart(0);
    }

    public final int getBaseOffset(int parentIndex)
    {
        int r;

        // Without a parent list the base offset is the total part count; a parentIndex past that
        // list falls back to getRemainingCount.
        if (parent == null)
        {
            r = getSize();
        } else if (parentIndex < parent.size())
        {
            r = parent.get(parentIndex);
        } else
        {
            r = getRemainingCount();
        }

        return r;
    }

    public final int getRemainingCount()
    {
        int r;

        int sz = getSize();

        if (parent == null)
        {
            r = sz;
        } else
        {
            // Parts from the parent list's minIndex onward count as remaining; with 6 parts and a
            // minIndex of 2, 4 remain.
            int p = parent.minIndex();
            r = sz - p;
        }

        return r;
    }

    public final int getSize()
    {
        return items.size();
    }

    public ImageFragment replacePart(int index, ImageFragment part)
    {
        return (ImageFragment) items.set(part, index);
    }

    public TrackGroup selectIndex(int ind)
    {
        // Stored without a range check; -1 is the unselected default.
        selectedIndex = ind;
        return this;
    }
}
