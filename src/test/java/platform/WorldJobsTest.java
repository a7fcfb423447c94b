package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.ItemRef;
import ads.request.GameLevel;
import ads.request.GradedLevel;
import ads.request.LevelSetManager;
import ads.request.LifeBank;
import ads.trajectory.GameScreenBase;
import audioplayer.MediaPlayerHandle;
import game.launcher.AbstractWeapon;
import run.GameHost;
import run.HostGles20;

/**
 * The world and level jobs through the Activity: choose a world, the level grid with its
 * lives check, the story screens with their music, the game-completed screen and
 * the progress saved and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class WorldJobsTest {

    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    private LevelSetManager worlds() {
        return (LevelSetManager) ((GameScreenBase) host.engine.getController()).getLevel();
    }

    private boolean tunePlaying(String name) {
        Object tune = host.engine.getTaskQueue().getResourceByName(name, 10);
        return tune instanceof MediaPlayerHandle && ((MediaPlayerHandle) tune).getPlayer().isPlaying();
    }

    /** Main menu, Play, world 1: its level grid. */
    private void openWorldOneGrid() throws Exception {
        host = GameHost.startAtMainMenu();
        host.tapOn("Play");
        host.waitForScene(542);
        host.tapOn("WORLD 1");
        host.waitForScene(543);
    }

    /** Play lists the worlds; an open world leads to its level grid, a locked one offers its key. */
    @Test
    public void chooseWorld() throws Exception {
        host = GameHost.startAtMainMenu();
        host.tapOn("Play");
        host.waitForScene(542);
        for (int world = 1; world <= 4; world++) {
            assertNotNull(host.find("WORLD " + world));
        }
        // World 2 asks for 35 of world 1's 45 stars.
        assertNotNull(host.find("35 more stars to open"));

        // World 2's card offers its key in the purchase prompt.
        host.tapOn("WORLD 2");
        assertTrue(host.show(), host.waitFor(() -> host.hasLayer(530), 3000));
        host.key("BACK");
        assertTrue(host.show(), host.waitFor(() -> !host.hasLayer(530), 3000));

        host.tapOn("WORLD 1");
        host.waitForScene(543);
        assertEquals(0, worlds().getCurrentSetIndex());
    }

    /** The grid offers the open levels; with no lives left a level opens the lives offer instead. */
    @Test
    public void levelGridStartsLevelWithLivesCheck() throws Exception {
        openWorldOneGrid();
        assertNotNull(host.find("1"));
        // Level 2 is locked until level 1 is finished.
        assertNull(host.find("2"));

        LifeBank lives = worlds().getStatusListener();
        while (lives.getLives() > 0) {
            lives.loseLife();
        }
        host.tapOn("1");
        assertTrue(host.show(), host.waitFor(() -> host.hasLayer(533), 3000));
        assertNotNull(host.find("More lives"));

        host.key("BACK");
        assertTrue(host.show(), host.waitFor(() -> !host.hasLayer(533), 3000));
        lives.refillLives();
        host.tapOn("1");
        host.waitForScene(553);
    }

    /**
     * The first level of a world opens with the intro story and its tune; after the world's
     * last level the outro story plays its tune and Next leads back to the worlds.
     */
    @Test
    public void storyScreensWithMusic() throws Exception {
        openWorldOneGrid();
        host.tapOn("1");
        host.waitForScene(553);
        assertNotNull(host.find("WORLD 1"));
        assertTrue(host.waitFor(() -> tunePlaying("Tune_Intro.mp3"), 2000));

        // What the results screen sends after a world's last level (ScoreCounterScene).
        ItemRef outro = ItemRef.wrap(Integer.valueOf(2));
        outro.setHandle(ScreenCommand.forScreen(542));
        host.screen().queueCommand(new ScreenCommand(1, new ScreenParams(553, 0, outro)));
        assertTrue(host.show(), host.waitFor(() -> host.find("WORLD 1 COMPLETE") != null, 3000));
        assertTrue(host.waitFor(() -> tunePlaying("Tune_Outro.mp3"), 2000));
        host.tapOn("Next");
        host.waitForScene(542);
    }

    /**
     * With world 1's first fourteen levels won with all their stars (saved and read
     * back), its last level opens from the grid. The shot that pushes its lone card against the
     * others wins it; Next shows the world's outro story with its tune, and the story's Next the
     * worlds, where world 2 is open now.
     */
    @Test
    public void lastLevelOfAWorldLeadsToItsOutroAndTheNextWorld() throws Exception {
        host = GameHost.startAtMainMenu();
        for (int i = 0; i < 14; i++) {
            GradedLevel level = (GradedLevel) worlds().getLevelAt(0, i);
            level.setBestScore(level.getThreshold(2));
        }
        worlds().setLevelWithRefresh(0, true);
        assertTrue(host.engine.getController().getCurrentPage().save());
        host.close();
        openWorldOneGrid();
        host.tapOn("15");
        host.waitForScene(556);
        // The level's hint pages: > turns them, the last one's Cancel closes them.
        assertTrue(host.waitFor(() -> host.hasLayer(528), 5000));
        while (host.hasLayer(528)) {
            host.tapOn(host.find("Cancel") != null ? "Cancel" : ">");
            host.frames(700);
        }
        AbstractWeapon world = (AbstractWeapon) worlds().getSession();
        host.fireUntilWon(world);
        // The results (540) over the hand-rank table (612), which Back closes.
        host.tap(1195, 640);
        host.waitForScene(540);
        assertTrue(host.waitFor(() -> host.items(612).size() > 0, 3000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.items(612).isEmpty(), 3000));
        host.tapOn("Next");
        assertTrue(host.show(), host.waitFor(() -> host.find("WORLD 1 COMPLETE") != null, 5000));
        assertTrue(host.waitFor(() -> tunePlaying("Tune_Outro.mp3"), 2000));
        host.tapOn("Next");
        host.waitForScene(542);
        host.tapOn("WORLD 2");
        host.waitForScene(543);
        assertEquals(1, worlds().getCurrentSetIndex());
    }

    /**
     * The game-completed screen returns to the main menu. Only the base results screen
     * (ScoreCountScene) opens it, when the level manager marks the game completed; this game's
     * results screen (CardsTable) never does, so the test opens it itself.
     */
    @Test
    public void gameCompletedReturnsToMainMenu() throws Exception {
        host = GameHost.startAtMainMenu();
        host.screen().queueCommand(new ScreenCommand(2, new ScreenParams(541)));
        host.waitForScene(541);
        assertNotNull(host.find("Game complete"));
        assertNotNull(host.find("You have finished every level."));
        host.tapOn("OK");
        host.waitForScene(521);
    }

    /**
     * A finished level keeps its best score and grade, opens the next level, is saved to
     * saved_game_0_0 and is read back on the next start.
     */
    @Test
    public void progressIsSavedAndReadBack() throws Exception {
        openWorldOneGrid();
        host.tapOn("1");
        host.waitForScene(553);
        host.tapOn("Next");
        host.waitForScene(556);

        // The level is won with a two-star score, as the game world reports it.
        GameLevel session = worlds().getSession();
        GradedLevel level = (GradedLevel) session.getWorld();
        int score = level.getThreshold(1);
        session.addScoreAt(0, score);
        Method enterState = GameLevel.class.getDeclaredMethod("tryEnterState", int.class);
        enterState.setAccessible(true);
        assertTrue((Boolean) enterState.invoke(session, 6));
        // What the results screen does when it opens (GameWorldScene2).
        worlds().completeLevel();
        assertTrue(host.engine.getController().getCurrentPage().save());

        assertEquals(1, level.getGrade());
        // isLocked reads the unlock mark: level 2 is open now.
        assertTrue(worlds().getLevelAt(0, 1).isLocked());
        assertTrue(new File(host.activity.getFilesDir(), "saved_game_0_0").length() > 0);

        host.close();
        host = GameHost.startAtMainMenu();
        GradedLevel saved = (GradedLevel) worlds().getLevelAt(0, 0);
        assertEquals(score, saved.getBestScore());
        assertEquals(1, saved.getGrade());
        host.tapOn("Play");
        host.waitForScene(542);
        host.tapOn("WORLD 1");
        host.waitForScene(543);
        assertNotNull(host.find("2"));
        assertNull(host.find("3"));
    }
}
