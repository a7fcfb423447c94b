package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.config.UserPreferences;
import ads.request.GradedLevel;
import ads.request.LevelSetManager;
import ads.request.LifeBank;
import ads.trajectory.GameScreenBase;
import app.store.CountedStoreItem;
import app.store.PurchaseManager;
import game.launcher.AbstractWeapon;
import game.launcher.AmmoLauncher;
import run.GameHost;
import run.HostGles20;

/**
 * The store jobs from the program's start, as a player meets them: the store list, a locked
 * world's key bought in its purchase prompt, the welcome and daily coin gifts,
 * the lives overlay at zero lives, the level skip after a failed level and the 3-D
 * depth without a Real3D display. Play billing answers unavailable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class StoreJobsTest {

    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    private PurchaseManager store() {
        return host.engine.getInputSystem();
    }

    private CountedStoreItem coins() {
        return (CountedStoreItem) store().getProducts().getItemByKey("IAC_DEFAULT");
    }

    private LevelSetManager levels() {
        return (LevelSetManager) ((GameScreenBase) host.engine.getController()).getLevel();
    }

    /** The first visible text or button of the scene of the given kind starting with text, or null. */
    private GameHost.Item find(int kind, String text) {
        for (GameHost.Item item : host.items(kind)) {
            if (item.text.startsWith(text)) {
                return item;
            }
        }
        return null;
    }

    private void tap(int kind, String text) {
        GameHost.Item item = find(kind, text);
        assertNotNull(text + " in\n" + host.show(), item);
        host.tap(item.centerX(), item.centerY());
        host.frames(300);
    }

    private boolean isOpen(int kind) {
        ads.config.AppScreen screen = host.screen();
        for (int i = 0, n = screen == null ? 0 : screen.getLayerCount(); i < n; i++) {
            if (screen.getLayer(i).first() == kind) {
                return true;
            }
        }
        return false;
    }

    private void waitOpen(int kind) {
        assertTrue(kind + " in\n" + host.show(), host.waitFor(() -> isOpen(kind), 15000));
    }

    /** Starts the game and answers the first start's ad-privacy prompt. */
    private void startAtPrivacyAnswer() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521 && isOpen(561), 15000));
        tap(561, "Personalized ads");
        assertTrue(host.waitFor(() -> !isOpen(561), 5000));
    }

    /** Starts at the main menu, past the privacy prompt and the welcome gift. */
    private void startAtMainMenu() throws Exception {
        startAtPrivacyAnswer();
        waitOpen(560);
        assertTrue(host.waitFor(() -> coins().getUnitsHeld() > 0, 6000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> !isOpen(560), 5000));
    }

    /**
     * The main menu's Store says the store is not available without Play billing; its Try
     * again restores purchases, which Play cannot answer, and the store then lists its products
     * by name with their coin prices.
     */
    @Test
    public void storeWithoutBillingOffersRetry() throws Exception {
        startAtMainMenu();
        tap(521, "Store");
        waitOpen(544);
        assertNotNull(find(544, "The store is not available."));
        tap(544, "Try again");
        assertTrue(host.waitFor(() -> find(544, "Lives refill") != null, 6000));
        assertNotNull(find(544, "Restore purchases"));
        // Each product shows its name, the coin packs too.
        assertNotNull(find(544, "100 coins"));
        assertNull(find(544, "currency_"));
        assertNotNull(find(544, "100"));
    }

    /**
     * A locked world's card opens its key's purchase prompt; too few coins open the
     * store, enough coins buy the key, which opens the world.
     */
    @Test
    public void worldKeyBoughtWithCoins() throws Exception {
        startAtMainMenu();
        assertEquals(100, coins().getUnitsHeld());
        tap(521, "Play");
        waitOpen(542);
        assertFalse(levels().getLevelSet(1).isFirstLocked());
        tap(542, "WORLD 2");
        waitOpen(530);
        assertNotNull(find(530, "World 2 key"));
        tap(530, "1000");
        waitOpen(544);
        assertEquals(100, coins().getUnitsHeld());

        host.key("BACK");
        assertTrue(host.waitFor(() -> !isOpen(544) && isOpen(530), 5000));
        coins().addUnits(store(), 900);
        tap(530, "1000");
        assertTrue(host.waitFor(() -> store().getProducts().getProduct("levelset_key_open_1").isOwned(), 5000));
        assertEquals(0, coins().getUnitsHeld());
        assertTrue(levels().getLevelSet(1).isFirstLocked());
    }

    /** The first start's welcome gift pays 100 coins; a start a day later brings the daily gift. */
    @Test
    public void welcomeAndDailyGifts() throws Exception {
        startAtPrivacyAnswer();
        waitOpen(560);
        assertNotNull(find(560, "Welcome gift!"));
        assertTrue(host.waitFor(() -> coins().getUnitsHeld() == 100, 6000));
        host.key("BACK");
        host.close();

        host = GameHost.start();
        // The player was last here 23 hours ago.
        host.engine.getAnalytics().getPropertyBag().setLong("AppStopTimeLast",
                System.currentTimeMillis() - 23L * 3600 * 1000);
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 15000));
        host.frames(1500);
        // The privacy choice of the first start was kept: no prompt this time.
        assertFalse(isOpen(561));
        waitOpen(560);
        assertNotNull(find(560, "Daily gift!"));
        assertTrue(host.waitFor(() -> coins().getUnitsHeld() > 100, 6000));
        assertTrue(coins().getUnitsHeld() <= 125);
    }

    /**
     * While lives come back, the coins-and-lives overlay (569) shows the next life's timer
     * on the screen; with no lives left, a level opens the lives overlay, whose refill bought with
     * coins fills the lives up.
     */
    @Test
    public void livesOverlayAtZeroLives() throws Exception {
        startAtMainMenu();
        LifeBank lives = levels().getStatusListener();
        while (lives.getLives() > 0) {
            lives.loseLife();
        }
        host.openReadyStore();
        assertTrue(host.show(), host.waitFor(() -> livesTimer() != null, 3000));
        GameHost.Item timer = livesTimer();
        assertTrue(timer.toString(), timer.x >= 0 && timer.y >= 0 && timer.x + timer.width <= host.getWidth()
                && timer.y + timer.height <= host.getHeight());
        host.key("BACK");
        host.waitForScene(521);
        tap(521, "Play");
        waitOpen(542);
        tap(542, "WORLD 1");
        waitOpen(543);
        tap(543, "1");
        waitOpen(533);
        assertNotNull(find(533, "Lives refill"));
        tap(533, "100");
        assertTrue(host.waitFor(() -> lives.getLives() == lives.getMaxLives(), 5000));
        assertEquals(0, coins().getUnitsHeld());
    }

    /** The next life's timer ("9:57") on the coins-and-lives overlay (569), or null. */
    private GameHost.Item livesTimer() {
        return host.items(569).stream().filter(item -> item.text.matches("\\d+:\\d\\d")).findFirst().orElse(null);
    }

    /** From the main menu: Play, world 1, level 1, its story, then the level past its hint page. */
    private void openFirstLevel() {
        tap(521, "Play");
        waitOpen(542);
        tap(542, "WORLD 1");
        waitOpen(543);
        tap(543, "1");
        waitOpen(553);
        tap(553, "Next");
        waitOpen(556);
        host.frames(2000);
        tap(528, "Cancel");
    }

    /** Aims and fires with the keys: centre takes the launcher, left pulls it back, centre lets go. */
    private void fire() {
        host.key("DPAD_CENTER");
        int code = android.view.KeyEvent.KEYCODE_DPAD_LEFT;
        host.activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        host.frames(450);
        host.activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        host.frames(1);
        host.key("DPAD_CENTER");
    }

    /**
     * After Try again in the store, a failed level offers the skip, bought with coins; the
     * level counts as passed.
     */
    @Test
    public void levelSkipAfterFailedLevel() throws Exception {
        startAtMainMenu();
        tap(521, "Store");
        waitOpen(544);
        tap(544, "Try again");
        assertTrue(host.waitFor(() -> find(544, "Level skip") != null, 6000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 10000));
        openFirstLevel();
        AbstractWeapon world = (AbstractWeapon) levels().getSession();
        AmmoLauncher launcher = world.getFirstLauncher();
        while (host.waitFor(() -> isOpen(539) || launcher.getMode() == 101 && world.getFrontSlots().size() == 0
                && world.getMode() == 2, 60000) && !isOpen(539) && launcher.countAvailable() > 0) {
            fire();
        }
        assertTrue(host.waitFor(() -> isOpen(534), 20000));
        host.key("BACK");
        waitOpen(539);
        assertEquals(-1, ((GradedLevel) levels().getCurrentLevel()).getGrade());
        tap(539, "Skip");
        waitOpen(530);
        coins().addUnits(store(), 300);
        tap(530, "400");
        assertTrue(host.waitFor(() -> ((GradedLevel) levels().getCurrentLevel()).getGrade() != -1, 5000));
        assertEquals(0, coins().getUnitsHeld());
    }

    /**
     * Without a Real3D display the game is not in stereo mode; a level leaves the stored 3-D
     * depth as it is, and the catalogue sells no stereoscopic 3-D.
     */
    @Test
    public void stereoDepthStaysWithoutReal3D() throws Exception {
        startAtMainMenu();
        assertFalse(host.engine.getRemoteConfig().isStereoMode());
        UserPreferences preferences = host.engine.getController().getCurrentPage().getPreferences();
        preferences.setInt("DEPTH_3D", 3);
        openFirstLevel();
        host.frames(1000);
        assertEquals(3, preferences.getInt("DEPTH_3D"));
        assertNull(store().getProducts().getProduct("stereoscopic_3d"));
    }
}
