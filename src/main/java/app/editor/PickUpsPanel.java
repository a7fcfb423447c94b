package app.editor;

import app.scene.MenuScreen;
import app.ui.ViewContext;

/**
 * Property panel for a pick-up placed in the edited level.
 */
public class PickUpsPanel extends PropertyPanel {

    public PickUpsPanel(MenuScreen screen, int type, int subType, ViewContext context) {
        super(screen, type, subType, context);
    }
}
