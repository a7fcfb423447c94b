package ads.loader;

import ads.placement.AdNode;
import app.format.FormatPart;
import app.format.PartSource;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * Node holding item slots, primary and secondary parts, title and auxiliary
 * references as numbered children.
 */
public abstract class SlotHolder extends SceneNode
{
    /** Value stored together with the 1613 auxiliary item. */
    private int modifier;

    private int rangeMax = 0;
    /**
     * These defaults hold until setRange is called.
     */
    private int rangeMin = 502;
    /** Preferred slot; -1 when unset. */
    private int priority = -1;
    private int level = 0;

    protected SlotHolder(UiScene layer, int kind, int flags)
    {
        super(layer, kind, flags);
        // Nine child positions, 0 to 8: 1 primary, 2 secondary, 3 alt item, 4 title, 5 slot
        // container, 6 and 7 aux items, 8 special.
        initCapacity(3*3, false);
    }

    private ListItemWidget findMatch(app.scene5.SceneNode node)
    {
        // Query code 7 is tried first. Code 11 is used only when 7 finds nothing.
        ListItemWidget result = (ListItemWidget)app.scene5.SceneNodes
            .queryFirstAt(node, 508, 7);
        return result == null ? (ListItemWidget)app.scene5.SceneNodes
            .queryFirstAt(node, 508, 11) : result;
    }

    public final OverlayLayer getPrimary()
    {
        return (OverlayLayer)childAt(1);
    }

    public final TextureLayer getSecondary()
    {
        return (TextureLayer)childAt(2);
    }

    /** First item slot. */
    public final WidgetGroup getDefaultItem()
    {
        return getItemAt(0);
    }

    /** Item slot n, or null if there is no slot container. */
    public final WidgetGroup getItemAt(int n)
    {
        app.scene5.SceneNode result = childAt(5);
        // n is not range-checked here.
        return result == null ? null : (WidgetGroup) result.childAt(n);
    }

    /**
     * Slot for a new item: the priority slot for items with flag 8388608 when
     * a priority is set, else 0.
     */
    protected int getPriorityFor(ListItemWidget what)
    {
        // The priority slot is used only for items carrying flag 8388608. All other items go to
        // slot 0.
        return priority != -1 && what.containsAny(8388608)
                ? priority : 0;
    }

    public final int getPriority()
    {
        return priority;
    }

    /**
     * -1 if there are no slots; otherwise 0, or for a priority of 0 or below
     * 1 when there is more than one slot and -1 when not.
     */
    public final int getSelectionState()
    {
        // With 3 slots: priority -1 gives 0, priority 0 gives 1, priority 2 gives 0. With 1 slot
        // and priority 0, the result is -1.
        int xget = getItemCount();
        int result = -1;
        if (xget != 0)
        {
            if (priority != -1 && priority <= 0)
            {
                if (xget > 1)
                    result = 1;
            }
            else
            {
                result = 0;
            }
        }
        return result;
    }

    protected final app.scene5.SceneNode ensureMainItem()
    {
        // The slot container is created on first use and then reused.
        app.scene5.SceneNode item = childAt(5);
        if (item == null)
        {
            item = createDefaultItem();
            setChildAt(5, item);
        }
        return item;
    }

    /** Fallback item searched when no slot holds a match. */
    public app.scene5.SceneNode getAltItem()
    {
        return childAt(3);
    }

    /** Number of item slots. */
    public final int getItemCount()
    {
        app.scene5.SceneNode container = childAt(5);
        return container == null ? 0 : container.getChildrenCount();
    }

    public final app.scene5.SceneNode getSpecial()
    {
        return childAt(8);
    }

    public MovableActor getDefaultSkill()
    {
        return null;
    }

    public final int getRangeMax()
    {
        return rangeMax;
    }

    public final int getRangeMin()
    {
        return rangeMin;
    }

    public final app.scene5.SceneNode getTitleNode()
    {
        return childAt(4);
    }

    public final int getLevel()
    {
        return level;
    }

    public final FormatPart getTitlePart()
    {
        FormatPart result = null;
        app.scene5.SceneNode title = getTitleNode();
        if (title instanceof PartSource)
            result = ((PartSource)title).getPart();
        return result;
    }

    /**
     * Ensures one slot, or two when a second location is given, and positions
     * them; with two slots the priority is set to the secondary slot's index.
     */
    public void applyOffsets(boolean aiGame, VecF3D primaryLoc,
                             VecF3D secondLoc, VecF3D p1Offset, VecF3D p2Offset)
    {
        WidgetGroup primary = null, secondary = null;
        if (secondLoc == null)
        {
            // With one slot, the priority is left unchanged.
            ensureItemCount(1);
            primary = getItemAt(0);
        }
        else
        {
            ensureItemCount(2);
            // aiGame puts the secondary in slot 1 and the primary in slot 0, with priority 1.
            // Otherwise the two are swapped and priority is 0.
            secondary = getItemAt(aiGame ? 1 : 0);
            secondary.setAxis(secondLoc);
            secondary.setOffsetAndAnchor(p2Offset,0);
            setPriority(aiGame ? 1 : 0);
            primary = getItemAt(aiGame ? 0 : 1);
        }
        primary.setAxis(primaryLoc);
        primary.setOffsetAndAnchor(p1Offset,0);
    }

    public final void refreshMainItem()
    {
        app.scene5.SceneNode node = childAt(5);
        // Clearing and then setting the same container makes setChildAt run again for position 5.
        setChildAt(5, null);
        setChildAt(5, node);
    }

    public void addToDefault(ListItemWidget item)
    {
        // Needs at least one slot. getDefaultItem returns null when there is no container.
        getDefaultItem().addIfAbsent(item);
    }

    public void setAuxItem(int stat, AdNode item, int value)
    {
        // Only stat 1613 stores the modifier. Stats other than 1610 to 1613 are ignored.
        if (stat == 1613)
        {
            setChildAt(6, item);
            this.modifier = value;
        }
        else if (stat == 1612 || stat == 1610
                 || stat == 1611)
        {
            setChildAt(7, item);
        }
    }

    public final void setPrimary(OverlayLayer item)
    {
        setChildAt(1, item);
    }

    public final void setSecondary(TextureLayer skill)
    {
        setChildAt(2, skill);
    }

    public void setPriority(int slotAi)
    {
        this.priority = slotAi;
    }

    public void setAltItem(app.scene5.SceneNode item)
    {
        setChildAt(3, item);
    }

    public void setSpecialItem(app.scene5.SceneNode item)
    {
        setChildAt(8, item);
    }

    public void setRange(int rangeTo, int rangeDepth)
    {
        // The first argument is the minimum and the second the maximum.
        this.rangeMin = rangeTo;
        this.rangeMax = rangeDepth;
    }

    public void setTitleNode(app.scene5.SceneNode title)
    {
        setChildAt(4, title);
    }

    public void setLevel(int itemMapping)
    {
        this.level = itemMapping;
    }
    
    public void setTitlePart(FormatPart part)
    {
        app.scene5.SceneNode title = getTitleNode();
        // A null part removes any title. A non-null part creates the title only if none exists.
        if (part == null)
        {
            if (title != null)
                setTitleNode(null);
        }
        else
        {
            if (title == null)
            {
                // Kind 2 gets subtype 1, and every other kind gets subtype 0.
                title = (app.scene5.SceneNode)getOwner()
                    .newObjectOfSubtype(510, first() == 2 ? 1 : 0);
                setTitleNode(title);
            }
            // A title that is not a PartSource silently drops the part.
            if (title instanceof PartSource)
                ((PartSource)title).setPart(part);
        }
    }

    /** Adds an item to the slot chosen by getPriorityFor. */
    public final ListItemWidget addItem(ListItemWidget item)
    {
        addItemAt(item, getPriorityFor(item));
        return item;
    }

    public void addItemAt(ListItemWidget item, int where)
    {
        WidgetGroup slot = getItemAt(where);
        if (slot == null)
        {
            // Missing slots are created up to where. For example, where 2 with one existing slot
            // creates two more.
            ensureItemCount(where + 1);
            slot = getItemAt(where);
        }
        // First flagged item in an empty slot switches its group's mode
        if (item.containsAny(8388608)
            && slot.getChildrenCount() == 0)
        {
        	app.gesture.SceneNode gesture = item.getGroup();
            if (gesture != null)
            {
                int depth = gesture.getMode2();
                // The mode is switched only when it is unset (MIN_VALUE) or 65540.
                if (depth == Integer.MIN_VALUE || depth == 65540)
                    gesture.setMode3(65541);
            }
        }
        slot.addIfAbsent(item);
    }

    /** Removes the item from the slot holding it; an item in no slot is left alone. */
    public void removeItem(ListItemWidget item)
    {
        WidgetGroup slot = findSlotFor(item);
        if (slot != null)
            slot.removeIfPresent(item);
    }

    public WidgetGroup createSlotItem()
    {
        WidgetGroup result = createDefaultItem();
        // The new slot goes into the container, which is created first if needed.
        ensureMainItem().addChild2(result);
        return result;
    }

    /** Passes the priority slot and the selection slot to the controller. */
    public void applyStats(PairListener slotControl)
    {
        int aiSlot = getPriority();
        if (aiSlot == -1)
        {
            WidgetGroup set = getItemAt(0);
            // With no priority, the first slot is passed for both arguments.
            slotControl.onPairChanged(set, set);
        }
        else
        {
            slotControl.onPairChanged(getItemAt(aiSlot), getItemAt(getSelectionState()));
        }
    }

    public OverlayLayer createPrimary()
    {
        OverlayLayer attackAim = (OverlayLayer)getOwner().newObject(514);
        setPrimary(attackAim);
        return attackAim;
    }

    public TextureLayer createSecondary()
    {
        TextureLayer buffing = (TextureLayer)getOwner().newObject(513);
        setSecondary(buffing);
        return buffing;
    }

    protected WidgetGroup createDefaultItem()
    {
        int subtype = 0;
        // Kinds 1 to 3 map to the same subtype number. All other kinds use 0.
        switch (first())
        {
            case 1:
                subtype = 1;
                break;
            case 2:
                subtype = 2;
                break;
            case 3:
                subtype = 3;
                break;
        }
        return (WidgetGroup)getOwner().newObjectOfSubtype(509, subtype);
    }

    public void ensureItemCount(int size)
    {
        // Never removes slots, and does nothing when the count is already at least size.
        for (int n = getItemCount(); n < size; n++)
            createSlotItem();
    }

    /** Single simpler case of below */
    public final ListItemWidget findFirstItem()
    {
        return findAvailableItem(null);
    }

    /**
     * First placement found in the slots, else in the alternative item;
     * slot[0], if given, receives the slot holding it (null for the
     * alternative item).
     */
    public ListItemWidget findAvailableItem(WidgetGroup[] slot)
    {
        ListItemWidget result = null;
        final int size = getItemCount();
        WidgetGroup item = null;
        for (int n = 0; n < size; n++)
        {
            item = getItemAt(n);
            // Slots are searched in order and the first match wins. The alt item is searched only
            // when no slot matches.
            result = findMatch(item);
            if (result != null)
            {
                // If nothing is found, slot[0] is left untouched.
                if (slot != null)
                    slot[0] = item;
                break;
            }
        }
        if (result == null)
        {
            app.scene5.SceneNode alt = getAltItem();
            if (alt != null)
            {
                result = findMatch(alt);
                if (result != null && slot != null)
                    slot[0] = null;
            }
        }
        return result;
    }

    /** Slot containing the item, or null. */
    public WidgetGroup findSlotFor(ListItemWidget item)
    {
        WidgetGroup result = null;
        int size = getItemCount();
        for (int n = 0; n < size; n++)
        {
            WidgetGroup slot = getItemAt(n);
            // Returns the first slot holding the item, even if a later slot holds it too.
            if (slot.indexOfChild2(item) != -1)
            {
                result = slot;
                break;
            }
        }
        return result;
    }

    protected final int getModifier()
    {
        return this.modifier;
    }

    public final AdNode getAuxItem(int kind)
    {
        int child;
        // Uses the same stat-to-position mapping as setAuxItem.
        if (kind == 1613)
            child = 6;
        else if (kind == 1612 || kind == 1610
                 || kind == 1611) child = 7;
        else
            return null;
        return (AdNode)childAt(child);
    }
}
