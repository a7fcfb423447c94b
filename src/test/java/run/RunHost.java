package run;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.config.BaseScene;
import ads.item.TextLabel;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import ads.util.ObjectBlockList;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import platform.AndroidPane;
import platform.GameActivity;

/**
 * The host behind ./run: starts the game's Activity under Robolectric on a landscape phone
 * screen, plays Android's surface and GL thread (the surface callbacks, then one frame after the
 * other at the game's rate) and reads script lines from the file named by -Drun.script:
 * {@code wait MS}, {@code tap X Y}, {@code drag X1 Y1 X2 Y2 MS}, {@code key NAME} (BACK,
 * VOLUME_UP, ...), {@code quit}. After each line it prints the open screen, its scenes and the
 * visible texts and buttons with their rectangles. Skipped unless run.script is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class RunHost {

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private AppEngine engine;
    private View view;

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
        start();
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (!step(line.split("\\s+")) || activity.isFinishing()) {
                break;
            }
            show();
        }
        if (activity.isFinishing()) {
            System.out.println("(the Activity finished)");
        }
        controller.pause().stop().destroy();
    }

    /** Creates and shows the Activity, then gives its view a surface the size of the screen. */
    private void start() throws Exception {
        // Android's media framework plays the game's sounds; here every sound is a second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        engine = activity.getEngine();
        view = ((AndroidPane) engine.getSceneManager()).getGameView();
        System.out.println("DBG renderer=" + engine.getController().getRenderer() + " handle=" + engine.getRenderContext().getHandle() + " delegate=" + engine.getScreen().getRenderHost().getDelegate() + " rc=" + engine.getRenderContext());
        if (view instanceof GLSurfaceView) {
            // The host's frames replace those of Android's GL thread.
            Field thread = GLSurfaceView.class.getDeclaredField("mGLThread");
            thread.setAccessible(true);
            Object glThread = thread.get(view);
            glThread.getClass().getDeclaredMethod("requestExitAndWait").invoke(glThread);
        }
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        if (view instanceof SurfaceHolder.Callback) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            ((SurfaceHolder.Callback) view).surfaceCreated(holder);
            ((SurfaceHolder.Callback) view).surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
        System.out.println("started: screen " + width + "x" + height + ", view "
                + (view == null ? "none" : view.getClass().getSimpleName()));
        show();
    }

    private boolean step(String[] w) {
        switch (w[0]) {
        case "wait":
            frames(Integer.parseInt(w[1]));
            return true;
        case "tap":
            touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
            frames(1);
            touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
            frames(1);
            return true;
        case "drag": {
            float x1 = f(w[1]), y1 = f(w[2]), x2 = f(w[3]), y2 = f(w[4]);
            int steps = Math.max(1, Integer.parseInt(w[5]) / frameMs());
            touch(MotionEvent.ACTION_DOWN, x1, y1);
            for (int i = 1; i <= steps; i++) {
                frames(1);
                touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            }
            frames(1);
            touch(MotionEvent.ACTION_UP, x2, y2);
            frames(1);
            return true;
        }
        case "key": {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            frames(1);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            frames(1);
            return true;
        }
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

    private int frameMs() {
        int rate = engine.getCurrentFrameRate();
        return rate > 0 ? 1000 / rate : 33;
    }

    /** Runs frames for at least ms milliseconds (one frame for 1). */
    private void frames(int ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            long start = System.currentTimeMillis();
            if (view instanceof GLSurfaceView.Renderer) {
                ((GLSurfaceView.Renderer) view).onDrawFrame(null);
            } else {
                engine.tickFrame();
            }
            // What the game posted to the UI thread runs between frames.
            ShadowLooper.idleMainLooper();
            long rest = frameMs() - (System.currentTimeMillis() - start);
            if (rest > 0) {
                SystemClock.sleep(rest);
            }
        } while (System.currentTimeMillis() < end && !activity.isFinishing());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Prints the top screen, its scenes and their visible texts and buttons. */
    private void show() {
        BaseScene game = engine.getController();
        AppScreen screen = game == null ? null : game.peekScene();
        if (screen == null) {
            System.out.println("  no screen open");
            return;
        }
        System.out.println("  screen " + screen.getClass().getSimpleName() + " " + screen.getName());
        for (int i = 0, n = screen.getLayerCount(); i < n; i++) {
            GameScene scene = screen.getLayer(i);
            System.out.println("    scene " + scene.getClass().getSimpleName() + " " + scene.getName()
                    + (scene == screen.getCurrentLayer() ? " (current)" : ""));
            dump(scene, "      ");
        }
    }

    private void dump(SceneNode node, String indent) {
        if (!node.isVisible()) {
            return;
        }
        if (node instanceof TextLabel && ((TextLabel) node).getPart() != null) {
            System.out.println(indent + "text \"" + ((TextLabel) node).getPart() + "\" " + rect(node));
        } else if (node instanceof ListItemWidget) {
            ItemData data = ((ListItemWidget) node).getData();
            String text = data == null ? "" : data.text != null ? data.text
                    : data.anchor != null ? data.anchor.toString() : "";
            System.out.println(indent + "button \"" + text + "\" " + rect(node));
        }
        ObjectBlockList children = node.getChildren();
        for (int i = 0, n = children == null ? 0 : children.size(); i < n; i++) {
            Object child = children.get(i);
            if (child instanceof SceneNode) {
                dump((SceneNode) child, indent);
            }
        }
    }

    /** The node's bounds on the screen: x, y, width, height. */
    private static String rect(SceneNode node) {
        BoundingBox local = node.getBoundsNode();
        if (local == null) {
            return "[?]";
        }
        BoundingBox box = (BoundingBox) local.transformedCopy(node.getWorldTransform());
        return "[" + Math.round(box.minX) + "," + Math.round(box.minY) + " "
                + Math.round(box.maxX - box.minX) + "x" + Math.round(box.maxY - box.minY) + "]";
    }
}
