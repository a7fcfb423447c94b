package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;

import ads.config.UserPreferences;
import run.GameHost;
import run.HostGles20;

/**
 * The start jobs through the Activity as the program joins it (GameHost plays Android's part,
 * as for ./run): splash and main menu, the loading screen, and the lifecycle, volume
 * keys and preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class GameActivityTest {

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

    /** The developer splash stays for the time the game sets, then the main menu opens. */
    @Test
    public void startShowsDeveloperSplashThenMainMenu() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 565, 2000));
        long shown = System.currentTimeMillis();
        int duration = host.engine.getScreen().getAttributes().getInt("APP_DEVELOPER_SCENE_DURATION");
        assertTrue(host.waitFor(() -> host.currentScene() != 565, duration + 3000));
        assertTrue(System.currentTimeMillis() - shown >= duration - 100);
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 10000));
        assertNotNull(host.find("Play"));
        assertNotNull(host.find("Settings"));
    }

    /** The loading screen shows while the main menu's resources load, then closes. */
    @Test
    public void loadingScreenShowsWhileResourcesLoad() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 520, 10000));
        assertNotNull(host.find("Loading..."));
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 10000));
        assertEquals(0, host.engine.getTaskQueue().getCount());
    }

    /**
     * Pause and resume reach the engine, audio focus is given up on stop and asked for again on
     * resume, the volume keys change SOUND_VOLUME, and the preferences saved when the Activity
     * stops are read back on the next start.
     */
    @Test
    public void lifecycleVolumeKeysAndPreferences() throws Exception {
        host = GameHost.start();
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 12000));
        host.controller.pause();
        assertTrue(host.engine.containsAny(1));
        host.controller.resume();
        assertFalse(host.engine.containsAny(1));
        host.frames(100);
        ShadowAudioManager audio = shadowOf((AudioManager)host.activity.getSystemService("audio"));
        ShadowAudioManager.AudioFocusRequest held = audio.getLastAudioFocusRequest();
        host.controller.pause().stop();
        assertSame(held.listener, audio.getLastAbandonedAudioFocusListener());
        host.controller.restart().start().resume();
        host.frames(100);
        assertNotSame(held, audio.getLastAudioFocusRequest());

        int volume = preferences().getInt("SOUND_VOLUME");
        host.key("VOLUME_DOWN");
        assertEquals(volume - 1, preferences().getInt("SOUND_VOLUME"));
        host.key("VOLUME_DOWN");
        assertEquals(volume - 2, preferences().getInt("SOUND_VOLUME"));
        host.key("VOLUME_UP");
        assertEquals(volume - 1, preferences().getInt("SOUND_VOLUME"));

        host.close();
        host = GameHost.start();
        assertEquals(volume - 1, preferences().getInt("SOUND_VOLUME"));
    }
}
