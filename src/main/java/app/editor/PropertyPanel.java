package app.editor;

import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.request.GameLevel;
import ads.request.ShapeMapLayer;
import app.format.FormatPart;
import app.resid.ResourceIds;
import app.scene.MenuScreen;
import app.ui.ListPanel;
import app.ui.ViewContext;

/**
 * Editor panel bound to one selected object of the edited level, whose properties its controls
 * show and change. The panel is bound while it holds a selection; leaving it drops the selection.
 */
public class PropertyPanel extends ListPanel {
    /** String ids of the two states of an off/on choice, off first. */
    private static final int[] ALLOWED_IDS = ResourceIds.fillIds(ResourceIds.makeId('p', 'p', 0), 0, new int[2]);

    private Object selectedObject;

    public PropertyPanel(MenuScreen screen, int type, int subType, ViewContext context) {
        super(screen, type, subType, context);
    }

    public final Object getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedObject(Object selection) {
        selectedObject = selection;
    }

    /** The string ids the panel's off/on choices show. */
    public final int[] getAllowedIds() {
        return ALLOWED_IDS;
    }

    public final boolean isBound() {
        return selectedObject != null;
    }

    /**
     * The level editor this panel belongs to.
     */
    protected final BlockPanel getEditor() {
        return (BlockPanel) getState();
    }

    /**
     * The level session being edited.
     */
    protected final GameLevel getLevelData() {
        return getEditor().getController();
    }

    /**
     * The level model whose factories build the edited objects.
     */
    protected final ShapeMapLayer getProject() {
        return getEditor().getGameModel();
    }

    /**
     * For example "Pick Main" and "Body_3" give "Pick Main: Body_3"; a null value gives the label.
     */
    protected static String buildPickLabel(String label, String value) {
        return value == null ? label : label + ": " + value;
    }

    /**
     * A control showing part; it is shown once passed to addControl.
     */
    protected ListItemWidget createLabelItem(FormatPart part) {
        return createEffectInternal(1, new ItemData(part));
    }

    protected void addControl(ListItemWidget control) {
        getPrimaryLayerSet().addItem(control);
    }

    /**
     * Adds an empty control, as BasePanel adds an empty line, to set the next controls apart.
     */
    protected void addCaption() {
        addControl(createLabelItem(FormatPart.SPACE));
    }

    /**
     * Adds the empty control only when controls are already shown, so it follows them.
     */
    protected void addCaptionIfNeeded() {
        SlotHolder controls = getPrimaryLayerSet();
        int count = 0;
        for (int i = 0; i < controls.getItemCount(); i++) {
            count += controls.getItemAt(i).getChildrenCount();
        }
        if (count > 0) {
            addCaption();
        }
    }

    @Override
    protected void finishExit() {
        super.finishExit();
        setSelectedObject(null);
    }
}
