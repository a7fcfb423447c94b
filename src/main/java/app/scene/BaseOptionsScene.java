package app.scene;

import ads.config.SaveData;
import ads.config.UserPreferences;
import ads.loader.ItemRef;
import ads.loader.ListContainer;

/**
 * Menu scene whose rows edit values of the current save page. The rows are filled from the page
 * by refreshValues; when the scene closes the values are checked by validateSettings and taken
 * back by saveOptions, which writes the page.
 */
public abstract class BaseOptionsScene extends MenuScene {
    public BaseOptionsScene(MenuScreen context, int type, int subType, ItemRef itemRef) {
        super(context, type, subType, itemRef);
    }

    /**
     * Makes the finished list the menu container, so the menu slot's actor scrolls it.
     */
    protected void finalizeOptions(ListContainer list) {
        setMenuContainer(list);
    }

    /**
     * Shows the rows again after their values changed.
     */
    public void refreshValues() {
        releaseLayer(getPrimaryLayerSet());
    }

    /**
     * Takes the row values back into the page; the base writes the page's preferences.
     */
    public void saveOptions() {
        SaveData page = getSceneSettings().getCurrentPage();
        if (page != null) {
            page.save();
        }
    }

    /**
     * Checks the values before they are saved: the ranged settings are put back through
     * setSetting, which keeps them within their bounds.
     */
    protected void validateSettings() {
        SaveData page = getSceneSettings().getCurrentPage();
        if (page != null) {
            UserPreferences preferences = page.getPreferences();
            for (int i = 0; i < RANGED_SETTINGS.length; i++) {
                preferences.setSetting(RANGED_SETTINGS[i], preferences.getInt(RANGED_SETTINGS[i]));
            }
        }
    }

    @Override
    protected void finishExit() {
        validateSettings();
        saveOptions();
        super.finishExit();
    }

    /** The settings that UserPreferences keeps within a range. */
    private static final String[] RANGED_SETTINGS = {
        "SOUND_VOLUME", "SOUND_VOLUME_BACKGROUND", "ACCELEROMETER_SENSITIVITY", "DEPTH_3D"
    };
}
