/*
 * Draws an element subtree. For each element it pushes any non-identity local transform onto the
 * matrix stack passed in, sets the attachment's secondary transform from the current matrix,
 * recurses into every non-null child and then pops. Replacing or detaching a child passes the new
 * and old child to RefUtil.swapItem. Channel changes other than channel 2 are forwarded to a
 * DepthSortedNode parent. The observer count goes up on detach and down on attach. One static
 * DynamicMatrixStack is shared by every instance through getEntryCache.
 */
package app.element;

import app.anim.ChannelCurve;
import app.layout.ChannelNode;
import app.math.MathUtil;
import app.raster.Sampler;
import app.refs.RefUtil;
import app.refs.ReferenceSink;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.transform.DynamicMatrixStack;
import app.transform.MatrixStack;
import app.transform.ScaleTransform;
import app.transform.Transform;
import app.transform.Transform4;

/**
 * Scene element that renders its subtree and keeps an observer count: detach adds one, attach
 * subtracts one unless the attached object is a ChannelCurve.

 */
public abstract class BaseElement extends ChannelNode implements ReferenceSink {
    protected static final Sampler defaultStyle = MathUtil.getSampler();
    /**
     * Static, so every instance and subclass reaches the same stack through getEntryCache.
     */
    private static final DynamicMatrixStack entryCache = new DynamicMatrixStack(16);
    float alpha2;
    /**
     * Net count of detach calls minus non-ChannelCurve attach calls; as a short it ranges from
     * -32768 to 32767.
     */
    private short observerCount;
    private BaseElement previous;
    private BaseElement next;
    private int columnIndex;
    private int rowIndex;
    protected IndexedBuffer attachment2;

    protected BaseElement(SceneLayerBase sceneLayerBase, int n) {
        this(sceneLayerBase, n, 0);
    }

    /**
     * New elements start selected, and -1 is stored at slot 6.
     */
    protected BaseElement(SceneLayerBase sceneLayerBase, int n, int n2) {
        super(sceneLayerBase, n, n2, 0);
        // Selection is bit 64 of slot 3, so this sets that bit on every new element.
        this.setSelected(true);
        this.setAt(6, -1);
    }

    /**
     * Sibling links and grid indices are copied as they are, so the copy refers to the same
     * previous and next elements as the source; the attachment is passed through
     * IndexedBuffer.copyOf.
     */
    protected BaseElement(BaseElement baseElement) {
        super(baseElement);
        this.observerCount = baseElement.observerCount;
        this.previous = baseElement.previous;
        this.next = baseElement.next;
        this.columnIndex = baseElement.columnIndex;
        this.rowIndex = baseElement.rowIndex;
        this.attachment2 = IndexedBuffer.copyOf(baseElement.attachment2);
    }

    protected static DynamicMatrixStack getEntryCache() {
        return entryCache;
    }

    /**
     * Returns at once, skipping the whole subtree, when bit 256 of slot 3 is clear. Example: an
     * element with a non-identity transform and two children pushes one matrix, renders both
     * children under it, then pops once. An identity transform is set to null, so neither the push
     * nor the pop happens and the stack stays balanced.
     */
    protected void renderTree(MatrixStack matrixStack, ScaleTransform scaleTransform) {
        if (!this.containsAnyAt(3, 256)) {
            return;
        }
        Transform transform4 = this.getLocalTransform();
        int n = 0;
        if (transform4 != null) {
            if (transform4.isIdentity()) {
                transform4 = null;
            } else {
                Transform transform42 = matrixStack.pushAndGet();
                // The local transform is composed into the matrix returned by pushAndGet, so
                // children render under it.
                transform42.composeWith(0, transform4);
            }
        }
        if (this.attachment2 != null) {
            Transform transform43 = this.attachment2.getSecondary();
            Transform transform44 = matrixStack.getCurrent();
            // The secondary transform is taken from the current matrix, which already includes
            // this element's transform when one was pushed; this happens before the children are
            // visited.
            transform43.applyTransform(transform44);
            if (scaleTransform != null) {
                transform43.composeWith(2, scaleTransform);
            }
        }
        if (this.children != null) {
            int n2 = this.children.getNonNullCount();
            if (n2 > 0) {
                SceneNode[] array = (SceneNode[])this.children.getData();
                int n3 = 0;
                // the child array may contain empty slots; walk it until all counted children are visited
                while (n < n2) {
                    SceneNode sceneNode = array[n3];
                    if (sceneNode != null) {
                        ((BaseElement)sceneNode).renderTree(matrixStack, scaleTransform);
                        ++n;
                    }
                    ++n3;
                }
            }
        }
        // Pops only when a push happened; nulling identity transforms above is what lets this skip
        // the pop.
        if (transform4 != null) {
            matrixStack.pop();
        }
    }

    @Override
    public SceneNode detachChild(int n, boolean bl) {
        // Only when a child was actually removed does swapItem run, with null as the new item and
        // the removed node as the old one.
        SceneNode sceneNode = super.detachChild(n, bl);
        if (sceneNode != null) {
            RefUtil.swapItem(this, null, sceneNode);
        }
        return sceneNode;
    }

    @Override
    public boolean fill(int n, float[] fArray) {
        boolean bl = super.fill(n, fArray);
        // Channel 16 is handled here only if the superclass did not consume it. A value of 0.5 or
        // more selects and anything lower deselects, e.g. 0.4 deselects.
        if (!bl && n == 16) {
            this.setSelected(fArray[0] >= 0.5f);
            bl = true;
        }
        return bl;
    }

    @Override
    protected int initialSize() {
        return 7;
    }

    @Override
    public SceneNode setChildAt(int n, SceneNode sceneNode) {
        // The child that was replaced is passed to swapItem together with the new one, even when
        // either of them is null.
        SceneNode sceneNode2 = super.setChildAt(n, sceneNode);
        RefUtil.swapItem(this, sceneNode, sceneNode2);
        return sceneNode2;
    }

    @Override
    public void attach(Object object) {
        // ChannelCurve attaches leave the count unchanged, although detach counts every object.

        if (object instanceof ChannelCurve) {
            return;
        }
        --this.observerCount;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public final void detach(Object object) {
        ++this.observerCount;
    }

    @Override
    protected void onChannelChanged(int n) {
        super.onChannelChanged(n);
        // Changes on channel 2 are never forwarded to the parent.
        if (n != 2) {
            SceneNode sceneNode = this.parent;
            if (sceneNode != null && sceneNode instanceof DepthSortedNode) {
                ((DepthSortedNode)sceneNode).onChildChanged(this, n);
            }
        }
    }

    public final IndexedBuffer getAttachment() {
        return this.attachment2;
    }

    public final RenderContext getRoot() {
        return this.getRenderer().getDevice();
    }

    public final AbstractRenderer getRenderer() {
        // The game context is cast to RenderContext, so any other context type throws
        // ClassCastException here.
        return ((RenderContext) this.getGameContext()).getContext3();

    }

    public void setSelected(boolean bl) {
        // Writes the bit only when the requested value differs from the current one.
        if (bl != this.containsAnyAt(3, 64)) {
            this.assignAt(3, 64, bl);
        }
    }
}
