/*
 * Loads level files through the ResourceBank with loader type 18 and checks what the level data
 * reports. Header-only loads of the first level give its three score grades and its type pairs.
 * Full loads of all sixty levels check that each has a launcher and that its cards can earn all
 * three grades. Copies written to the files dir show that only version 1.0 yields LevelData. Every
 * test starts a created GameActivity and destroys it afterwards.
 */
package app.level2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ads.collections.IntPairSet;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import game.cards.AbstractCardIndex;
import game.cards.CardGroupState;
import game.cards.HandRank;
import game.launcher.ScriptedLevel;
import platform.GameActivity;

/**
 * Level files read through the game's own level loader (type 18), as the level grid reads them
 * (header only): a good file, and files whose version attribute is missing or not 1.0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class LevelDataLoaderTest {

    private ActivityController<GameActivity> controller;
    private ResourceBank bank;
    private PropertyBag headerOnly;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(GameActivity.class).create();
        bank = controller.get().getEngine().getTaskQueue();
        // A one-entry option bag asking the loader to stop after the header, as the level grid
        // does.
        headerOnly = new PropertyBag(1);
        headerOnly.setBoolean("LOAD_HEADER_ONLY", true);
    }

    @After
    public void stopGame() {
        controller.destroy();
    }

    @Test
    public void goodFileGivesItsGradesAndTypes() {
        LevelData level = (LevelData) bank.loadObjectWith("Level/Level_1_01", 18, headerOnly);

        AbstractCardIndex hands = ScriptedLevel.getSecondaryCache();
        // Each grade is the value the hand index gives for a named hand, with -1 as the second
        // argument; the level's grades must equal these three in order.
        int[] grades = {
            hands.evaluate(hands.indexOfName("PAIR"), -1),
            hands.evaluate(hands.indexOfName("TWO_PAIR"), -1),
            hands.evaluate(hands.indexOfName("THREE_OF_A_KIND"), -1)};
        assertArrayEquals(grades, level.getScoreGrades());
        // The launcher (20020), its basic shots (20022) and the ace of spades (20036, card 0).
        IntPairSet types = level.getTypes();
        // indexOfPairWild returns -1 when the set holds no matching pair.
        assertTrue(types.indexOfPairWild(20020, 0, true) != -1);
        assertTrue(types.indexOfPairWild(20022, 0, true) != -1);
        assertTrue(types.indexOfPairWild(20036, 0, true) != -1);
    }

    /**
     * Every level the four worlds count (fifteen each) loads in full, as a level opens: its
     * launcher with basic shots, and its cards, whose best hand earns its three grades, one above
     * the other.
     */
    @Test
    public void everyLevelOfTheFourWorldsLoads() {
        AbstractCardIndex hands = ScriptedLevel.getSecondaryCache();
        for (int world = 1; world <= 4; world++) {
            for (int n = 1; n <= 15; n++) {
                String name = String.format("Level/Level_%d_%02d", world, n);
                // Null options load the whole file, not just its header.
                LevelData level = (LevelData) bank.loadObjectWith(name, 18, null);
                IntPairSet types = level.getTypes();
                assertTrue(name, types.indexOfPairWild(20020, 0, true) != -1);
                assertTrue(name, types.indexOfPairWild(20022, 0, true) != -1);
                CardGroupState cards = hands.createState(false);
                // Every 20036 pair names one card by its second value; those cards are gathered
                // into a fresh state, and applyAny puts the best hand they form into best.
                for (int i = 0; i < types.getBlockCount(); i++) {
                    if (types.firstAt(i) == 20036) {
                        cards.addCardRange(new int[] {types.secondAt(i)}, 0, 1);
                    }
                }
                HandRank best = hands.createHand();
                cards.applyAny(best);
                int[] grades = level.getScoreGrades();
                assertEquals(name, 3, grades.length);
                // Grades must rise strictly, and the top one must not exceed the best hand's
                // value, else three stars could never be reached.
                assertTrue(name, grades[0] < grades[1] && grades[1] < grades[2]
                        && grades[2] <= hands.evaluate(best.getIndex(), -1));
            }
        }
    }

    @Test
    public void fileWithoutVersionOneIsNotALevel() throws Exception {
        String good = read("Level/Level_1_01.xml");
        // The unchanged copy loads as LevelData, so a failure below comes from the edit, not from
        // loading out of the files dir.
        assertTrue(bank.loadObjectWith(write("Level_Copy", good), 18, headerOnly) instanceof LevelData);

        // The attribute is removed together with its leading space, so the rest of the text is
        // unchanged.
        String noVersion = good.replace(" version=\"1.0\"", "");
        assertFalse(bank.loadObjectWith(write("Level_NoVersion", noVersion), 18, headerOnly) instanceof LevelData);
        String version2 = good.replace("version=\"1.0\"", "version=\"2.0\"");
        // A missing version yields something other than LevelData, while version 2.0 yields null.
        assertNull(bank.loadObjectWith(write("Level_Version2", version2), 18, headerOnly));
    }

    private String read(String asset) throws Exception {
        try (InputStream in = controller.get().getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Writes a level file into the files dir, where the game keeps edited levels ("dpsf:"). */
    private String write(String name, String xml) throws Exception {
        try (OutputStream out = controller.get().openFileOutput(name + ".xml", 0)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        // The returned name drops ".xml", as the asset names passed to loadObjectWith do.
        return "dpsf:/" + name;
    }
}
