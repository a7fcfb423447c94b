package app.editor;

import app.scene.MenuScreen;
import app.ui.ViewContext;

/**
 * Property panel for the exits of the edited level, the levels it leads to.
 */
public class ExitsPanel extends PropertyPanel {

    public ExitsPanel(MenuScreen screen, int type, int subType, ViewContext context) {
        super(screen, type, subType, context);
    }
}
