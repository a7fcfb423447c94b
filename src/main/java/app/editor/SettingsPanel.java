package app.editor;

import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import ads.request.GameLevel2;
import ads.request.LevelSetManager;
import app.format.BoundedIntPart;
import app.scene.MenuScreen;
import app.ui.ListPanel;
import app.ui.ViewContext;

/**
 * Editor panel for the settings of the level being edited: its tutorials and numeric level
 * properties.
 */
public class SettingsPanel extends ListPanel {
    private LevelSetManager levelSource;

    public SettingsPanel(MenuScreen screen, int type, int subType, ViewContext context) {
        super(screen, type, subType, context);
    }

    /**
     * The level manager whose current level the panel edits.
     */
    public void setLevelSource(LevelSetManager levels) {
        levelSource = levels;
    }

    /**
     * The level being edited, or null without a level source.
     */
    protected final GameLevel2 getCurrentData() {
        return levelSource == null ? null : levelSource.getCurrentLevel();
    }

    /**
     * The panel's labels become the tutorials of the edited level.
     */
    protected void loadTutorialNames() {
        GameLevel2 level = getCurrentData();
        setLabels(level == null ? null : level.getTutorials());
    }

    /**
     * Adds a field choosing a whole number from min to max, set to value, e.g. "Ammo: %0" over 0
     * to 10.
     */
    protected ListItemWidget addNumberField(String prompt, int value, int min, int max) {
        ListItemWidget field = getSceneContext().createListItem(1, new ItemData(new BoundedIntPart(prompt + " %0", min, max)));
        field.setValue(value - min);
        getSlotHolder().addItem(field);
        return field;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        loadTutorialNames();
    }
}
