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

import ads.loader.GameScene;
import ads.placement.AdEntry;
import ads.placement.AdPlacement;
import ads.placement.AdRequest;
import ads.placement.FrequencyCapRule;
import ads.placement.PlacementManager;
import ads.request.GradedLevel;
import ads.request.LifeBank;
import ads.request.LevelSetManager;
import ads.trajectory.GameScreenBase;
import ads.trajectory.LevelSetThresholdCondition;
import app.store.CountedStoreItem;
import run.GameHost;
import run.HostGles20;

/**
 * The adverts through the Activity: the interstitial shown when a level is entered (with
 * no banner), the rewarded video as a way to pay, the house advert in the same slot,
 * the privacy choice handed to the ad networks, and the interstitial's rules: its
 * frequency cap and the level a player must have completed first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class AdJobsTest {

    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    private PlacementManager ads() {
        return host.engine.getPhysicsWorld();
    }

    /** The ad network's placement of the given name. */
    private AdPlacement network(String name) {
        for (int i = 0; i < ads().getPlacementCount(); i++) {
            if (name.equals(ads().getPlacement(i).getName())) {
                return ads().getPlacement(i);
            }
        }
        throw new AssertionError(name + " is not among the ad placements");
    }

    private LevelSetManager levels() {
        return (LevelSetManager) ((GameScreenBase) host.engine.getController()).getLevel();
    }

    private boolean isOpen(int kind) {
        for (int i = 0, n = host.screen().getLayerCount(); i < n; i++) {
            GameScene scene = host.screen().getLayer(i);
            if (scene.first() == kind && !scene.isExiting()) {
                return true;
            }
        }
        return false;
    }

    private boolean isGone(int kind) {
        for (int i = 0, n = host.screen().getLayerCount(); i < n; i++) {
            if (host.screen().getLayer(i).first() == kind) {
                return false;
            }
        }
        return true;
    }

    private void tap(String text) {
        GameHost.Item item = host.find(text);
        assertNotNull("\"" + text + "\" shown:\n" + host.show(), item);
        host.tap(item.centerX(), item.centerY());
    }

    /** Starts the game and closes the first-visit prompts: ad privacy, then the coin gift. */
    private void startAtMainMenu() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521 && isOpen(561), 15000));
        host.frames(1000);
        tap("Non-personalized ads");
        assertTrue(host.waitFor(() -> isGone(561), 5000));
        waitOpen(560);
        host.key("BACK");
        assertTrue(host.waitFor(() -> isGone(560), 5000));
    }

    /** The player has completed the fourth level of the first world, after which adverts come. */
    private void completeFourthLevel() {
        GradedLevel fourth = (GradedLevel) levels().getLevelSet(0).getLevel(3);
        fourth.setBestScore(fourth.getThreshold(1));
    }

    /**
     * Enters the first level of world 1 from the main menu (entry 0), or again from the level:
     * its help card is closed, then the pause menu restarts it.
     */
    private void enterLevel(int entry) {
        if (entry == 0) {
            tap("Play");
            waitOpen(542);
            tap("WORLD 1");
            waitOpen(543);
            tap("1");
            assertTrue(host.waitFor(() -> host.currentScene() == 553, 5000));
            tap("Next");
        } else {
            closeHelpCard();
            host.key("BACK");
            waitOpen(536);
            tap("Restart");
            waitOpen(538);
            tap("OK");
        }
        assertTrue(host.waitFor(() -> host.currentScene() == 556, 5000));
    }

    /** Closes the level's help card, when it is open. */
    private void closeHelpCard() {
        if (isOpen(528)) {
            GameHost.Item cancel = host.items(528).stream().filter(item -> item.text.equals("Cancel")).findFirst().get();
            host.tap(cancel.centerX(), cancel.centerY());
            host.frames(1000);
        }
    }

    /** A scene slides in: it takes taps once it stands still. */
    private void waitOpen(int kind) {
        assertTrue(host.show(), host.waitFor(() -> isOpen(kind), 5000));
        host.frames(1000);
    }

    /**
     * The first visit asks for personalized or non-personalized ads, naming the ad partners;
     * the answer goes to AdMob (non-personalized requests) and Chartboost (GDPR consent), and so
     * does a later change in the settings.
     */
    @Test
    public void privacyChoiceGoesToTheAdNetworks() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521 && isOpen(561), 15000));
        host.frames(1000);
        assertTrue(host.items().stream().anyMatch(item -> item.text.contains("AdMob, Chartboost")));
        tap("Non-personalized ads");
        assertTrue(host.waitFor(() -> isGone(561), 5000));
        assertEquals(1, network("AdMob").getFlags());
        assertEquals(1, network("Chartboost").getFlags());

        waitOpen(560);
        host.key("BACK");
        assertTrue(host.waitFor(() -> isGone(560), 5000));
        tap("Settings");
        waitOpen(526);
        tap("Ad privacy");
        waitOpen(561);
        tap("Personalized ads");
        assertTrue(host.waitFor(() -> isGone(561), 5000));
        assertEquals(2, network("AdMob").getFlags());
        assertEquals(2, network("Chartboost").getFlags());
    }

    /**
     * Once the fourth level of a world is completed, entering a level shows an interstitial
     * from the ad network on the fifth entry (the first asks the network for one, the frequency
     * cap then skips four); it closes by itself and the level goes on. No screen of this
     * game asks for a banner.
     */
    @Test
    public void interstitialWhenALevelIsEntered() throws Exception {
        startAtMainMenu();
        completeFourthLevel();
        StringBuilder shown = new StringBuilder();
        for (int entry = 0; entry < 5; entry++) {
            enterLevel(entry);
            host.frames(500);
            // The network's interstitial plays over the level.
            shown.append(ads().isBusy() ? 'x' : '-');
            assertNull(host.screen().getCurrentLayer().getSlotHolder().getAuxItem(1613));
            // An interstitial closes by itself after a while.
            assertTrue(host.waitFor(() -> !ads().isBusy(), 5000));
            assertEquals(556, host.currentScene());
        }
        assertEquals("----x", shown.toString());
    }

    /**
     * With no lives left, the lives overlay offers coins for watching a video; the video
     * plays on the advert screen, and once it has played the coins are paid.
     */
    @Test
    public void rewardedVideoPaysForCoins() throws Exception {
        startAtMainMenu();
        completeFourthLevel();
        LifeBank lives = levels().getStatusListener();
        while (lives.getLives() > 0) {
            lives.loseLife();
        }
        CountedStoreItem coins = (CountedStoreItem) host.engine.getInputSystem().getProducts().getItemByKey("IAC_DEFAULT");
        int held = coins.getUnitsHeld();
        tap("Play");
        waitOpen(542);
        for (int visit = 0; visit < 2; visit++) {
            // On the first visit no video is loaded yet and its button is off; a later visit's
            // overlay offers it.
            tap("WORLD 1");
            waitOpen(543);
            tap("1");
            waitOpen(533);
            assertNotNull(host.find("20 coins"));
            if (visit == 0) {
                host.key("BACK");
                assertTrue(host.waitFor(() -> isGone(533), 5000));
                tap("Back");
                waitOpen(542);
            }
        }
        // The video pack's price is one video; the refill's is 100 coins.
        GameHost.Item watch = host.items(533).stream().filter(item -> item.kind.equals("button")
                && item.text.startsWith("1") && !item.text.startsWith("100")).findFirst().get();
        host.tap(watch.centerX(), watch.centerY());
        assertTrue(host.waitFor(() -> host.currentScene() == 555, 5000));
        assertTrue(host.waitFor(() -> ads().isBusy(), 5000));
        // The video plays to its end.
        assertTrue(host.show(), host.waitFor(() -> host.currentScene() != 555, 5000));
        assertEquals(held + 20, coins.getUnitsHeld());
    }

    /**
     * Once the store lists its products (after its "Try again"), the house advert takes the
     * interstitial slot: on the fifth level entry it offers the aim guide's purchase prompt over
     * the level; the Back key closes it and the level goes on.
     */
    @Test
    public void houseAdOffersTheAimGuideWhenALevelIsEntered() throws Exception {
        startAtMainMenu();
        host.openReadyStore();
        host.frames(1000);
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 5000));
        host.frames(1000);
        completeFourthLevel();
        for (int entry = 0; entry < 5; entry++) {
            enterLevel(entry);
            host.frames(500);
            assertEquals(entry == 4, isOpen(530));
        }
        waitOpen(530);
        assertNotNull(host.find("Aim guide"));
        closeHelpCard();
        host.key("BACK");
        assertTrue(host.waitFor(() -> isGone(530) && !ads().isBusy(), 5000));
        assertEquals(556, host.currentScene());
    }

    /**
     * In the store, the rewarded video button is off while no advert may be shown (before the fourth
     * level is completed) and takes taps once it is on again: the video plays on the advert screen,
     * and the store then lists its products again.
     */
    @Test
    public void storeVideoButtonTakesTapsWhenSwitchedOnAgain() throws Exception {
        startAtMainMenu();
        host.openReadyStore();
        host.frames(1000);
        GameHost.Item watch = host.items(544).stream().filter(item -> item.kind.equals("button")
                && item.text.startsWith("1") && !item.text.startsWith("1000")).findFirst().get();
        host.tap(watch.centerX(), watch.centerY());
        host.frames(1000);
        assertEquals(544, host.currentScene());
        completeFourthLevel();
        host.frames(1000);
        host.tap(watch.centerX(), watch.centerY());
        assertTrue(host.waitFor(() -> host.currentScene() == 555, 5000));
        // Once the video has played, the store lists its products again.
        assertTrue(host.waitFor(() -> host.find("Aim guide") != null, 8000));
    }

    /**
     * Entering a level shows at most one interstitial, then the next four entries show
     * none; entries to other screens do not count.
     */
    @Test
    public void interstitialCapIsOneInFiveLevelEntries() {
        PlacementManager manager = new PlacementManager(null);
        FrequencyCapRule cap = new FrequencyCapRule(manager, 1612, 556, -2, 1, 4);
        AdRequest levelEntered = new AdRequest(null, 1612, 1612, 0, 556, 0);
        AdRequest paused = new AdRequest(null, 1612, 1612, 0, 536, 0);
        AdEntry interstitial = new AdEntry(null, null, 0, 1650, 0);
        StringBuilder shown = new StringBuilder();
        for (int entry = 0; entry < 11; entry++) {
            boolean accepted = cap.matches(levelEntered, null);
            cap.apply(levelEntered, accepted ? interstitial : null);
            shown.append(accepted ? 'x' : '-');
            assertTrue(cap.matches(paused, null));
            cap.apply(paused, null);
        }
        assertEquals("x----x----x", shown.toString());
    }

    /**
     * Adverts come only once the player has completed the fourth level (index 3) of
     * some level set.
     */
    @Test
    public void advertsWaitForTheFourthLevelOfASet() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 15000));
        LevelSetThresholdCondition threshold = new LevelSetThresholdCondition(ads(), 3);
        AdRequest levelEntered = new AdRequest(null, 1612, 1612, 0, 556, 0);
        assertFalse(levels().getLevelSet(0).getLevel(3).hasGrade());
        assertFalse(threshold.matches(levelEntered, null));
        completeFourthLevel();
        assertTrue(threshold.matches(levelEntered, null));
    }
}
