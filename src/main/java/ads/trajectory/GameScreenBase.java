package ads.trajectory;

import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.BaseScene;
import ads.config.ItemLookup;
import ads.config.SaveData;
import ads.config.ScreenCommand;
import ads.config.ScreenHost;
import ads.config.ScreenParams;
import ads.request.GameLevel;
import ads.request.GameManager;
import ads.request.GameManagerLookup;
import ads.request.GameModeStore;
import ads.util.ObjectBlockList;
import app.account.AbstractSocialView;
import app.account.AccountGroup;
import app.account.AccountProfile;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.scene.MenuScreen;
import app.store.TransactionEvent;

/**
 * The game's controller. Its save pages are GameStates; the level manager of the chosen game mode
 * lives on the current page and is built by the game through createManager, which also serves
 * the "gm" records the GameModeStore loads. The game's view (the screen that owns the level
 * managers and their tutorials) is made once by createScreen. The mode is the scene kind the game
 * returns to after a level.
 */
public abstract class GameScreenBase extends BaseScene implements GameManagerLookup {
    private final ads.request.GameScreenBase view;
    private GameState page;
    private int mode = 521;

    public GameScreenBase(AppEngine engine) {
        super(engine);
        view = createScreen(engine);
        ResourceBank bank = engine.getTaskQueue();
        bank.addLoader(new GameModeStore(bank, this));
    }

    /**
     * Builds the game's view; runs once, from the constructor.
     */
    public abstract ads.request.GameScreenBase createScreen(AppEngine engine);

    /**
     * Builds a level manager for the given game mode, owned by the view.
     */
    public abstract GameManager createManager(int requestId);

    /**
     * The game's view receives the bank after the screen and its UI, which add the number fonts
     * that the view's layers bind to.
     */
    @Override
    protected void releaseScene(ResourceBank bank, AppScreen scene) {
        super.releaseScene(bank, scene);
        view.onBankChanged(bank);
    }

    @Override
    protected ScreenHost createSceneContext() {
        return new AppScreenHost(this);
    }

    @Override
    protected SaveData createPage(String pageName) {
        return new GameState(this, pageName);
    }

    /**
     * The page left behind is destroyed, which saves it and releases its level manager; the new
     * page gets its own on the next initGameMode.
     */
    @Override
    protected void onPageChanged(SaveData newPage) {
        super.onPageChanged(newPage);
        GameState previous = page;
        page = (GameState) newPage;
        if (previous != null && previous != newPage) {
            previous.destroy();
        }
    }

    public final ads.request.GameScreenBase getView() {
        return view;
    }

    public final GameState getGameState() {
        return (GameState) getCurrentPage();
    }

    /**
     * The current page's level manager, or null before initGameMode.
     */
    public final GameManager getLevel() {
        GameState state = getGameState();
        return state == null ? null : state.getCurrentLevel();
    }

    public final int getMode() {
        return mode;
    }

    /**
     * True while the current page's level manager holds changes that its record does not have
     * yet; false before initGameMode.
     */
    public boolean isDirty() {
        GameManager level = getLevel();
        return level != null && level.isDirty();
    }

    protected final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Loads the level manager of the GAME_MODE stored on the page, unless one is loaded.
     */
    public void initGameMode() {
        GameState state = getGameState();
        if (state.getCurrentLevel() == null) {
            loadLevel(state.getPropertyBag().getInt("GAME_MODE"));
        }
    }

    /**
     * Builds the manager for the game mode and attaches it to the page, which reads its record.
     */
    protected GameManager loadLevel(int levelIndex) {
        GameManager level = createManager(levelIndex);
        getGameState().setCurrentLevel(level);
        showLevel(level);
        // The menus play over the preview world of the current level (session flag 1), which
        // owns their world effects; a game start replaces it with a session of its own.
        level.startSession(1);
        return level;
    }

    /**
     * The view plays and the screen shows the given level manager (null: none).
     */
    private void showLevel(GameManager level) {
        view.setMenu(level);
        ((MenuScreen) getAppHost().getScreen()).setSceneHost(level);
    }

    /**
     * Saves and drops the level manager, so the next initGameMode builds it again (after a change
     * of game mode or difficulty).
     */
    public void releaseLevel() {
        getGameState().setCurrentLevel(null);
        showLevel(null);
    }

    /**
     * Ends the running level session, so the next game start begins a new one.
     */
    public void restartLevel() {
        GameManager level = getLevel();
        if (level != null && level.getSession() != null) {
            level.releaseSession();
        }
    }

    /**
     * Plays the current level again from its start: the session ends and the game scene opens
     * anew, which starts a fresh session.
     */
    public void resetProgress() {
        restartLevel();
        setPendingCommand(new ScreenCommand(1, new ScreenParams(556)));
    }

    /**
     * Leaves the level: its session ends and the stack unwinds to the mode's scene.
     */
    public void exitToMenu() {
        restartLevel();
        setPendingCommand(ScreenCommand.forScreen(getMode()));
    }

    /**
     * Pauses a level that is being played, as a prompt opens over it.
     */
    public void pause() {
        GameManager level = getLevel();
        GameLevel session = (level == null) ? null : level.getSession();
        if (session != null && session.isLevelOngoing() && !session.containsAnyAt(3, 16)) {
            session.pauseLevel();
        }
    }

    /**
     * A completed purchase may open level sets (world and skeleton keys): the level manager works
     * out its unlocks again.
     */
    @Override
    public void onTransactionEvent(TransactionEvent event) {
        super.onTransactionEvent(event);
        GameManager level = getLevel();
        if (level != null && event.isCompleted()) {
            level.refreshLinked();
        }
    }

    /**
     * Records are not written while a level is being played; the menus' preview session (flag 2)
     * is not played.
     */
    @Override
    public boolean canBlock() {
        GameManager level = getLevel();
        GameLevel session = (level == null) ? null : level.getSession();
        return session == null || !session.isLevelOngoing() || session.containsAnyAt(3, 16 | 2);
    }

    /**
     * True once a level has been played on this page.
     */
    public boolean hasPlayedLevel() {
        return getCurrentPage().getPropertyBag().getIntOr("NUM_GAME_WORLDS_PLAYED", 0) > 0;
    }

    /**
     * The rating prompt is offered until the player rated or refused, when a rating link exists,
     * and once RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED more levels were finished since the last
     * prompt.
     */
    public boolean canShowRatePrompt() {
        PropertyBag saved = getCurrentPage().getPropertyBag();
        String status = saved.getString("RateAppStatus");
        if ("Rated".equals(status) || "Never".equals(status)) {
            return false;
        }
        PropertyBag settings = getSettings();
        ItemLookup links = getAppHost().getAudioManager();
        if (links == null || links.getLabel() == null || !settings.isBitSet("EXTERNAL_LINKS_ENABLED", 16)) {
            return false;
        }
        int finished = saved.getIntOr("NUM_GAME_WORLDS_FINISHED", 0);
        return finished - saved.getIntOr("RateAppPromptNumLevels", 0)
                >= settings.getInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED");
    }

    /**
     * Remembers when, and after how many finished levels, the rating prompt was last due.
     */
    public void markRatePromptTime() {
        PropertyBag saved = getCurrentPage().getPropertyBag();
        saved.setLong("RateAppPromptTimeLast", System.currentTimeMillis());
        saved.setInt("RateAppPromptNumLevels", saved.getIntOr("NUM_GAME_WORLDS_FINISHED", 0));
    }

    /**
     * The profiles of the signed-in services that stand on a level, in service order; the
     * player's own profiles only when includeLocal is set.
     */
    public ObjectBlockList collectLocalItems(boolean includeLocal) {
        ObjectBlockList result = new ObjectBlockList(8, 8);
        AccountGroup accounts = getAppHost().getAccounts();
        if (accounts != null) {
            for (int i = 0, n = accounts.getEntryCount(); i < n; i++) {
                AbstractSocialView service = accounts.getEntry(i);
                if (service.isActive()) {
                    for (int j = 0, m = service.getChildCount(); j < m; j++) {
                        AccountProfile profile = service.getChild(j);
                        if (profile.getHighestLevel() != null
                                && (includeLocal || !profile.getPropertyBag().getBoolean("LOCAL"))) {
                            result.add(profile);
                        }
                    }
                }
            }
        }
        return result;
    }
}
