package localization;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.files.FileLoader;
import app.resource.AsyncResourceBank;
import app.resource.ResourceBank;
import app.resource2.NativeResourceLoader;

/**
 * The string tables as the engine wires them (AppEngine.initSubsystems: the platform loader, the
 * record loader, then the localized resources), reading a string set in the assets' XML format.
 * The set is written to the files directory, so its key takes the "dpsf" scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizedResourcesTest {

    private static final String SET = "<resources>\n"
            + "    <set setname=\"Words\">\n"
            + "        <resource intIDNum=\"101\" type=\"string\">\n"
            + "            <value locale=\"en\">Play</value>\n"
            + "            <value locale=\"de\">Spielen</value>\n"
            + "        </resource>\n"
            + "    </set>\n"
            + "</resources>\n";

    private ResourceBank bank;
    private LocalizedResources strings;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput("Words.xml", 0)) {
            out.write(SET.getBytes(StandardCharsets.UTF_8));
        }
        bank = new AsyncResourceBank();
        bank.addLoader(new NativeResourceLoader(context));
        bank.addLoader(new FileLoader(bank));
        strings = new LocalizedResources(bank);
        bank.addLoader(strings);
        strings.addKey("dpsf:/Words");
    }

    @After
    public void tearDown() {
        bank.destroy();
    }

    /**
     * What a scene change does: the scene's resources are requested (BaseScene.attachScene), the
     * loading screen processes one request per tick, then the bank is handed back.
     */
    private void load() {
        strings.resolveIds(bank);
        bank.updateFlags(0, 0);
        for (int tick = 0; bank.getCount() > 0 && tick < 100; tick++) {
            bank.requestResource(0, true, 1);
        }
        strings.onBankChanged(bank);
    }

    @Test
    public void readsTheStringOfTheCurrentLocaleAndFollowsASwitch() {
        strings.setLocale("en");
        load();
        assertEquals("Play", strings.getString(101));
        strings.setLocale("de");
        load();
        assertEquals("Spielen", strings.getString(101));
    }

    @Test
    public void aMissingIdGivesTheErrorMark() {
        strings.setLocale("en");
        load();
        assertEquals("#ERR#", strings.getString(102));
    }
}
