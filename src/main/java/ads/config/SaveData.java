package ads.config;

import ads.sort.Disposable;
import ads.sort.IntListener;
import app.property.PropertyBag;

/**
 * A save page: a name and the user preferences stored under it. BaseScene opens page "0" on
 * start, ticks the current page every frame, saves it whenever a scene retires and destroys it
 * with the scene. The game's page adds its own state in a subclass.
 */
public class SaveData implements Disposable, IntListener {
    private final BaseScene owner;
    private final String saveName;
    private final UserPreferences preferences;

    public SaveData(BaseScene owner, String saveName) {
        this.owner = owner;
        this.saveName = saveName;
        preferences = createPreferences(owner);
    }

    protected UserPreferences createPreferences(BaseScene owner) {
        return new UserPreferences(owner);
    }

    public final String getSaveName() {
        return saveName;
    }

    public final BaseScene getOwner() {
        return owner;
    }

    public final UserPreferences getPreferences() {
        return preferences;
    }

    /**
     * The values kept with this page; they are saved with the preferences.
     */
    public PropertyBag getPropertyBag() {
        return preferences;
    }

    /**
     * Reads the page's preferences record; false leaves the defaults in place.
     */
    public boolean load() {
        return preferences.loadPreferences(saveName);
    }

    /**
     * Writes the page's preferences record. Nothing is written while they are unchanged.
     */
    public boolean save() {
        return preferences.savePreferences(saveName);
    }

    /**
     * Writes changed values once the controller allows blocking work.
     */
    @Override
    public void onIntValue(int elapsed) {
        if (owner.canBlock()) {
            save();
        }
    }

    @Override
    public void destroy() {
        save();
    }
}
