package app.editor;

import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import ads.request.GameLevel;
import ads.request.ShapeMapLayer;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.resid.ResourceIds;
import app.resid.Named;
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
    private boolean captionAdded;

    public PropertyPanel(MenuScreen screen, int type, int subType, ViewContext context) {
        super(screen, type, subType, context);
    }

    public final Object getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedObject(Object selection) {
        selectedObject = selection;
        captionAdded = false;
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
     * Adds a label naming the selected object.
     */
    protected void addCaption() {
        Object selection = selectedObject;
        String name = (selection instanceof Named) ? ((Named) selection).getName() : null;
        addControl(createLabelItem(new LiteralPart(buildPickLabel("Selected", name))));
        captionAdded = true;
    }

    /**
     * Adds the caption once per selection.
     */
    protected void addCaptionIfNeeded() {
        if (!captionAdded) {
            addCaption();
        }
    }

    @Override
    protected void finishExit() {
        super.finishExit();
        setSelectedObject(null);
    }
}
