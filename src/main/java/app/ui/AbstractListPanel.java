/*
 * Keeps a list panel that fills itself from a second list panel, which createParentPanel supplies.
 * On entering, it registers itself as that panel's listener if none is set, so a pick there
 * reaches onItemEvent and insertItem, which resolves a sprite node and appends it here. Its header
 * gets a remove entry and, when a parent panel exists, an add entry that switches the editor into
 * widget mode for that panel.
 */
package app.ui;

import app.scene.MenuScreen;

import app.scene5.SceneNode;
import app.scene5.SpriteDrawProps;

import app.format.LiteralPart;

import ads.loader.ListItemWidget;

import ads.render.WordFlags;

public abstract class AbstractListPanel extends ListPanel implements ItemListener {
    public AbstractListPanel(MenuScreen state, int w, int h, ViewContext expl,
                             float scale) {
        super(state, w, h, expl);
        // Clears the bit that ListPanel's constructor sets, so ListPanel.shouldDismiss no longer
        // dismisses this panel after an item is chosen.
        clearAt(3, 67108864);
        setScale(scale);
    }

    private boolean locked = false;

    @Override
    public boolean acceptItem(ListPanel panel, SceneNode item) {
        // Returning false lets the parent panel go on to fireItemEvent, which then calls
        // onItemEvent here.
        return false;
    }

    @Override
    public boolean onItemEvent(ListPanel panel, int nodeId1, int nodeId2, Object payload) {
        insertItem(panel, nodeId1, nodeId2, payload);
        return true;
    }

    @Override
    public void onSelectionChanged(ListPanel panel) {
    }

    @Override
    protected void notifyItemSelected(ListItemWidget n) {
        // Adds the chosen widget with addChild instead of taking the base listener and
        // fireItemEvent path.
        addChild(n);
    }

    private ListPanel parentPanel;

    protected abstract ListPanel createParentPanel();

    @Override
    public void onEnter() {
        super.onEnter();
        // attachHeader adds the add entry only if this is already set.
        parentPanel = createParentPanel();
        ItemListener selectionListener = parentPanel.getListener();
        // An existing listener is kept; only an empty listener slot is filled with this panel.
        if (selectionListener == null) {
            parentPanel.setListener(this);
        }
    }

    public final boolean isLocked2() {
        return locked;
    }


    private ListItemWidget addItem, removeItem;

    @Override
    protected void attachHeader(SceneNode n) {
        super.attachHeader(n);
        // Both entries go to index 0, so the add entry, inserted second, ends up before the remove
        // entry.
        n.insertChildAt(0, removeItem = createEffect(4));
        if (parentPanel != null)
            n.insertChildAt(0,
                    addItem = createEffectWithArgs(1,
                            new LiteralPart("Add"), getBackgroundImageSlot()));
    }

    protected boolean acceptsEvent(int nodeType, int nodeId) {
        return true;
    }

    protected boolean hasFlagAt(int type, int composite, int flag) {
        AbstractSceneEditor s = getState();
        WordFlags flags = s.getNodeFactory().getAuxiliary().findByKeys(type, composite);
        return flags != null && flags.containsAny(flag);
    }

    /**
     * Called when the user chooses the remove item; does nothing by default.
     */
    protected void onRemove() {
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected boolean shouldDismiss(SceneNode n) {
        boolean result = super.shouldDismiss(n);
        if (!result) {
            if (n == removeItem) {
                // While finishing, the remove entry is ignored and result stays false.
                if (!isFinishing()) {
                    onRemove();
                    dismiss();
                }
            } else if (n == addItem) {
                // The editor enters widget mode only when the parent panel is idle, but the click
                // is reported as handled either way.
                if (parentPanel.isIdle()) {
                    AbstractSceneEditor s = getState();
                    s.enterWidgetMode(parentPanel);
                }
                result = true;
            }
        }
        return result;
    }

    public void insertItem(Object eventPayload, int nodeId1, int nodeId2,
                           Object payload) {

        // Unless locked, an item whose id pair is already listed is not added again.
        if (!isLocked2()) {
            if (indexOfItemAt(nodeId1, nodeId2) != -1)
                return;
        }

        if (acceptsEvent(nodeId1, nodeId2)) {
            SceneNode n;
            AbstractSceneEditor state = getState();
            // payload is cast, so it must be a SpriteDrawProps or null.
            n = state.getNodeFactory().resolveSpriteWith(nodeId1, nodeId2, (SpriteDrawProps) payload);
            SceneNode item = state.wrapNode(n, getScale());
            appendChild(item);
        }

    }

    /**
     * Passes flags to the editor that owns this panel; 2097152 is the node's update request, so
     * the editor rebuilds its children on its next update.
     */
    protected final void sendCommand(int flags) {
        getState().set(flags);
    }

    @Override
    protected boolean dispatchBack() {
        boolean result = super.dispatchBack();
        // The editor is told to update only when the base class handled the back action.
        if (result) {
            sendCommand(2097152);
        }

        return result;
    }

}
