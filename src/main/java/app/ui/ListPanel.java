/*
 * Shows a wrap-laid list of items and turns a picked item into an item event. A pick reaches
 * shouldDismiss, then notifyItemSelected, then fireItemEvent, which goes to the ItemListener if
 * set, else to the ChangeListener found beneath this panel in onBeforeOpen, else to the editor as
 * a pending command tagged with the selected label. Appended items take this panel as a component,
 * and onEvent marks matching events with this panel as payload.
 */
package app.ui;

import app.scene.ContainerScene;
import app.scene.MenuScreen;
import app.scene.ViewItem;

import app.scene5.SceneNode;

import app.layout.SceneRenderer;

import app.format.FormatPart;

import app.pool.PooledItem;

import app.input.QueuedEvent;

import ads.item.TextLabel;

import ads.collections.ChangeListener;
import ads.collections.IntPairSet;
import ads.collections.MutablePair;
import ads.collections.PairSupport;

import ads.config.AppScreen;

import ads.loader.GameScene;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;

import ads.util.IntBlockList;
import ads.util.ObjectBlockList;

import ui.layout.WrapLayout;

/**
 * Panel that displays a list of items.
 */
public class ListPanel extends ModeNode {

    public ListPanel(MenuScreen state, int w, int h, ViewContext expl) {
        super(state, w, h, expl);
        // With this bit set, shouldDismiss closes the panel after each pick.
        setAt(3, 67108864);
        // Overlay box from the style, placed in direction 4.
        initOverlayBBox();
        setOverlay(getOverlayBounds(), 4);
    }

    public void addItems(ObjectBlockList list) {
        AbstractSceneEditor editor = getState();
        int n = list.size();
        float scale = getScale();
        for (int i = 0; i < n; i++) {
            SceneNode item = (SceneNode) list.get(i);
            // Items with neither bit of 768 in slot 2 get 256 there; items that already have one
            // keep it.
            if (!item.containsAnyAt(2, 768)) {
                item.setAt(2, 256);
            }
            item = editor.wrapNode(item, scale);
            appendChild(item);
        }
    }

    protected SlotHolder createRootItem() {
        SlotHolder result;
        SceneRenderer root = getSceneContext();
        result = getSlotHolder();
        TextLabel label = root.getText();
        WrapLayout l = (WrapLayout) getSceneContext().newObject(24);
        l.setWrapParams(0, 10.0F, 1, 10.0F);
        l.initCapacity(32, true);
        result.setAltItem(l);
        label.attach(FormatPart.EMPTY, getOverlayImageSlot());
        label.setChannel(0, ContainerScene.lineColor);
        result.setTitleNode(label);
        return result;
    }

    /**
     * Collects the ids of the children, skipping the list panel id.
     *
     * @return the ids, or null when the panel has no children.
     */
    public IntBlockList collectItemIds() {
        int n = childCount();
        if (n == 0)
            return null;

        IntBlockList ids = new IntBlockList(n, 0);
        for (int i = 0; i < n; i++) {
            SceneNode child = getChild(i);
            int id = child.getId();
            // This is the id PanelFactory asks the editor to create list panels with, so such
            // children are left out.
            if (id != 589505315) {
                ids.add(id);
            }

        }
        return ids;
    }

    public IntPairSet collectItemStyles() {
        int n = childCount();
        if (n == 0)
            return null;

        IntPairSet result = new IntPairSet(n);
        for (int i = 0; i < n; i++) {
            // Every child must be a ViewItem; the pair from its first child is recorded.
            ViewItem vi = (ViewItem) getChild(i);
            MutablePair mp = vi.getFirstChild();
            result.add(mp.first(), mp.second());
        }

        return result;
    }

    public int indexOfItemAt(int styleId, int styleIndex) {
        // Returns the first child whose first-child pair matches, or -1.
        for (int i = 0, n = childCount(); i < n; i++) {
            ViewItem vi = (ViewItem) getChild(i);
            MutablePair pair = vi.getFirstChild();
            if (PairSupport.spanMatches(pair, styleId, styleIndex))
                return i;
        }
        return -1;
    }


    @Override
    public void appendChild(SceneNode item) {
        super.appendChild(item);
        // Added only if absent, so appending the same item twice registers this panel once.
        item.addComponentIfAbsent(this);
    }


    private String[] labels;

    private ItemListener listener;

    private float scale = 1.0f;

    public final float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Index into labels used when fireItemEvent falls back to the editor; labels must be set and
     * cover it then.
     */
    private int selectedIndex = 0;

    protected final String labelAt(int index) {
        return labels[index];
    }

    protected final String[] getLabels() {
        return labels;
    }

    protected final ItemListener getListener() {
        return listener;
    }

    protected final int getLabelCount() {
        return labels == null ? 0 : labels.length;
    }

    protected void notifyItemSelected(ListItemWidget n) {
        ItemListener listener = this.listener;
        if (listener != null) {
            // A listener returning true consumes the pick and no item event fires.
            if (listener.acceptItem(this, n))
                return;
        }

        // Other widgets fire nothing; a ViewItem fires its first child's id, index and user data.
        if (n instanceof ViewItem) {
            SceneNode it = ((ViewItem) n).getFirstChild();
            fireItemEvent(it.first(), it.second(), it.getUserData());
        }
    }


    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    protected void fireItemEvent(int id, int index, Object payload) {
        ItemListener listener = this.listener;
        if (listener != null) {
            listener.onItemEvent(this, id, index, payload);
        } else {
            ChangeListener obs = this.activeItem;
            if (obs != null) {
                obs.codeChanged(this, id, index, payload);
            } else {
                // Reached only with no listener and no ChangeListener; labelAt then needs labels
                // set and selectedIndex in range.
                getState().setPendingCommand(id, index, payload,
                        labelAt(selectedIndex));
            }
        }
    }

    @Override
    protected SceneNode createExtraNode() {
        return createRootItem();
    }

    private ChangeListener activeItem;

    @Override
    protected void onBeforeOpen() {
        super.onBeforeOpen();

        ChangeListener obs = null;
        AbstractSceneEditor state = getState();
        // With one extra or fewer, activeItem is reset to null.
        if (state.getExtraCount() > 1) {
            AppScreen app = getRootHandler();
            GameScene g;
            // Example: with layers [A, B, this], idx is 2 and B is used; at idx 0 there is no
            // layer below. If this panel is not in the stack, the top layer is used, or the one
            // below it when the top is exiting.
            int idx = app.indexOfLayer(this);
            if (idx != -1) {
                if (idx > 0)
                    g = app.getLayer(idx - 1);
                else
                    g = null;
            } else {
                g = app.getTopLayer();
                if (g.isExiting()) {
                    idx = app.indexOfLayer(g);
                    if (idx > 0)
                        g = app.getLayer(idx - 1);
                    else
                        g = null;
                }
            }

            // A layer that is not a ChangeListener is ignored.
            if (g instanceof ChangeListener)
                obs = (ChangeListener) g;

        }

        activeItem = obs;

    }

    @Override
    public void onPrepare() {
        super.onPrepare();

        ItemListener l = getListener();
        // The listener hears of each prepare.
        if (l != null)
            l.onSelectionChanged(this);
    }

    @Override
    protected boolean shouldDismiss(SceneNode n) {
        boolean result = super.shouldDismiss(n);
        int k = getChildIndex(n);
        // Any direct child counts as handled, even while finishing, but nothing else is done then.
        if (k != -1) {
            result = true;
            if (!isFinishing()) {
                if (containsAnyAt(3, 67108864))
                    dismiss();

                notifyItemSelected((ListItemWidget) n);

            }
        }
        return result;
    }


    @Override
    public void onEvent(PooledItem e) {
        super.onEvent(e);

        if (!e.free) {

            int bits = e.index;
            // Only events with some bit of 7152 set are claimed; index 16 also stops the pointer
            // being tracked.
            if ((bits & 7152) != 0) {
                if (bits == 16)
                    ((QueuedEvent) e).getPointer().setTracked(false);
                e.setPayload(this);
            }

        }
    }

}
