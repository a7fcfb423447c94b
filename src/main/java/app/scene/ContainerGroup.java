/*
 * A pager view with a single root child. The first text label that matches the query inside that
 * root becomes the delegate. Attached styles, values and format parts go both to the pager itself
 * and to that label. The delegate is refreshed only through setChildAt at index 0, which
 * setFirstChild calls.
 */
package app.scene;

import ads.item.TextLabel;
import ads.loader.PagerView;
import ads.loader.UiScene;
import app.format.FormatPart;
import app.layout.Drawable2;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import text.layout.TextLayout;

public class ContainerGroup extends PagerView implements Drawable2 {
    private TextLabel activeSlot;

    public ContainerGroup(UiScene scene, int x, int y) {
        super(scene, x, y);
        this.setAt(2, 0x80);
        // The capacity is one because only child index 0 is ever used as the root.
        this.initCapacity(1, false);
    }

    @Override
    public boolean isActive3() {
        return false;
    }

    @Override
    public final SceneNode getRootNode() {
        return this.childAt(0);
    }

    @Override
    public final TextLabel getDelegate() {
        return this.activeSlot;
    }

    @Override
    public void attach(TextLayout style) {
        super.attach(style);
        if(this.activeSlot != null) {
            this.activeSlot.attach(style);
        }
    }

    @Override
    public SceneNode setChildAt(int index, SceneNode node) {
        SceneNode oldchild = super.setChildAt(index, node);
        // Only index 0 refreshes the delegate. A null root clears it; otherwise the query result,
        // which may itself be null, replaces the old label and is bound only when non-null.
        if(index == 0) {
            if(node == null) {
                this.activeSlot = null;
            }
            else {
                // the first matching text label inside the new root becomes the active slot
                TextLabel label = (TextLabel)SceneNodes.queryFirstAt(node, 0x70, -2);
                this.activeSlot = label;
                if(this.activeSlot != null) {
                    this.bindDelegate(label);
                }
            }
        }
        return oldchild;
    }

    public void setFirstChild(SceneNode node) {
        this.setChildAt(0, node);
    }

    @Override
    public void setValue(int state) {
        super.setValue(state);
        if(this.activeSlot != null) {
            this.activeSlot.setValue(state);
        }
    }

    @Override
    public void setPart(FormatPart part) {
        // The label receives the part before the pager's own handling, the reverse of the order
        // used in setValue.
        if(this.activeSlot != null) {
            this.activeSlot.setPart(part);
        }
        super.setPart(part);
    }

}
