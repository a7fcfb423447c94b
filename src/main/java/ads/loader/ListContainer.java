package ads.loader;

import app.format.FormatPart;
import app.format.LiteralPart;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.scene5.SpriteSelectionGroup;
import text.layout.TextLayout;
import ui.layout.AbstractLayout;

/**
 * Layout that keeps its child nodes in a selection group and creates them
 * through the owning UiScene.
 */
public abstract class ListContainer extends AbstractLayout
{
    private TextLayout source;
    private int capacity;
    private float scale;
    /** Selection group mirroring the children. */
    protected final SpriteSelectionGroup pool;

    protected ListContainer(UiScene scene, int layoutKind, int poolSize, int capacity, float scale)
    {
        // Node kind is always 506, and only the layout kind varies.
        super(scene, 506, layoutKind);
        this.capacity = capacity;
        this.scale = scale;
        initChildren(0, 8, 8);
        // The pool mirrors the children by index. Every add and remove must go through addNode and
        // removeAt to keep them aligned.
        pool = new SpriteSelectionGroup(poolSize, 8, 8);
    }

    @Override
    public void onReset()
    {
        // Removing from the end keeps the remaining indices valid during the loop.
        for (int n = getChildrenCount() - 1; n >= 0; n--)
            removeAt(n);
    }

    // layout

    @Override
    public final int indexOf(SceneNode node)
    {
        return indexOfChild(node);
    }

    @Override
    public void removeNode(SceneNode node)
    {
        int index = indexOfChild(node);
        if (index != -1)
            removeAt(index);
    }

    @Override
    public void addNode(SceneNode node)
    {
        super.addNode(node);
        pool.addMember(node);
        // The mode is read after the node has joined the pool.
        final int mode = pool.getMode();
        // Placements get flag 4194304 in group modes 1 and 2
        if (node instanceof ListItemWidget
                && (mode == 2 || mode == 1))
        {
            node.set(4194304);
        }
        markNeedsUpdate();
    }

    /** Create an element from the frame at the given index. */
    public final SceneNode createFromIndex(int frameIdx, GameScene listener)
    {
        return addFromAsset(getContext().createFrameElement(frameIdx), listener);
    }
    
    @Override
    public final SceneNode getNode(int idx)
    {
        return childAt(idx);
    }

    /** Create an element from a text label. */
    public final SceneNode createFromName(String itemName, GameScene listener)
    {
        return addFromAsset(getContext().createLiteral(itemName), listener);
    }

    /** Common backing method. */
    public final SceneNode addFromAsset(FormatPart part, GameScene listener)
    {
        SceneNode node = createNode(part, listener);
        addNode(node);
        return node;
    }

    /** Create an element from a text label without adding it. */
    public SceneNode loadAssetByName(String itemName)
    {
        LiteralPart part = getContext().createLiteral(itemName);
        // The node is neither added to this layout nor given a listener.
        SceneNode bankObj = getContext().createListItem(0, part, source);
        return bankObj;
    }

    /** Create a new element; the listener, if any, is attached to it. */
    protected SceneNode createNode(FormatPart asset, GameScene listener)
    {
        SceneNode bankObj = getContext().createListItem(0, asset, source);
        // The listener becomes a component of the new node.
        if (listener != null)
            bankObj.addComponent(listener);
        return bankObj;
    }

    public final SceneNode findNodeAt(int index)
    {
        return SceneNodes.findById(this, index, false);
    }

    public final TextLayout getSource()
    {
        // Null until setSource is called.
        return source;
    }

    // data

    @Override
    public final int getCount()
    {
        return getChildrenCount();
    }

    public final float getScale()
    {
        return scale;
    }

    public final int getCapacity()
    {
        return capacity;
    }

    // formatting helpers

    protected final UiScene getContext()
    {
        return (UiScene)getOwner();
    }

    public void removeAt(int n)
    {
        removeChildAt(n);
        // The same index is removed from the pool, which relies on the pool and the children
        // staying aligned.
        pool.removeMember(n);
    }

    protected void setSource(TextLayout ref)
    {
        this.source = ref;
    }

    public final void setScale(float percent)
    {
        this.scale = percent;
    }
}
