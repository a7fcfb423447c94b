package ads.trajectory;

import ads.config.SaveData;
import ads.request.GameManager;
import app.property.PropertyBag;

/**
 * The game's save page. Besides the preferences it holds the current level manager, whose record
 * is stored under the page's name ("saved_game_0" for page "0"), and the counters of the running
 * session, which are not saved. Level progress (worlds played and finished, completed tutorials,
 * the last result) is kept in the page's property bag, which is handed to the level manager.
 */
public class GameState extends SaveData {
    private final PropertyBag sessionData = new PropertyBag(8);
    private GameManager currentLevel;

    public GameState(GameScreenBase owner, String saveName) {
        super(owner, saveName);
    }

    public final GameManager getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Counters of this run only, such as NumLevelsCompleted; they start again at every launch.
     */
    public final PropertyBag getSessionData() {
        return sessionData;
    }

    /**
     * Saves and releases the previous level manager, then reads the new one's record for this
     * page and recomputes what it unlocks. Null only releases.
     */
    public void setCurrentLevel(GameManager level) {
        GameManager previous = currentLevel;
        if (previous == level) {
            return;
        }
        if (previous != null) {
            previous.writeToSlot(getSaveName());
            previous.destroy();
        }
        currentLevel = level;
        if (level != null) {
            level.loadFromSlot(getSaveName());
            level.refreshLinked();
        }
    }

    /**
     * Reads the preferences and, when a level manager is attached, its record too.
     */
    @Override
    public boolean load() {
        boolean loaded = super.load();
        GameManager level = currentLevel;
        if (level != null) {
            loaded |= level.loadFromSlot(getSaveName());
            level.refreshLinked();
        }
        return loaded;
    }

    /**
     * Writes the preferences and the level manager's record; the manager writes only when it has
     * changed, and then works out again what its record unlocks, as on load (a finished level
     * opens the next one).
     */
    @Override
    public boolean save() {
        boolean saved = super.save();
        GameManager level = currentLevel;
        if (level != null && level.isDirty()) {
            saved &= level.writeToSlot(getSaveName());
            level.refreshLinked();
        }
        return saved;
    }

    /**
     * The level manager ticks first, so lives regenerate before the page decides to write.
     */
    @Override
    public void onIntValue(int elapsed) {
        GameManager level = currentLevel;
        if (level != null) {
            level.onIntValue(elapsed);
        }
        super.onIntValue(elapsed);
    }

    @Override
    public void destroy() {
        super.destroy();
        setCurrentLevel(null);
    }
}
