/*
 * Creates list panels through the editor and, when the parent implements ItemListener, makes it
 * the panel's listener.
 */
package app.ui;

/**
 * Helper class with static convenience methods that create list panels.
 */
public abstract class PanelFactory {
    public static ListPanel createListPanel(ModeNode child) {

        // Default flags 575 with scope 0.
        return createListPanelWithFlags(child, 575, 0);

    }

    public static ListPanel createListPanelWithFlags(ModeNode parent, int flags,
                                                     int scope) {
        AbstractSceneEditor state = parent.getState();
        // The widget id matches the one ListPanel.collectItemIds skips.
        ListPanel result = (ListPanel) state.createWidget(flags, scope,
                589505315);
        if (parent instanceof ItemListener) {
            result.setListener((ItemListener) parent);
        }

        return result;
    }
}
