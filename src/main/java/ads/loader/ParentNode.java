package ads.loader;

import ads.collections.IntPairSet;
import ads.util.ObjectBlockList;
import app.resource.ResourceBank;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;

/**
 * Scene node that owns a list of child nodes and passes tree operations
 * (render, update, layout, events) on to the children that are parent nodes
 * themselves.
 */
public class ParentNode extends SceneNode
{
    // Owned child nodes
    private final ObjectBlockList children2 = new ObjectBlockList(4, 8);

    // Creation / accessors
    public ParentNode(SceneLayerBase layer, int kind, int flags)
    {
        // New nodes start with an update requested, so the first updateIfNeeded call rebuilds
        // them.
        super(layer, kind, flags);
        // 2097152: update requested
        set(2097152);
    }

    /**
     * Only ParentNode children are updated and other nodes are skipped. The size is read once, so
     * nodes added during the loop are not visited.
     */
    public static void updateChildren(ObjectBlockList nodes)
    {
        int bound = nodes.size();
        for (int n = 0; n < bound; n++)
        {
            SceneNode child = (SceneNode)nodes.get(n);
            if (child instanceof ParentNode)
                ((ParentNode)child).updateIfNeeded();
        }
    }

    // Render/update utils that simply recurse over the children list
    public static void refreshChildren(ObjectBlockList nodes)
    {
        // Deactivates every ParentNode child, which in turn detaches that child's own children.
        // Other nodes are left alone.
        int bound = nodes.size();
        for (int n = 0; n < bound; n++)
        {
            SceneNode child = (SceneNode)nodes.get(n);
            if (child instanceof ParentNode)
                ((ParentNode)child).deactivate();
        }
    }

    /** Number of (scene) children. */
    protected final int childCount2()
    {
        return children2.size();
    }

    //--------------------------------------------------------------------------
    // Scene render/update

    public final void renderTree(IntPairSet result)
    {
        // The whole subtree is reset before anything is rendered. This node's own entry then goes
        // into result before any of its children's entries.
        resetState();
        renderSelf(result);
        compositeChildren(result);
    }

    /**
     * By default this adds exactly one pair: (min z, kind).
     */
    protected void renderSelf(IntPairSet result)
    {
        // Just add top (scene) node by default.
        result.add(minZ, first());
    }

    protected void updateSelf()
    {
        updateChildren(getChildren2());
    }

    /**
     * At this level nothing is added to result. The call only recurses into ParentNode children.
     */
    public void drawChildren(IntPairSet result)
    {
        final int bound = childCount2();
        for (int child = 0; child < bound; child++)
        {
            SceneNode node = getChild3(child);
            if (node instanceof ParentNode)
                ((ParentNode)node).drawChildren(result);
        }
    }

    //--------------------------------------------------------------------------
    // Tree building

    /**
     * Create and add a new scene. Returns null if the owner could not create
     * it.
     */
    public final GameScene createChild(int commandKind, int prop, ItemRef data)
    {
        return createChildExt(commandKind, prop, data, false);
    }

    public GameScene createChildExt(int commandKind, int prop, ItemRef data, boolean isWrapped)
    {
        // The owner must be a UiScene, or the cast throws. A null result leaves the children list
        // unchanged.
        GameScene result = ((UiScene)getOwner()).createWidgetAndInit(commandKind, prop, data, isWrapped);
        if (result != null)
            addChildNode(result);
        return result;
    }

    public void layoutChildren(ResourceBank data)
    {
        final int bound = childCount2();
        for (int child = 0; child < bound; child++)
        {
            SceneNode node = getChild3(child);
            if (node instanceof ParentNode)
                ((ParentNode)node).layoutChildren(data);
        }
    }

    // Child scene event forwarding

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The base class is torn down first, then every owned child is destroyed.
        SceneNode.destroyList(children2);
    }

    public void onBankChanged(ResourceBank data)
    {
        final int bound = childCount2();
        for (int child = 0; child < bound; child++)
        {
            SceneNode node = getChild3(child);
            if (node instanceof ParentNode)
                ((ParentNode)node).onBankChanged(data);
        }
    }

    @Override
    public void onEnter()
    {
        // This node enters before its children. A message is sent for every child, including
        // children that are not ParentNodes, and only after that child's own subtree has entered.
        super.onEnter();
        final int bound = childCount2();
        for (int child = 0; child < bound; child++)
        {
            SceneNode node = getChild3(child);
            if (node instanceof ParentNode)
                ((ParentNode)node).onEnter();
            SceneNodes.sendMessage(node);
        }
    }

    // Display children

    protected final void compositeChildren(IntPairSet result)
    {
        final int bound = childCount2();
        // This scratch set is cleared after each child, so each subtree is merged on its own.
        // Pairs already in result win over duplicates from later children.
        IntPairSet resultp = new IntPairSet(32, 64);
        for (int child = 0; child < bound; child++)
        {
            SceneNode node = getChild3(child);
            if (node instanceof ParentNode)
            {
                ((ParentNode)node).renderTree(resultp);
                result.addAllIfAbsent(resultp);
                resultp.clear();
            }
        }
    }

    //--------------------------------------------------------------------------
    // Nested children manipulation

    protected void addChildNode(SceneNode child)
    {
        children2.add(child);
    }

    //--------------------------------------------------------------------------
    // Update - maintaining / synchronizing state

    protected void onPrepare()
    {
    }

    /**
     * Runs after onPrepare, once the node's content is built.
     */
    protected void onCreated()
    {
    }

    /**
     * Runs when the node is deactivated, before its children are detached.
     */
    protected void shutdown()
    {
    }

    protected void prepareChildren()
    {
        // Order: reset the subtree, update the children, then run the subclass hooks.
        resetState();
        updateSelf();
        onPrepare();
        onCreated();
    }

    /**
     * Rebuilds the children when an update was requested or they are not
     * active.
     */
    public void updateIfNeeded()
    {
        // 2097152: update requested, 1048576: children active
        if (containsAny(2097152) || !containsAny(1048576))
        {
            // The old children are detached before the rebuild. The flags change only after
            // prepareChildren returns. If it throws, 1048576 stays cleared and the next call tries
            // again.
            deactivate();
            prepareChildren();
            set(1048576);
            clear(2097152);
        }
    }

    protected void detachChildren()
    {
        final int bound = childCount2();
        for (int child = 0; child < bound; child++)
        {
            // GameScene children stay where they are. Any other child is cleared from its current
            // parent's slot, which need not be this node.
            SceneNode node = getChild3(child);
            SceneNode parent = node.getParent();
            if (parent != null && !(node instanceof GameScene))
            {
                // Detach from its current parent
                parent.setChildAt(parent.indexOfChild(node), null);
            }
        }
        // Runs after the loop, so every child is already detached before any ParentNode child is
        // deactivated.
        refreshChildren(getChildren2());
    }

    protected void onDetach()
    {
    }

    protected void detachAndNotify()
    {
        detachChildren();
        onDetach();
    }

    public void deactivate()
    {
        // Clearing the flag before detaching makes repeated or re-entrant calls a no-op.
        if (containsAny(1048576))
        {
            clear(1048576);
            shutdown();
            detachAndNotify();
        }
    }

    /**
     * Walks the children from last to first; owned scenes other than lookup
     * are updated when finishing, otherwise refreshed.
     */
    protected void stopChildren(boolean finish, GameScene lookup)
    {
        // Children are walked last to first. The exemption for lookup applies only at this level,
        // because the recursion passes null.
        for (int child = childCount2() - 1; child >= 0; child--)
        {
            SceneNode node = getChild3(child);
            if (node instanceof ParentNode)
            {
                ParentNode screen = (ParentNode)node;
                screen.stopChildren(finish, null);
                if (node instanceof GameScene)
                {
                    GameScene scene = (GameScene)node;
                    if (scene != lookup)
                    {
                        if (finish)
                        {
                            // When finishing, every nested GameScene except lookup is updated.
                            scene.updateState();
                        }
                        else if (!scene.isFinishing()
                                && !SceneNodes.isDescendantOf(scene, this))
                        {
                            // Otherwise a scene is refreshed only if it is not finishing and is
                            // not found as a sibling by isDescendantOf.
                            scene.refreshScene();
                        }
                    }
                }
            }
        }
    }

    protected void resetState()
    {
        final int bound = childCount2();
        for (int child = 0; child < bound; child++)
        {
            SceneNode node = getChild3(child);
            if (node instanceof ParentNode)
                ((ParentNode)node).resetState();
        }
    }

    //--------------------------------------------------------------------------
    // Field accessors

    /** All (scene) children. Live list so modifiable. */
    protected final ObjectBlockList getChildren2()
    {
        // Callers get the live list, so any change they make alters this node's children directly.
        return children2;
    }

    /** Scene child node. */
    protected final SceneNode getChild3(int n)
    {
        return (SceneNode)children2.get(n);
    }
}
