package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.config.UserPreferences;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.trajectory.GameScreenBase;
import app.scene.ContainerScene;
import audioplayer.MediaPlayerHandle;
import run.GameHost;
import run.HostGles20;

/**
 * The main menu and the screens it leads to, other than play and the store, through the Activity:
 * Back and the exit prompt, the first-visit prompts, the settings list with ad privacy,
 * language, help, about and its license link, the rating and
 * more-games links and the rating prompt and the dormant game-mode chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class MenuJobsTest {

    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    private UserPreferences preferences() {
        return host.engine.getController().getCurrentPage().getPreferences();
    }

    /** The scene of the given kind open on the top screen and not closing, or null. */
    private GameScene open(int kind) {
        for (int i = 0, n = host.screen().getLayerCount(); i < n; i++) {
            GameScene scene = host.screen().getLayer(i);
            if (scene.first() == kind && !scene.isExiting()) {
                return scene;
            }
        }
        return null;
    }

    private boolean waitOpen(int kind) {
        // A scene slides in: it takes taps once it stands still.
        boolean opened = host.waitFor(() -> open(kind) != null, 5000);
        host.frames(1000);
        return opened;
    }

    /** Waits until the scene of the given kind has left the screen. */
    private boolean waitClosed(int kind) {
        return host.waitFor(() -> {
            for (int i = 0, n = host.screen().getLayerCount(); i < n; i++) {
                if (host.screen().getLayer(i).first() == kind) {
                    return false;
                }
            }
            return true;
        }, 5000);
    }

    /** Taps the first button with the text in the scene of the given kind, else such a text. */
    private void tap(int kind, String text) {
        GameHost.Item found = null;
        for (GameHost.Item item : host.items(kind)) {
            if (item.text.equals(text) && (found == null || item.kind.equals("button") && !found.kind.equals("button"))) {
                found = item;
            }
        }
        assertNotNull(text, found);
        host.tap(found.centerX(), found.centerY());
    }

    /** Starts the game and waits for the main menu under the ad-privacy prompt of a first start. */
    private void startAtPrivacyPrompt() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 12000));
        assertTrue(waitOpen(561));
    }

    /** Starts the game and closes the first-visit prompts (ad privacy, then the coin gift). */
    private void startAtMainMenu() throws Exception {
        startAtPrivacyPrompt();
        host.key("BACK");
        assertTrue(waitClosed(561));
        assertTrue(waitOpen(560));
        host.key("BACK");
        assertTrue(waitClosed(560));
    }

    /** Back on the main menu asks to quit; Cancel returns, OK closes the app. */
    @Test
    public void backOnMainMenuOpensExitPrompt() throws Exception {
        startAtMainMenu();
        host.key("BACK");
        assertTrue(waitOpen(552));
        assertNotNull(host.find("Quit the game?"));
        tap(552, "Cancel");
        assertTrue(waitClosed(552));
        assertFalse(host.activity.isFinishing());

        host.key("BACK");
        assertTrue(waitOpen(552));
        tap(552, "OK");
        assertTrue(host.waitFor(() -> host.activity.isFinishing(), 5000));
    }

    /**
     * A first start shows the ad-privacy prompt over the main menu; a choice is stored and
     * closes it, and the welcome coin gift follows; the menu offers play, settings and the store.
     */
    @Test
    public void firstStartAsksAdPrivacyThenGivesCoins() throws Exception {
        startAtPrivacyPrompt();
        tap(561, "Non-personalized ads");
        assertTrue(waitClosed(561));
        assertEquals("PrivacyStatusNonPersonalized", preferences().getString("AdvertPrivacyStatus"));
        assertTrue(waitOpen(560));
        assertTrue(host.items().stream().anyMatch(item -> item.text.startsWith("Welcome gift!")));
        host.key("BACK");
        assertTrue(waitClosed(560));
        assertNotNull(host.find("Play"));
        assertNotNull(host.find("Settings"));
        assertNotNull(host.find("Store"));
        // The menu's title row holds its header.
        assertEquals(1, ((ContainerScene) open(521)).getPrimaryLayerSet().getTitleNode().getChildrenCount());
    }

    /** The settings list offers about, rating, more games, options, ad privacy and language. */
    @Test
    public void settingsListOffersItsEntries() throws Exception {
        startAtMainMenu();
        tap(521, "Settings");
        assertTrue(waitOpen(526));
        for (String text : new String[] {"About", "Rate this game", "More games", "Ad privacy", "Language"}) {
            assertNotNull(text, host.find(text));
        }
        tap(526, "Ad privacy");
        assertTrue(waitOpen(561));
        tap(561, "Personalized ads");
        assertTrue(waitClosed(561));
        assertEquals("PrivacyStatusPersonalized", preferences().getString("AdvertPrivacyStatus"));
    }

    /** The web or store page the game asked Android to open last, or null. */
    private String openedLink() {
        Intent intent = Shadows.shadowOf(host.activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** The rate and more-games rows open the store page and the developer page. */
    @Test
    public void rateAndMoreGamesOpenTheirPages() throws Exception {
        startAtMainMenu();
        tap(521, "Settings");
        assertTrue(waitOpen(526));
        assertNull(openedLink());
        tap(526, "Rate this game");
        host.frames(300);
        assertEquals("market://details?id=com.example.fp", openedLink());
        tap(526, "More games");
        host.frames(300);
        assertTrue(openedLink().startsWith("https://play.google.com/store/apps/developer"));
    }

    /** Opens the settings list from the main menu and taps the entry with the text. */
    private void openFromSettings(String text, int kind) throws Exception {
        startAtMainMenu();
        tap(521, "Settings");
        assertTrue(waitOpen(526));
        tap(526, text);
        assertTrue(waitOpen(kind));
    }

    /** About in the settings opens the credits: version, copyright, credit lines. */
    @Test
    public void aboutShowsVersionAndCredits() throws Exception {
        openFromSettings("About", 545);
        assertTrue(host.items(545).stream().anyMatch(item -> item.text.trim().equals("Version 1.0")));
        assertNotNull(host.find("Copyright 2026 The Program team"));
        assertNotNull(host.find("Credits"));
        Object tune = host.engine.getTaskQueue().getResourceByName("AboutAll.mp3", 10);
        assertTrue(tune instanceof MediaPlayerHandle && ((MediaPlayerHandle) tune).getPlayer().isPlaying());
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 5000));
    }

    /** The About page's license agreement row opens the agreement's web page. */
    @Test
    public void aboutOpensLicenseAgreement() throws Exception {
        openFromSettings("About", 545);
        // The page scrolls up by itself until the row is on the screen.
        assertTrue(host.waitFor(() -> {
            GameHost.Item row = host.find("License agreement");
            return row != null && row.y > 0 && row.y + row.height < host.getHeight();
        }, 15000));
        tap(545, "License agreement");
        host.frames(300);
        assertEquals("https://www.example.com/license", openedLink());
    }

    /**
     * Language in the settings lists the locales; a choice is stored and the texts change,
     * the main menu's and the settings list's too.
     */
    @Test
    public void languageChoiceIsStoredAndShown() throws Exception {
        openFromSettings("Language", 535);
        assertNotNull(host.find("English"));
        tap(535, "Deutsch");
        assertTrue(host.waitFor(() -> host.find("Sprache") != null, 3000));
        assertEquals("de", preferences().getString("LOCALE"));
        // The main menu and the settings list built before the change show it too, and back.
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 521 && host.find("Spielen") != null, 5000));
        tap(521, "Einstellungen");
        assertTrue(waitOpen(526));
        assertNotNull(host.show(), host.find("Über"));
        tap(526, "Sprache");
        assertTrue(waitOpen(535));
        tap(535, "English");
        assertTrue(host.waitFor(() -> host.find("Language") != null, 3000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 521 && host.find("Play") != null, 5000));
    }

    /** Taps what shows the text once the scene of the given kind is the current one. */
    private void tapWhenCurrent(int kind, String text) {
        assertTrue(host.show(), host.waitFor(() -> host.currentScene() == kind, 8000));
        host.frames(1000);
        tap(kind, text);
    }

    /**
     * In a level, Pause and Help list how to play and About; a topic opens its text; Back
     * goes back through the topics and Help to the pause menu.
     */
    @Test
    public void helpFromPauseMenuShowsTopics() throws Exception {
        startAtMainMenu();
        tapWhenCurrent(521, "Play");
        tapWhenCurrent(542, "WORLD 1");
        tapWhenCurrent(543, "1");
        tapWhenCurrent(553, "Next");
        assertTrue(host.waitFor(() -> host.currentScene() == 556, 8000));
        // The level's first hint, then the pause menu.
        assertTrue(waitOpen(528));
        host.key("BACK");
        assertTrue(waitClosed(528));
        tap(556, "Pause");
        tapWhenCurrent(536, "Help");
        tapWhenCurrent(549, "How to play");
        assertNotNull(host.find("About"));
        tapWhenCurrent(550, "Zooming");
        assertTrue(host.waitFor(() -> host.currentScene() == 548, 5000));
        assertTrue(host.items(548).stream().anyMatch(item -> item.text.contains("Pinch with two fingers")));
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 550, 5000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 549, 5000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 536, 5000));
    }

    /**
     * The rating prompt that the results screen puts before its next screen once enough
     * levels are finished: Rate opens the store page and is remembered, then the next screen opens.
     */
    @Test
    public void ratePromptOpensStorePageAndRemembers() throws Exception {
        startAtMainMenu();
        // What GameWorldScene2.sendChoice sends when the prompt is due: the prompt, then the next screen.
        ScreenCommand next = new ScreenCommand(1, new ScreenParams(542));
        host.screen().queueCommand(new ScreenCommand(1, new ScreenParams(529, 0, new ItemRef().setHandle(next))));
        assertTrue(host.waitFor(() -> host.currentScene() == 529, 8000));
        host.frames(1000);
        assertNotNull(host.find("Later"));
        assertNotNull(host.find("Never"));
        tap(529, "OK");
        host.frames(300);
        assertEquals("market://details?id=com.example.fp", openedLink());
        assertEquals("Rated", preferences().getString("RateAppStatus"));
        assertTrue(host.show(), host.waitFor(() -> host.currentScene() == 542, 5000));
        assertFalse(((GameScreenBase) host.engine.getController()).canShowRatePrompt());
    }

    /** With one game mode the mode chooser stays closed; Play opens the world choice. */
    @Test
    public void playSkipsTheGameModeChooser() throws Exception {
        startAtMainMenu();
        assertEquals(1, ((GameScreenBase) host.engine.getController()).getView()
                .getAttributes().getInt("NUM_GAME_MODES"));
        tap(521, "Play");
        assertTrue(host.waitFor(() -> host.currentScene() == 542, 5000));
        assertNull(open(567));
    }
}
