/*
 * Shows the screen that follows a completed level, with two custom buttons that lead to other
 * screens. The constructor reads the current level from the page's game state and adds one to the
 * session counter "NumLevelsCompleted". The first open completes that level and saves the page. A
 * hit on button 51 or 52 becomes a screen command that passes through sendChoice, which may wrap
 * it in a rating prompt before queuing it. Destroying the scene restarts the level.
 */
package app.scene;

import app.scene4.BaseGameScene;
import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.request.GameLevel;
import ads.request.GameManager;
import ads.request.GradedLevel;
import ads.trajectory.GameScreenBase;
import ads.trajectory.GameState;
import app.scene5.SceneNode;

/**
 * Scene shown when a game world is completed.
 */
public class GameWorldScene2 extends BaseGameScene {
    /**
     * Pairs (508,51), (508,52) and (508,53); 51 and 52 are the ids given to the primary and
     * secondary buttons, and shouldDismiss skips its own handling for 53.
     */
    private static final IntPairSet PURCHASE_KEYS =
            new IntPairSet(new int[]{
                    508, 51,
                    508, 52,
                    508, 53});
    private GameManager world;

    public GameWorldScene2(MenuScreen parent, int width, int height, ItemRef source) {
        super(parent, width, height, source);
        GameState store = (GameState) getSceneSettings().getCurrentPage();
        world = store.getCurrentLevel();
        // The counter grows once per scene built, not once per open, so building this scene twice
        // counts two completions.
        store.getSessionData().incrementInt("NumLevelsCompleted");

        setSlotBuffer(0, PURCHASE_KEYS);
        setSlotValue(2, 0);
        setSlotValue(3, 0);
        setSceneName("SceneGameWorldCompleted");
    }

    protected ListItemWidget createSecondaryButton() {
        ListItemWidget result = createEffectWithArgs(52, getSceneContext().createFrameElement(2020041069), null);
        // Mode 65541 is set on the secondary button only; the primary button keeps its default
        // group mode.
        result.getGroup().setMode3(65541);
        return result;
    }

    protected ListItemWidget createPrimaryButton() {
        return createEffectWithArgs(51,
                getSceneContext().createFrameElement(1919251316), null);
    }

    protected final GameManager getWorld() {
        return world;
    }

    protected final GameLevel getWorldData() {
        return world.getSession();
    }

    protected final GradedLevel getWorldSettings() {
        // The cast requires the session's world to be a GradedLevel, otherwise it throws
        // ClassCastException.
        return (GradedLevel) world.getSession().getWorld();
    }

    /**
     * Changes to the new menu.
     *
     * @param command -- command specifying new screen
     * @param advance -- true to check for a rating prompt first
     */
    protected boolean sendChoice(ScreenCommand command, boolean advance) {
        AppScreen owner = getRootHandler();
        // When a command is already pending, nothing is queued and false is returned, so
        // shouldDismiss reports the hit as not handled and a repeated tap has no effect.
        if (owner.hasPendingCommand()) return false;
        if (advance) {
            GameScreenBase play = (GameScreenBase) getSceneSettings();
            if (play.hasPlayedLevel() && play.canShowRatePrompt()) {
                //on the app's first run only mark the prompt time; later runs wrap the original
                //command in the prompt
                if (getSceneSession().isFirstRun())
                    play.markRatePromptTime();
                else command = new ScreenCommand(1,
                        new ScreenParams(529,
                                0,
                                new ItemRef().setHandle(command)));
            }
        }
        // The queued command is the original or, after the prompt check, the prompt command
        // holding the original as its handle.
        owner.queueCommand(command);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GameScreenBase) getSceneSettings()).restartLevel();
    }

    @Override
    public void finishExit() {
        super.finishExit();
    }

    @Override
    public void onBeforeOpen() {
        GameManager session = getWorld();
        // Guarded by the open count so that reopening the scene neither completes the level again
        // nor saves again.
        if (getOpenCount() == 0) {
            session.completeLevel();
            getSceneSettings().getCurrentPage().save();
        }
        super.onBeforeOpen();
    }

    //handle user's selection
    @Override
    protected boolean shouldDismiss(SceneNode hit) {
        // The base class goes first, and the custom buttons are checked only when it did not
        // handle the hit.
        boolean result = super.shouldDismiss(hit);
        //custom buttons
        if (!result && (hit.first() == 508) && (hit.second() != 53)) {
            ScreenCommand command;
            // Button 51 maps to ScreenCommand(1, ScreenParams(556)) and button 52 to screen 543;
            // any other second value under 508 returns the base result unchanged.
            if (hit.second() == 51) {
                command = new ScreenCommand(1, new ScreenParams(556));
            } else if (hit.second() == 52) {
                command = ScreenCommand.forScreen(543);
            } else
                return result;
            // Passing true lets a rating prompt come in front of the chosen screen.
            result = sendChoice(command, true);
        }
        return result;
    }
}
