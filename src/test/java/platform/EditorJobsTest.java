package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.item.RectShape;
import ads.loader.ItemRef;
import ads.loader.TimedNode;
import ads.request.GameLevel2;
import ads.request.LevelSetManager;
import ads.request.MapLoaderBase;
import ads.trajectory.GameScreenBase;
import ads.util.ObjectBlockList;
import app.effects.PhysicsActor;
import app.level2.LevelData;
import app.scene.GameWorldScene;
import app.scene.LevelGridScene;
import app.scene.PointerTrailScene;
import app.scene5.SceneNode;
import app.ui.AbstractSceneEditor;
import run.GameHost;
import run.HostGles20;

/**
 * The developer tools through the Activity, as the program reaches them: the level editor,
 * swapping two levels in the grid's edit mode and the frame-timing and pointer-trail back
 * layer. Nothing in the program opens their gates; each test sets the gate the code reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class EditorJobsTest {

    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    private static Object field(Class<?> type, Object o, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Class<?> type, Object o, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private void openWorldOneGrid() {
        host.tapOn("Play");
        assertTrue(host.waitFor(() -> host.currentScene() == 542, 5000));
        host.tapOn("WORLD 1");
        assertTrue(host.waitFor(() -> host.currentScene() == 543, 5000));
    }

    private LevelSetManager worlds() {
        return (LevelSetManager) ((GameScreenBase) host.engine.getController()).getLevel();
    }

    /** A touch as the input handler queues it, with event flag 4, which the trail layer reads. */
    private void flaggedTouch(int action, float x, float y) {
        host.engine.getInputManager().queueTouch(action, SystemClock.uptimeMillis(), 4, 0, 1, x, y, 1);
        host.frames(1);
    }

    /**
     * The back layer 522 puts a trail node on a moving pointer and hides it when the pointer
     * lifts (it reads pointers of events with flag 4, which no input handler sets, so the test's
     * events carry it); given its two bar nodes (never created in the program), it draws the
     * update and step times as two bars, the second in the frame rate's colour.
     */
    @Test
    public void backLayerTrailsAPointerAndTimesFrames() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 12000));
        host.frames(500);
        PointerTrailScene layer = (PointerTrailScene) host.screen().getBackLayer();
        TimedNode[] trails = (TimedNode[]) field(PointerTrailScene.class, layer, "pointers");
        assertFalse(trails[0].isVisible());
        flaggedTouch(16, 300, 300);
        flaggedTouch(128, 340, 310);
        flaggedTouch(128, 380, 320);
        assertTrue(trails[0].isVisible());
        flaggedTouch(32, 380, 320);
        host.frames(200);
        assertFalse(trails[0].isVisible());

        RectShape start = host.engine.getScreen().getLine(0), end = host.engine.getScreen().getLine(0);
        setField(PointerTrailScene.class, layer, "startLine", start);
        setField(PointerTrailScene.class, layer, "endLine", end);
        host.frames(300);
        float[] first = (float[]) field(RectShape.class, start, "points");
        float[] second = (float[]) field(RectShape.class, end, "points");
        assertTrue(start.isVisible() && end.isVisible());
        // Two flat bars at the top, the end bar going on from where the start bar stops; their
        // lengths follow the update and step times of the frame.
        assertEquals(first[1], first[3], 0.001f);
        assertEquals(first[1], second[1], 0.001f);
        assertEquals(first[2], second[0], 0.001f);
        assertTrue(first[2] >= first[0] && second[2] >= second[0]);
        assertEquals(host.engine.getCurrentFrameRate() == 30 ? 0xFF00FF00 : 0xFFFFFF00, end.getChannel(0));
    }

    /**
     * In the grid's edit mode (which LevelGridScene.onPrepare turns off and nothing turns on)
     * at its first-pick step (which setEditMode enters), two taps move the first level to the
     * second's place: the set's order changes, both level files are written as fp_level XML to
     * the game's files and the first slot loads back the moved level.
     */
    @Test
    public void gridEditModeSwapsTwoLevels() throws Exception {
        host = GameHost.startAtMainMenu();
        // Level 2 opens as when level 1 is won (isLocked reads the unlock mark).
        worlds().getLevelAt(0, 1).setLocked(true);
        GameLevel2 first = worlds().getLevelAt(0, 0), second = worlds().getLevelAt(0, 1);
        openWorldOneGrid();
        LevelGridScene grid = (LevelGridScene) host.screen().getCurrentLayer();
        Method edit = LevelGridScene.class.getDeclaredMethod("setEditMode", boolean.class);
        edit.setAccessible(true);
        edit.invoke(grid, true);
        setField(LevelGridScene.class, grid, "pendingValue", 1);
        host.frames(100);
        host.tapOn("1");
        host.tapOn("2");
        host.frames(300);

        assertSame(second, worlds().getLevelAt(0, 0));
        assertSame(first, worlds().getLevelAt(0, 1));
        for (String name : new String[] {"Level_1_01.xml", "Level_1_02.xml"}) {
            String xml = new String(Files.readAllBytes(new File(host.activity.getFilesDir(), name).toPath()), "UTF-8");
            assertTrue(xml, xml.contains("<fp_level"));
            // Well-formed: the header attributes are written once.
            assertEquals(xml, 1, xml.split("oneMetre=").length - 1);
            assertEquals(xml, 1, xml.split(" version=\"").length - 1);
        }
        MapLoaderBase maps = (MapLoaderBase) ((GameScreenBase) host.engine.getController()).getView();
        LevelData moved = maps.applyModel(LevelSetManager.getLevelSetFactory().toIndex(0, 0, 0), null, false);
        assertEquals("PAIR,THREE_OF_A_KIND,FULL_HOUSE", moved.getProperty("scoreGrades"));
    }

    /** Presses a key with Shift held, as a keyboard sends it (the editor's shortcuts are capitals). */
    private void shiftKey(int code) {
        host.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, KeyEvent.META_SHIFT_ON));
        host.frames(1);
        host.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, KeyEvent.META_SHIFT_ON));
        host.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, KeyEvent.META_SHIFT_ON));
        host.activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
        host.frames(1);
    }

    /**
     * With an editor in the world scene's overlay (no line of the program creates one; the
     * test has the world build its kind 22) the world opens it as level flag 4 does
     * (updateOverlayState): it builds its panels and palettes from the level's types, shows its
     * command handles and enters edit mode on the level being played. Shift+S starts the area
     * selection; the Done command (handle 101, which nothing places on screen, so the test calls
     * it) saves the level as fp_level XML and leaves the editor, and the saved level loads back.
     * Before that a tap selects a card, a drag moves it, its contact properties are edited,
     * Shift+C and Shift+V copy and paste it (the copy is then selected) and the Delete key (handle
     * 102) removes the copy again.
     */
    @Test
    public void editorOpensOverTheLevel() throws Exception {
        host = GameHost.startAtMainMenu();
        openWorldOneGrid();
        host.tapOn("1");
        assertTrue(host.waitFor(() -> host.currentScene() == 553, 5000));
        host.tapOn("Next");
        assertTrue(host.waitFor(() -> host.currentScene() == 556, 5000));
        host.frames(1500);
        // The first level's hint lies over the world; the player closes it.
        host.tapOn("Cancel");
        host.frames(500);
        GameWorldScene world = (GameWorldScene) host.screen().getCurrentLayer();
        AbstractSceneEditor editor = (AbstractSceneEditor) world.createChild(22, 0, new ItemRef());
        setField(GameWorldScene.class, world, "overlay", editor);
        world.updateOverlayState();
        assertTrue(host.waitFor(editor::isEditing, 3000));
        assertSame(worlds().getSession(), editor.getEditedScene());
        assertNotNull(host.find("Select area"));
        assertTrue(host.show(), host.find("Ground").width > 0);
        assertNull(host.show(), host.find("#ERR#"));

        // The edited level's camera takes its place over the level in the next frame; then a tap
        // on the level's last card (at the left edge) selects it; it is copied, pasted and deleted.
        host.frames(100);
        host.tap(87, 290);
        Method selected = AbstractSceneEditor.class.getDeclaredMethod("getSelectedNodes", int.class);
        selected.setAccessible(true);
        ObjectBlockList cards = (ObjectBlockList) selected.invoke(editor, 2);
        assertEquals(1, cards.size());
        // A drag moves the selected card with the finger, on both axes at the same scale; a drag
        // back puts it where it was.
        SceneNode card = (SceneNode) cards.get(0);
        VecF3D from = new VecF3D(), to = new VecF3D();
        card.getWorldTransform().getTranslation(from);
        host.drag(87, 290, 300, 190, 500);
        card.getWorldTransform().getTranslation(to);
        assertTrue(from.x + " -> " + to.x, to.x > from.x + 1);
        assertEquals(100f / 213, (to.y - from.y) / (to.x - from.x), 0.01f);
        host.drag(300, 190, 87, 290, 500);
        card.getWorldTransform().getTranslation(to);
        assertEquals(from.x, to.x, 0.05f);
        assertEquals(from.y, to.y, 0.05f);
        // What the properties handle (115, shown without a label) does: the card's contact
        // properties open; a tap on Strength steps it up by one; Back closes them.
        Method properties = AbstractSceneEditor.class.getDeclaredMethod("handleSingleSelection", ObjectBlockList.class);
        properties.setAccessible(true);
        assertTrue((Boolean) properties.invoke(editor, selected.invoke(editor, 3)));
        assertTrue(host.waitFor(() -> host.hasLayer(583), 3000));
        host.frames(1500);
        GameHost.Item strength = null;
        for (GameHost.Item item : host.items(583)) {
            strength = item.text.startsWith("Strength") ? item : strength;
        }
        float before = ((PhysicsActor) card).getStrength();
        host.tap(strength.centerX(), strength.centerY());
        assertTrue(before + " -> " + ((PhysicsActor) card).getStrength(),
                host.waitFor(() -> ((PhysicsActor) card).getStrength() == (int) before + 1, 1000));
        host.key("BACK");
        assertTrue(host.waitFor(() -> !host.hasLayer(583), 3000));
        shiftKey(KeyEvent.KEYCODE_C);
        shiftKey(KeyEvent.KEYCODE_V);
        host.key("DEL");
        assertEquals(0, ((ObjectBlockList) selected.invoke(editor, 2)).size());

        shiftKey(KeyEvent.KEYCODE_S);
        Method area = AbstractSceneEditor.class.getDeclaredMethod("isFirstSelected");
        area.setAccessible(true);
        assertTrue((Boolean) area.invoke(editor));

        MapLoaderBase maps = (MapLoaderBase) ((GameScreenBase) host.engine.getController()).getView();
        int index = LevelSetManager.getLevelSetFactory().toIndex(0, 0, 0);
        int[] grades = maps.applyModel(index, null, false).getScoreGrades();
        assertTrue(editor.confirmEdit());
        assertTrue(host.waitFor(() -> !editor.isEditing(), 3000));
        String xml = new String(Files.readAllBytes(new File(host.activity.getFilesDir(), "Level_1_01.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<fp_level") && xml.contains("type=\"LAUNCHER\""));
        assertEquals(xml, 5, xml.split("type=\"CARD\"").length - 1);
        assertTrue(xml, xml.contains("S52_HEARTS_KING") && !xml.contains("stringID=\"#0\""));
        // Hands without a rank are written with the lowest rank, which reads back as the same grade.
        assertTrue(xml, xml.contains("scoreGrades=\"PAIR:2,TWO_PAIR:2,"));
        int[] saved = maps.applyModel(index, null, false).getScoreGrades();
        assertEquals(grades[0], saved[0]);
        assertEquals(grades[1], saved[1]);
        assertEquals(556, host.currentScene());
    }
}
