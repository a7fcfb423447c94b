package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.request.GradedLevel;
import ads.request.LevelSetManager;
import ads.trajectory.GameScreenBase;
import app.store.CountedStoreItem;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import com.nornetor.jmes.math.vec.VecF3D;
import game.launcher.AbstractWeapon;
import game.cards.AbstractCardIndex;
import game.cards.CardGroupState;
import game.cards.HandRank;
import game.launcher.AmmoLauncher;
import game.launcher.ArenaBase;
import game.launcher.ScriptedLevel;
import poker.PokerGameManager;
import run.GameHost;
import run.HostGles20;

/**
 * The play jobs through the Activity: a level opened from the main menu with its hint page,
 * ammo launched, the camera panned and zoomed, level 3's timed bomb, the pause menu
 * and the failed level with its retry; rules of the poker hand, the unused-ammo bonus and
 * the stars; an aimed shot that completes the level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class PlayJobsTest {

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

    private AbstractWeapon world() {
        return (AbstractWeapon) worlds().getSession();
    }

    /**
     * Main menu (answering the privacy prompt and the welcome gift), Play, world 1, level 1, the
     * story, then the level with its first hint page.
     */
    private void openFirstLevel() throws Exception {
        host = GameHost.startAtMainMenu();
        openFirstLevelFromMenu();
    }

    private void openFirstLevelFromMenu() {
        host.tapOn("Play");
        host.waitForScene(542);
        host.tapOn("WORLD 1");
        host.waitForScene(543);
        host.tapOn("1");
        host.waitForScene(553);
        host.tapOn("Next");
        host.waitForScene(556);
        assertTrue(host.show(), host.waitFor(() -> host.find("Knock down cards to make a poker hand.") != null, 5000));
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

    /** Waits until the launcher is loaded again and the world is back to aiming. */
    private boolean readyToFire(AbstractWeapon world, AmmoLauncher launcher) {
        return host.waitFor(() -> host.currentScene() != 556
                || (launcher.getMode() == 101 && world.getFrontSlots().size() == 0 && world.getMode() == 2), 60000);
    }

    /** Where the level's camera stands (x along the level, z its distance). */
    private VecF3D camera() {
        VecF3D at = new VecF3D();
        world().getCameraView().getWorldTransform().getTranslation(at);
        return at;
    }

    /** A drag across the sky pans the camera along the level; two fingers closing zoom it out. */
    @Test
    public void dragPansAndPinchZoomsTheCamera() throws Exception {
        openFirstLevel();
        host.tapOn("Cancel");
        host.frames(3000);
        VecF3D start = camera();
        host.drag(900, 300, 500, 300, 500);
        VecF3D panned = camera();
        assertTrue(start.x + " -> " + panned.x, panned.x > start.x + 5);
        assertEquals(start.z, panned.z, 0.01f);
        host.pinch(650, 360, 500, 100, 700);
        assertTrue(panned.z + " -> " + camera().z, camera().z > panned.z + 5);
    }

    /**
     * The level shows its hint page, then a drag back from the launcher and a release fire
     * a shot that takes one ammo from it.
     */
    @Test
    public void levelShowsHintThenFiresAmmo() throws Exception {
        openFirstLevel();
        assertNotNull(host.find("Cards"));
        assertHintOnScreen();
        host.tapOn("Cancel");
        AbstractWeapon world = world();
        AmmoLauncher launcher = world.getFirstLauncher();
        assertTrue(readyToFire(world, launcher));
        assertEquals(5, launcher.countAvailable());
        assertEquals(0, launcher.hasDefaultFireMode());
        host.frames(3000);
        host.drag(600, 320, 440, 400, 600);
        host.frames(1500);
        assertEquals(4, launcher.countAvailable());
        assertEquals(556, host.currentScene());
        assertEquals(-1, world.getLastState());
    }

    /** Opens level 1-1 and wins it. */
    private AbstractWeapon winFirstLevel() throws Exception {
        openFirstLevel();
        return winOpenLevel();
    }

    /**
     * Wins the level open on its hint page: a shot pulled further back and lower arcs over the
     * stone and pushes the lone card against the four other cards (fired at most four times).
     */
    private AbstractWeapon winOpenLevel() {
        host.tapOn("Cancel");
        AbstractWeapon world = world();
        host.fireUntilWon(world);
        return world;
    }

    /**
     * The straight shot stops at the stone in front of the cards, a shot pulled further
     * back and lower arcs over it and pushes the lone ace against the four other cards. Linked,
     * they make a full house, the best hand of the level: the level is complete and its score, the
     * hand's, earns the last star. The coins overlay (569) shows the coin balance in the
     * store and, raised by the hand's reward, after the win.
     */
    @Test
    public void aimedShotLinksTheCardsAndCompletesTheLevel() throws Exception {
        host = GameHost.startAtMainMenu();
        host.openReadyStore();
        CountedStoreItem coins = (CountedStoreItem) host.engine.getInputSystem().getProducts().getItemByKey("IAC_DEFAULT");
        int before = coins.getUnitsHeld();
        assertEquals(host.show(), before, shownCoins());
        assertNotNull(host.find(before + " coins"));
        host.key("BACK");
        host.waitForScene(521);
        openFirstLevelFromMenu();
        AbstractWeapon world = winOpenLevel();
        AmmoLauncher launcher = world.getFirstLauncher();
        assertEquals(hand(0, 13, 26, 12, 25)[1], world.getTotalScore());
        assertEquals(2, ((ArenaBase) world.getWorld()).gradeForScore(world.getTotalScore()));
        assertTrue(launcher.countAvailable() > 0);
        assertEquals(556, host.currentScene());
        assertFalse(worlds().getLevelAt(0, 1).isLocked());
        // The big button beside Pause opens the results (540) over the hand-rank table (612),
        // which pays the hand's coins; Back closes the table.
        host.tap(1195, 640);
        host.waitForScene(540);
        assertTrue(host.waitFor(() -> host.items(612).size() > 0, 3000));
        assertTrue(host.show(), host.waitFor(() -> coins.getUnitsHeld() > before && shownCoins() == coins.getUnitsHeld(), 8000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> host.items(612).isEmpty(), 3000));
        assertNotNull(host.find("FULL HOUSE"));
        assertNotNull(host.find("Next"));
        // The level keeps the score and its stars; isLocked reads the unlock mark: level 2 is open.
        GradedLevel level = (GradedLevel) worlds().getLevelAt(0, 0);
        assertEquals(world.getTotalScore(), level.getBestScore());
        assertEquals(2, level.getGrade());
        assertTrue(worlds().getLevelAt(0, 1).isLocked());
        // Next opens level 2: its world is built once its own sheets are loaded.
        host.tapOn("Next");
        assertTrue(host.show(), host.waitFor(() -> host.currentScene() == 556 && worlds().getCurrentLevelIndex() == 1
                && world() != world && world().getStageCount() > 0, 10000));
        assertEquals(5, world().getFirstLauncher().countAvailable());
        assertTrue(host.waitFor(() -> !host.items(528).isEmpty(), 5000));
        assertHintOnScreen();
        // Level 2 is won the same way: its lone queen, pushed against the others, links a full
        // house, and a shot that comes back stops at the stone before the launcher.
        assertEquals(hand(11, 24, 50, 36, 49)[1], winOpenLevel().getTotalScore());
    }

    /**
     * Once the level is won, Pause, Help and Hints list the hints seen; each one picked
     * opens its own hint page over the level, and Back closes it.
     */
    @Test
    public void hintPickedFromHelpOpensItsOwnPage() throws Exception {
        winFirstLevel();
        for (String hint : new String[] {"Timed bomb", "Zoom"}) {
            pause();
            host.tapOn("Help");
            host.waitForScene(549);
            host.tapOn("Hints");
            host.waitForScene(562);
            host.frames(500);
            host.tapOn(hint);
            assertTrue(host.show(), host.waitFor(() -> host.items(528).size() > 0, 5000));
            assertEquals(hint, host.items(528).get(0).text);
            host.key("BACK");
        }
    }

    /** The coin balance the coins overlay (569) shows ("N" and the coin's name), or -1. */
    private int shownCoins() {
        for (GameHost.Item item : host.items(569)) {
            if (item.text.matches("\\d+ .+")) {
                return Integer.parseInt(item.text.substring(0, item.text.indexOf(' ')));
            }
        }
        return -1;
    }

    /** The hint page's title and text lie on the screen, centred on its panel (the screen's middle). */
    private void assertHintOnScreen() {
        for (GameHost.Item item : host.items(528)) {
            if (item.kind.equals("text")) {
                assertTrue(item.toString(), item.x >= 0 && item.y >= 0 && item.x + item.width <= host.getWidth()
                        && item.y + item.height <= host.getHeight());
                assertEquals(item.toString(), host.getWidth() / 2f, item.centerX(), 2f);
            }
        }
    }

    /** Back, once the hint page is gone, opens the pause menu (536). */
    private void pause() {
        assertTrue(host.waitFor(() -> host.items(528).isEmpty(), 3000));
        host.key("BACK");
        host.waitForScene(536);
        host.frames(1500);
    }

    /**
     * Level 3 (open as when level 2 is won) also offers the timed bomb: its ammo tile loads
     * it, it is launched, and it lies where it fell until a tap sets it off.
     */
    @Test
    public void timedBombLoadsFromItsTileAndGoesOffOnTap() throws Exception {
        host = GameHost.startAtMainMenu();
        worlds().getLevelAt(0, 2).setLocked(true);
        host.tapOn("Play");
        host.waitForScene(542);
        host.tapOn("WORLD 1");
        host.waitForScene(543);
        host.tapOn("3");
        host.waitForScene(556);
        assertTrue(host.waitFor(() -> host.find("Cancel") != null, 5000));
        host.tapOn("Cancel");
        AbstractWeapon world = world();
        AmmoLauncher launcher = world.getFirstLauncher();
        assertTrue(readyToFire(world, launcher));
        assertEquals(20022, launcher.getReserveItem().first());
        // The ammo tiles slide in from the corner, the loaded type's small one first; a tap on
        // the bomb's has the launcher reload with it.
        host.frames(2000);
        GameHost.Item bombTile = host.items(556).stream().filter(item -> item.kind.equals("button"))
                .skip(1).findFirst().get();
        host.tap(bombTile.centerX(), bombTile.centerY());
        assertTrue(host.waitFor(() -> launcher.getReserveItem().first() == 20025, 3000));
        fire();
        host.frames(2000);
        assertEquals(3, launcher.countAvailable());
        assertEquals(1, world.getFrontSlots().size());
        host.tap(640, 300);
        assertTrue(host.waitFor(() -> world.getFrontSlots().size() == 0, 1000));
    }

    /**
     * Back pauses the level; Resume goes back to it, Restart (confirmed) starts it again
     * with full ammo, Quit (confirmed) leaves it for the level grid.
     */
    @Test
    public void pauseResumeRestartAndQuit() throws Exception {
        openFirstLevel();
        host.tapOn("Cancel");
        AbstractWeapon world = world();
        assertTrue(readyToFire(world, world.getFirstLauncher()));
        fire();
        assertTrue(host.waitFor(() -> world.getFirstLauncher().countAvailable() == 4, 3000));
        pause();
        assertNotNull(host.find("1-1"));
        host.tapOn("Resume");
        host.waitForScene(556);

        pause();
        host.tapOn("Restart");
        assertTrue(host.waitFor(() -> host.find("Restart this level?") != null, 3000));
        host.tapOn("OK");
        host.waitForScene(556);
        assertEquals(5, world().getFirstLauncher().countAvailable());

        host.frames(1000);
        host.tapOn("Cancel");
        pause();
        host.tapOn("Quit");
        assertTrue(host.waitFor(() -> host.find("Quit this level?") != null, 3000));
        host.tapOn("OK");
        host.waitForScene(543);
    }

    /**
     * Five shots that leave the cards apart form no better hand than a single card: the
     * level fails (539), costs a life, and Retry opens the level again.
     */
    @Test
    public void outOfAmmoFailsAndRetryPlaysAgain() throws Exception {
        openFirstLevel();
        host.tapOn("Cancel");
        int lives = worlds().getStatusListener().getLives();
        AbstractWeapon world = world();
        AmmoLauncher launcher = world.getFirstLauncher();
        while (readyToFire(world, launcher) && host.currentScene() == 556 && launcher.countAvailable() > 0) {
            fire();
        }
        host.waitForScene(539);
        assertEquals(5, world.getLastState());
        assertNotNull(host.find("NOT THIS TIME"));
        assertEquals(lives - 1, worlds().getStatusListener().getLives());
        host.tapOn("Retry");
        host.waitForScene(556);
        assertEquals(5, world().getFirstLauncher().countAvailable());
    }

    /**
     * Once the store is ready (its Try again), the aim guide bought with coins puts the
     * launcher of a level in its extended aim mode (without it the mode is 0).
     */
    @Test
    public void ownedAimGuideExtendsTheAim() throws Exception {
        host = GameHost.startAtMainMenu();
        host.openReadyStore();
        PurchaseManager store = host.engine.getInputSystem();
        ((CountedStoreItem) store.getProducts().getItemByKey("IAC_DEFAULT")).addUnits(store, 2000);
        StoreProduct aimGuide = store.getProducts().getProduct("trajectory_extension");
        int coins = 0;
        while (!aimGuide.getProvider(coins).getName().equals("IAC_DEFAULT")) {
            coins++;
        }
        assertTrue(store.requestPurchase(aimGuide, coins));
        assertTrue(host.waitFor(aimGuide::isOwned, 3000));
        host.key("BACK");
        host.waitForScene(521);
        openFirstLevelFromMenu();
        assertEquals(1, world().getFirstLauncher().hasDefaultFireMode());
    }

    /**
     * With the store ready, the last shot that leaves the cards apart does not fail the
     * level: the lifeline offer (534) opens over it; its Cancel declines it and the level fails.
     */
    @Test
    public void outOfAmmoOffersLifelines() throws Exception {
        host = GameHost.startAtMainMenu();
        host.openReadyStore();
        host.key("BACK");
        host.waitForScene(521);
        openFirstLevelFromMenu();
        host.tapOn("Cancel");
        AbstractWeapon world = world();
        AmmoLauncher launcher = world.getFirstLauncher();
        while (readyToFire(world, launcher) && host.currentScene() == 556 && launcher.countAvailable() > 0) {
            fire();
        }
        assertTrue(host.show(), host.waitFor(() -> host.hasLayer(534), 20000));
        assertNotNull(host.show(), host.find("Extra Timed bomb"));
        assertEquals(-1, world.getLastState());
        // The corner Cancel hangs over the panel's corner; taps reach it inside the panel.
        GameHost.Item cancel = host.find("Cancel");
        host.tap(cancel.x + cancel.width * 3 / 4, cancel.y + cancel.height * 3 / 4);
        host.waitForScene(539);
        assertEquals(5, world.getLastState());
    }

    /** The hand of a group of cards, as the world scores it: its name and its score. */
    private static Object[] hand(int... cards) {
        AbstractCardIndex poker = ScriptedLevel.getSecondaryCache();
        CardGroupState state = poker.createState(false);
        state.addCardRange(cards, 0, cards.length);
        HandRank hand = poker.createHand();
        state.applyAny(hand);
        return new Object[] {poker.nameOf(hand), poker.scoreOf(hand, state.getSecondCount())};
    }

    /** Rule: the cards of level 1 make a full house, its best hand; fewer of them make less. */
    @Test
    public void cardsMakeTheirBestPokerHand() {
        PokerGameManager.initialize();
        Object[] full = hand(0, 13, 26, 12, 25);
        assertEquals("FULL_HOUSE", full[0]);
        assertEquals(62510000, full[1]);
        Object[] three = hand(0, 13, 26);
        assertEquals("THREE_OF_A_KIND", three[0]);
        assertEquals("PAIR", hand(12, 25)[0]);
        assertTrue((Integer) full[1] > (Integer) three[1]);
    }

    /**
     * Rules of level 1 of world 1: the unused-ammo bonus grows with the ammo left up to its
     * maximum, and a score earns the stars of the thresholds it reaches.
     */
    @Test
    public void ammoBonusAndStarsOfALevel() throws Exception {
        host = GameHost.startAtMainMenu();
        ArenaBase level = (ArenaBase) worlds().getLevelAt(0, 0);
        // Stars: a pair earns the first, three of a kind the last, a single card none.
        assertEquals(-1, level.gradeForScore((Integer) hand(12)[1]));
        assertEquals(0, level.gradeForScore((Integer) hand(12, 25)[1]));
        assertEquals(2, level.gradeForScore((Integer) hand(0, 13, 26)[1]));
        assertEquals(2, level.gradeForScore((Integer) hand(0, 13, 26, 12, 25)[1]));
        // The unused-ammo bonus as a level sets it: none below the minimum, then growing to the
        // full share at the maximum and no further.
        level.setAmmoRemainingBonus(1, 3, 0.1f, 0.5f);
        assertEquals(0f, level.ammoRemainingBonus(0), 0);
        assertEquals(0.1f, level.ammoRemainingBonus(1), 1e-6);
        assertEquals(0.3f, level.ammoRemainingBonus(2), 1e-6);
        assertEquals(0.5f, level.ammoRemainingBonus(3), 1e-6);
        assertEquals(0.5f, level.ammoRemainingBonus(5), 1e-6);
    }
}
