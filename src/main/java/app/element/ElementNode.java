/*
 * Base for render-side nodes that hold a vertex buffer and an optional group, carry bit flags, and
 * link into a chain through setNext and getNext. Flag 4 decides what happens to content. When it
 * is set, releasing content destroys the buffer. When it is clear, a buffer with bit 256 only has
 * this node removed from its links. The group is held through RefUtil.swapRetainable, and destroy
 * releases both the content and the group. Nodes compare as equivalent by kind, by group equality
 * and by flag 128.
 */
package app.element;

import ads.item.RasterImage;
import ads.render.FlagUtils;
import ads.sort.Copyable;
import ads.sort.Disposable;
import app.pixel.MathUtil;
import app.resid.Named;
import app.refs.RefUtil;

public abstract class ElementNode implements Disposable, Copyable, BufferLink, Named {
    private BufferLink parent;
    private String label;
    protected final RenderContext owner;
    protected final short kind;
    protected int flags;
    protected VertexBuffer2 content;
    private AbstractGroup storeItem;

    /**
     * Every new node starts with flag 4, so by default it destroys any content it releases.
     */
    protected ElementNode(RenderContext renderContext, int n) {
        this.owner = renderContext;
        this.kind = (short)n;
        this.addFlags(4);
    }

    /**
     * Content is cloned through cloneOrNull. A source group with bit 8 is shared through
     * setStoreItem; any other group is copied. In both cases updateState runs on the result. The
     * label and the chain link are not copied, so they start null.
     */
    public ElementNode(ElementNode elementNode) {
        this.owner = elementNode.owner;
        this.kind = elementNode.kind;
        this.flags = elementNode.flags;
        this.content = VertexBuffer2.cloneOrNull(elementNode.content, true);
        if (elementNode.storeItem != null) {
            boolean bl = elementNode.storeItem.containsAny(8);
            AbstractGroup abstractGroup = elementNode.storeItem;
            if (!bl) {
                this.storeItem = (AbstractGroup)abstractGroup.copy();
            } else {
                this.setStoreItem(abstractGroup);
            }
            this.storeItem.updateState();
        }
    }

    /**
     * Returns false when either provider has no child, including when both lack one.
     */
    public static final boolean areEquivalent(ChildProvider childProvider, ChildProvider childProvider2) {
        ElementNode elementNode = childProvider.getChild();
        ElementNode elementNode2 = childProvider2.getChild();
        if (elementNode == null || elementNode2 == null) {
            return false;
        }
        return elementNode.isEquivalentTo(elementNode2);
    }

    @Override
    public BufferLink getNext() {
        return this.parent;
    }

    @Override
    public void setActive(boolean bl) {
        // Toggles flag 4, which also decides whether releaseContent destroys buffers or only
        // unlinks from them.
        this.flags = FlagUtils.combineOrClear(this.flags, 4, bl);
    }

    @Override
    public boolean isActive() {
        return (this.flags & 4) != 0;
    }

    @Override
    public void destroy() {
        if (this.content != null) {
            this.releaseContent(this.content);
        }
        if (this.storeItem != null) {
            this.setStoreItem(null);
        }
    }

    @Override
    public void setNext(BufferLink bufferLink) {
        this.parent = bufferLink;
    }

    /**
     * With flag 4 the buffer is destroyed. Without it the node is unlinked, and only from a buffer
     * with bit 256; any other buffer is left untouched.
     */
    protected void releaseContent(VertexBuffer2 vertexBuffer2) {
        if (this.hasFlag(4)) {
            vertexBuffer2.destroy();
        } else if (vertexBuffer2.containsAny(256)) {
            vertexBuffer2.removeLink(this);
        }
    }

    public final AbstractGroup getStoreItem() {
        return this.storeItem;
    }

    public final boolean hasFlag(int n) {
        return (n & this.flags) != 0;
    }

    /**
     * True only with flag 128 and both dimensions powers of two: 256x128 passes, while 256x100
     * fails.
     */
    protected boolean isMipmapCapable(RasterImage rasterImage) {
        if (this.hasFlag(128) && rasterImage != null) {
            int n = rasterImage.getWidth();
            int n2 = rasterImage.getHeight();
            if (MathUtil.isPowerOfTwo(n) && MathUtil.isPowerOfTwo(n2)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEquivalentTo(ElementNode elementNode) {
        if (this.kind != elementNode.kind) {
            return false;
        }
        // Two nodes without store items match; a node without one never matches a node with one.
        if (this.storeItem == null || elementNode.storeItem == null
                ? this.storeItem != elementNode.storeItem
                : !this.storeItem.isEqualTo(elementNode.storeItem)) {
            return false;
        }
        // Once kind and group match, the result rests on flag 128 alone; other flags are ignored.
        return this.hasFlag(128) == elementNode.hasFlag(128);
    }

    public void updateVisibility(boolean bl) {
        // Does nothing unless content exists and has bit 256. True adds this node as a link and
        // false removes it.
        if (this.content != null && this.content.containsAny(256)) {
            if (bl) {
                this.content.addLink(this, false);
            } else {
                this.content.removeLink(this);
            }
        }
    }

    public final void setStoreItem(AbstractGroup abstractGroup) {
        // swapRetainable receives the old and new group, and whatever it returns becomes the
        // stored group.
        this.storeItem = (AbstractGroup)RefUtil.swapRetainable(this.storeItem, abstractGroup);
    }

    public void addFlags(int n) {
        this.flags |= n;
    }

    /**
     * The old buffer is released under the current flag 4 rule before the new one, which may be
     * null, is stored.
     */
    protected final void setContent(VertexBuffer2 vertexBuffer2) {
        if (this.content != null) {
            this.releaseContent(this.content);
        }
        this.content = vertexBuffer2;
    }

    @Override
    public final String getName() {
        return this.label;
    }
}
