/*
 * Checks how SaveData pages store their UserPreferences as files named after the page. A saved
 * page reads back its values, and page "0" alone falls back to the unsuffixed "preferences" file.
 * A missing or truncated file makes load return false while the preferences keep their defaults.
 * Each test builds a fresh engine on the Activity and writes any file it needs itself before
 * loading.
 */
package ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resource.ResourceUtil;
import platform.AndroidEngine;
import platform.GameActivity;

/**
 * A save page's preferences written and read as type-11 records in the files directory, with the
 * engine that the game's Activity builds (its lifecycle is not started).
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    private Context files;
    private BaseScene controller;

    @Before
    public void setUp() {
        // The Activity is built but not created, so no lifecycle callback runs; it serves only as
        // the Context for the engine and for file access.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        files = activity;
        controller = new AndroidEngine(activity).getController();
    }

    private void writeFile(String name, byte[] data) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file of that name.
        try (FileOutputStream out = files.openFileOutput(name, 0)) {
            out.write(data);
        }
    }

    @Test
    public void valuesWrittenAreReadBack() {
        SaveData page = new SaveData(controller, "1");
        page.getPreferences().setSetting("SOUND_VOLUME", 3);
        page.getPreferences().setString("LOCALE", "de");
        assertTrue(page.save());
        assertTrue(new File(files.getFilesDir(), "preferences_1").exists());
        SaveData reopened = new SaveData(controller, "1");
        assertTrue(reopened.load());
        assertEquals(3, reopened.getPreferences().getInt("SOUND_VOLUME"));
        assertEquals("de", reopened.getPreferences().getString("LOCALE"));
    }

    @Test
    public void page0FallsBackToTheUnsuffixedRecord() throws Exception {
        UserPreferences old = new SaveData(controller, "old").getPreferences();
        old.setSetting("SOUND_VOLUME_BACKGROUND", 2);
        // Type 0 with no key writes the plain record form, which the page load reads back.
        writeFile("preferences", ResourceUtil.serializeRecord(old, 0, null));
        SaveData page0 = new SaveData(controller, "0");
        assertTrue(page0.load());
        assertEquals(2, page0.getPreferences().getInt("SOUND_VOLUME_BACKGROUND"));
        // Page "1" has no file of its own and takes no fallback, so it fails to load.
        assertFalse(new SaveData(controller, "1").load());
    }

    @Test
    public void aMissingOrCorruptRecordLeavesTheDefaults() throws Exception {
        UserPreferences written = new SaveData(controller, "1").getPreferences();
        written.setSetting("SOUND_VOLUME", 1);
        byte[] record = ResourceUtil.serializeRecord(written, 0, null);
        // Only the first half of the record is written, so reading runs out of data.
        writeFile("preferences_2", Arrays.copyOf(record, record.length / 2));
        SaveData missing = new SaveData(controller, "1");
        SaveData corrupt = new SaveData(controller, "2");
        assertFalse(missing.load());
        assertFalse(corrupt.load());
        // 7 is the default volume, left in place by both failed loads.
        assertEquals(7, missing.getPreferences().getInt("SOUND_VOLUME"));
        assertEquals(7, corrupt.getPreferences().getInt("SOUND_VOLUME"));
    }
}
