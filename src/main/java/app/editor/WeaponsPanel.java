package app.editor;

import app.scene.MenuScreen;
import app.ui.ViewContext;

/**
 * Property panel for a weapon placed in the edited level.
 */
public class WeaponsPanel extends PropertyPanel {

    public WeaponsPanel(MenuScreen screen, int type, int subType, ViewContext context) {
        super(screen, type, subType, context);
    }
}
