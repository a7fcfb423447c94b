package run;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The host behind ./run: starts the game's Activity under Robolectric on a landscape phone
 * screen (GameHost) and reads script lines from the file named by -Drun.script:
 * {@code wait MS}, {@code tap X Y}, {@code drag X1 Y1 X2 Y2 MS}, {@code key NAME} (BACK,
 * VOLUME_UP, ...), {@code quit}. After each line it prints the open screen, its scenes and the
 * visible texts and buttons with their rectangles. Skipped unless run.script is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class RunHost {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("run.script");
        Assume.assumeTrue("no run.script", script != null && !script.isEmpty());
        ShadowLog.stream = System.out;
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(script))) {
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line.trim());
            }
        }
        GameHost host = GameHost.start();
        System.out.println("started: screen " + host.getWidth() + "x" + host.getHeight() + ", view "
                + (host.getView() == null ? "none" : host.getView().getClass().getSimpleName()));
        System.out.print(host.show());
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (!step(host, line.split("\\s+")) || host.activity.isFinishing()) {
                break;
            }
            System.out.print(host.show());
        }
        if (host.activity.isFinishing()) {
            System.out.println("(the Activity finished)");
        }
        host.close();
    }

    private static boolean step(GameHost host, String[] w) {
        switch (w[0]) {
        case "wait":
            host.frames(Integer.parseInt(w[1]));
            return true;
        case "tap":
            host.tap(f(w[1]), f(w[2]));
            return true;
        case "drag":
            host.drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), Integer.parseInt(w[5]));
            return true;
        case "key":
            host.key(w[1]);
            return true;
        case "quit":
            return false;
        default:
            System.out.println("unknown line: " + String.join(" ", w));
            return true;
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
