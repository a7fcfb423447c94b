package ads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import ads.config.AppEngine;
import ads.trajectory.StoreProducts;
import app.serial.RecordIO;
import platform.GameActivity;

/**
 * Unlocking worlds over the game's level files: by the stars earned (the world's depth) and by the
 * world's key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class LevelSetManagerTest {

    private ActivityController<GameActivity> controller;
    private AppEngine engine;
    private LevelSetManager worlds;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(GameActivity.class).create();
        engine = controller.get().getEngine();
        ads.trajectory.GameScreenBase game = (ads.trajectory.GameScreenBase) engine.getController();
        worlds = (LevelSetManager) game.createManager(0);
        worlds.refreshLinked();
    }

    @After
    public void stopGame() {
        controller.destroy();
    }

    /** refreshUnlocks marks the first level of each available world (isLocked reads that mark). */
    private boolean isOpen(int world) {
        return worlds.getLevelSet(world).isFirstLocked();
    }

    /** Records a score that reaches the given grade (0 to 2: one to three stars) of a level. */
    private void earn(int world, int level, int grade) {
        GradedLevel played = (GradedLevel) worlds.getLevelAt(world, level);
        played.setBestScore(played.getThreshold(grade));
        assertEquals(grade, played.getGrade());
    }

    @Test
    public void worldOpensOnceItsDepthInStarsIsEarned() {
        assertTrue(isOpen(0));
        assertFalse(isOpen(1));
        // World 1's fifteen levels hold 45 stars; world 2 asks for ceil(45 * 7/9) = 35 of them.
        assertEquals(35, worlds.getLevelSet(1).getDepth());

        for (int level = 0; level < 11; level++) {
            earn(0, level, 2);
        }
        worlds.refreshLinked();
        assertFalse(isOpen(1));

        earn(0, 11, 1);
        worlds.refreshLinked();
        assertTrue(isOpen(1));
        assertFalse(isOpen(2));
    }

    @Test
    public void worldOpensWithItsKey() {
        assertFalse(isOpen(2));

        engine.getInputSystem().getProducts().getProduct(StoreProducts.indexedKey("levelset_key_open", 2)).setState(2);
        worlds.refreshLinked();

        assertTrue(isOpen(2));
        assertFalse(isOpen(1));
        assertFalse(isOpen(3));
    }

    /** Saved scores of a level that the world no longer holds are passed over, not misread. */
    @Test
    public void savedLevelOutsideItsWorldIsSkipped() throws IOException {
        LevelGroup world = worlds.getLevelSet(0);
        GradedLevel first = (GradedLevel) worlds.getLevelAt(0, 0);
        int id = first.getId();
        GridIndexer ids = LevelSetManager.getLevelSetFactory();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // As LevelGroup.writeBody: version 0, then per level its id and its record (version 0,
        // best score, end), then the end id; slot 99 lies outside the world.
        out.writeShort(0);
        for (int slot : new int[] {99, 0}) {
            out.writeInt(ids.toIndex(ids.getZ(id), ids.getY(id), slot));
            out.writeShort(0);
            out.writeInt(slot == 0 ? first.getThreshold(1) : 0);
            out.writeShort(-1);
        }
        out.writeInt(589505315);
        out.writeShort(-1);

        RecordIO.readAll(world, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals(1, first.getGrade());
    }
}
