package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import run.GameHost;
import run.HostGles20;

/**
 * The screen stack's commands (ScreenCommand flags 1 replace the top, 2 push, 4 back to a scene
 * kind), queued by the top screen as the scenes queue them, from the main menu (521) to the help
 * menu (549) and its instructions (550). The scenes load and open only with frames drawn, so the
 * game runs under GameHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class SceneStackTest {

    private GameHost host;
    private BaseScene game;
    private AppScreen menu;

    @Before
    public void startAtMainMenu() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 12000));
        game = host.engine.getController();
        menu = host.screen();
    }

    @After
    public void close() {
        host.close();
    }

    /** Queues the command on the top screen and returns the next top screen, of the kind. */
    private AppScreen run(ScreenCommand command, int kind) {
        AppScreen top = host.screen();
        top.queueCommand(command);
        assertTrue(host.waitFor(() -> host.screen() != top && host.currentScene() == kind, 10000));
        return host.screen();
    }

    private static ScreenCommand command(int flags, int kind) {
        return new ScreenCommand(flags, new ScreenParams(kind));
    }

    @Test
    public void pushKeepsTheScreenBelow() {
        run(command(2, 549), 549);
        assertEquals(2, game.getSceneCount());
        assertSame(menu, game.getSceneAt(1));
    }

    @Test
    public void replaceSwapsOnlyTheTop() {
        AppScreen help = run(command(2, 549), 549);
        AppScreen instructions = run(command(1, 550), 550);
        assertNotSame(help, instructions);
        assertEquals(2, game.getSceneCount());
        assertSame(menu, game.getSceneAt(1));
    }

    @Test
    public void backUnwindsToTheNearestScreenOfTheKind() {
        AppScreen help = run(command(2, 549), 549);
        run(command(2, 550), 550);
        run(command(2, 549), 549);
        assertSame(help, run(ScreenCommand.forScreen(549), 549));
        assertEquals(2, game.getSceneCount());
        assertSame(menu, game.getSceneAt(1));
    }
}
