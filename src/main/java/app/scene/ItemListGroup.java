/*
 * Keeps a row of ListLayout items as its direct children and adds each value as a fill layout
 * inside the current item. A value starts a new item first when the current item already holds
 * children. getChild and childCount treat the items' children as one list indexed across all
 * items. The constructor creates the first item, and every later one comes from onValueChanged,
 * which keeps currentIndex at the newest item.
 */
package app.scene;

import ads.loader.FloatAnimator;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import com.nornetor.jmes.math.vec.VecF3D;
import ui.layout.FixedBoundsLayout;
import ui.layout.LayoutUtils;
import ui.layout.ListLayout;

/**
 * An animated list widget.
 */
public class ItemListGroup extends FloatAnimator {
    private static final VecF3D OFFSET = new VecF3D(0.5f, 0, 0);
    /**
     * Index of the newest item. It starts at -1, and the constructor's call to onValueChanged
     * raises it to 0 before addNode or setValue can read it.
     */
    private int currentIndex = -1;
    /**
     * Item size and padding are passed to setListAxis for each new item.
     */
    private float itemSize;
    private int padding = 4;

    /**
     * True while a new item is being added.
     */
    private boolean rebuilding;

    public ItemListGroup(MenuScreen parent) {
        super(parent, 505, 0);
        initChildren(0, 8, 8);
        set(16);
        setAt(2, 128);
        onValueChanged();
    }

    @Override
    public SceneNode setChildAt(int index, SceneNode child) {
        return super.setChildAt(index, child);
    }

    /**
     * Children go into the current item through addChild2, not into the group itself.
     */
    @Override
    public void addNode(SceneNode child) {
        //add to the current item
        getItem(currentIndex).addChild2(child);
    }

    /**
     * As a child container the group holds its items' children, so a child goes to the current
     * item, as getChild and childCount read them.
     */
    @Override
    public void addChild(SceneNode child) {
        addNode(child);
    }

    @Override
    public SceneNode getChild(int index) {
        // Subtracts each item's child count until the index falls inside one item. With items
        // holding 3 and 2 children, index 4 becomes 4 - 3 = 1 in the second item, and an index of
        // 5 or more returns null.
        int n = getItemCount();
        for (int i = 0; i < n; i++) {
            ListLayout item = getItem(i);
            int j = item.childCount();
            if (index < j) return item.getChild(index);
            index -= j;
        }
        return null;
    }

    @Override
    public void setValue(float value) {
        // Right after construction item 0 is empty, so the first value goes into it, and each
        // later value opens a new item.
        if (getItem(currentIndex).getChildrenCount() > 0)
            onValueChanged(); //start a new item
        //next, add the fill
        FixedBoundsLayout fill = (FixedBoundsLayout) getOwner().newObject(28);
        // The fill spans from (0, 0) to (1, value).
        fill.setFixedBounds(0, 0, 1, value);
        applyTo(fill);
    }

    @Override
    public void onValueChanged() {
        // rebuilding is true only while the item is created and attached. addChild2 attaches the
        // item to the group itself, bypassing the addChild override that would put it inside the
        // current item.
        rebuilding = true;
        SceneNode newChild = createItem();
        addChild2(newChild);
        rebuilding = false;
        // The index is raised after attaching, so it stays equal to the position of the newest
        // item.
        currentIndex++;
    }

    protected SceneNode createItem() {
        ListLayout result = (ListLayout) (getOwner().newObject(23));
        result.initChildren(0, 8, 8);
        result.setListAxis(0, itemSize, padding);
        return result;
    }

    protected final ListLayout getItem(int index) {
        // The cast requires every direct child to be a ListLayout, which holds as long as children
        // come only from createItem.
        return (ListLayout) childAt(index);
    }

    @Override
    public int childCount() {
        int result = 0;
        int n = getItemCount();
        for (int i = 0; i < n; i++)
            result += getItem(i).childCount();
        return result;
    }

    protected final int getItemCount() {
        return getChildrenCount();
    }

    /**
     * Arranges all children.
     */
    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        // Bounds can change while the group is still being built, before any children exist.
        if (children != null) { //when creating...
            LayoutUtils.arrangeAll(children, VecF3D.ZERO, 1, Float.NEGATIVE_INFINITY, getValue(),
                    OFFSET, Float.NEGATIVE_INFINITY, getWordAt(3));
        }
    }

}
