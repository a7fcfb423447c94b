package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.gms.games.PlayGames;

import ads.request.GameLevel;
import ads.request.GradedLevel;
import ads.request.LevelSetManager;
import ads.trajectory.GameScreenBase;
import ads.util.ObjectBlockList;
import app.analytics.FirebaseTracker;
import app.analytics2.AnalyticsSession;
import app.scene.SignInToggleButton;
import app.scene5.SceneNode;
import run.GameHost;
import run.HostGles20;

/**
 * The social jobs through the game: the analytics session, signing in and out of Google
 * Play Games from the settings and sharing the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class SocialJobsTest {

    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
        // Play Games keeps its player for the run: the next test starts signed out.
        PlayGames.getInstance().signOut(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the sign-in button shows now (one of its two texts, by its state). */
    private String signInButtonText() {
        SignInToggleButton button = find(host.screen().getCurrentLayer(), SignInToggleButton.class);
        assertNotNull(host.show(), button);
        return button.getData().anchor.valueAt(button.getPosition()).toString();
    }

    private static <T> T find(SceneNode node, Class<T> type) {
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        ObjectBlockList children = node.getChildren();
        for (int i = 0, n = children == null ? 0 : children.size(); i < n; i++) {
            if (children.get(i) instanceof SceneNode) {
                T found = find((SceneNode) children.get(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The analytics session reports to Firebase Analytics, counts the runs and stamps the stop
     * time, kept across starts.
     */
    @Test
    public void analyticsCountsRunsThroughFirebase() throws Exception {
        host = GameHost.startAtMainMenu();
        AnalyticsSession analytics = host.engine.getAnalytics();
        assertTrue(analytics instanceof FirebaseTracker);
        assertTrue(analytics.hasEvents());
        int run = analytics.getPropertyBag().getInt("AppRunNumber");
        host.close();

        host = GameHost.startAtMainMenu();
        assertEquals(run + 1, host.engine.getAnalytics().getPropertyBag().getInt("AppRunNumber"));
        assertTrue(host.engine.getAnalytics().getPropertyBag().getLong("AppStopTimeLast") > 0);
    }

    /** Opens the Google Play Games panel from the main menu's settings. */
    private void openGooglePanel() {
        host.tapOn("Settings");
        assertTrue(host.waitFor(() -> host.hasLayer(526), 5000));
        host.frames(500);
        GameHost.Item google = null;
        for (GameHost.Item item : host.items(526)) {
            if (item.kind.equals("button") && item.text.equals("Settings")) {
                google = item;
            }
        }
        assertNotNull(host.show(), google);
        host.tap(google.centerX(), google.centerY());
        host.waitForScene(527);
        assertNotNull(host.find("Google Play Games"));
    }

    /** The Google Play Games panel of the settings signs the player in and out, and shows it when reopened. */
    @Test
    public void signInAndOutFromSettings() throws Exception {
        host = GameHost.startAtMainMenu();
        openGooglePanel();
        assertEquals("Sign in", signInButtonText());

        host.tapOn("Sign in");
        assertTrue(host.waitFor(() -> PlayGames.getInstance().getPlayerId() != null, 3000));
        host.frames(500);
        assertEquals("Sign out", signInButtonText());
        assertTrue(host.engine.getAccounts().findEntry("GOOGLE").isActive());

        // Reopened, the panel shows the player signed in.
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 5000));
        openGooglePanel();
        assertEquals("Sign out", signInButtonText());

        host.tapOn("Sign out");
        assertTrue(host.waitFor(() -> PlayGames.getInstance().getPlayerId() == null, 3000));
        host.frames(500);
        assertEquals("Sign in", signInButtonText());
    }

    /** Signs in from the settings and starts again, signed in as Play Games keeps the player. */
    private void signInAndRestart() throws Exception {
        host = GameHost.startAtMainMenu();
        openGooglePanel();
        host.tapOn("Sign in");
        assertTrue(host.waitFor(() -> PlayGames.getInstance().getPlayerId() != null, 3000));
        host.close();
        host = GameHost.startAtMainMenu();
        assertTrue(host.engine.getAccounts().findEntry("GOOGLE").isActive());
    }

    /**
     * Wins level 1 of world 1 with the score of a grade, as the game world reports it, completes
     * it as the results screen does and goes on to the pause screen.
     *
     * @return the score
     */
    private int winFirstLevel(int grade) throws Exception {
        host.tapOn("Play");
        host.waitForScene(542);
        host.tapOn("WORLD 1");
        host.waitForScene(543);
        host.tapOn("1");
        host.waitForScene(553);
        host.tapOn("Next");
        host.waitForScene(556);

        GameLevel session = worlds().getSession();
        int score = ((GradedLevel) session.getWorld()).getThreshold(grade);
        session.addScoreAt(0, score);
        Method enterState = GameLevel.class.getDeclaredMethod("tryEnterState", int.class);
        enterState.setAccessible(true);
        assertTrue((Boolean) enterState.invoke(session, 6));
        worlds().completeLevel();
        assertTrue(host.engine.getController().getCurrentPage().save());
        host.key("BACK");
        host.waitForScene(536);
        return score;
    }

    private LevelSetManager worlds() {
        return (LevelSetManager) ((GameScreenBase) host.engine.getController()).getLevel();
    }

    /** Signed in, a finished level's progress is kept as a saved game in the cloud. */
    @Test
    public void progressSavedToCloud() throws Exception {
        signInAndRestart();
        winFirstLevel(1);
        // The cloud record is written on the next screen change: the pause screen.
        assertTrue(host.waitFor(() -> PlayGames.getInstance().hasSavedGame("0"), 3000));
    }

    /**
     * Progress lost on the device is read back from the cloud on a start signed in and
     * merged at the next save: level 1 won again with one star keeps the two stars of the cloud.
     */
    @Test
    public void progressMergedFromCloudOnLoad() throws Exception {
        signInAndRestart();
        int score = winFirstLevel(1);
        assertTrue(host.waitFor(() -> PlayGames.getInstance().hasSavedGame("0"), 3000));
        host.close();
        assertTrue(new File(host.activity.getFilesDir(), "saved_game_0_0").delete());

        host = GameHost.startAtMainMenu();
        winFirstLevel(0);
        GradedLevel level = (GradedLevel) worlds().getLevelAt(0, 0);
        assertEquals(score, level.getBestScore());
        assertEquals(1, level.getGrade());
    }

    /** Share on the level grid hands the game's name to Android's share sheet. */
    @Test
    public void shareFromLevelGrid() throws Exception {
        host = GameHost.startAtMainMenu();
        host.tapOn("Play");
        host.waitForScene(542);
        host.tapOn("WORLD 1");
        host.waitForScene(543);
        host.tapOn("Share");
        assertTrue(host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 3000));
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Program"));
    }
}
