/*
 * Screen that hosts one game scene, either as its own root layer or, when the display attribute
 * singleSceneScreensNested is set, as a separate layer under a root built from scene 518.
 * getCurrentLayer reports the scene field, so activation, command handling and background
 * replacement act on the scene rather than on the root. Command 100 on the scene arms an exit. A
 * later command 0 then runs applyFlags, which queues the scene's background command when the
 * screen has no content.
 */
package ads.trajectory;

import ads.config.AppScreen;
import ads.config.ScreenCommand;
import ads.config.ScreenHost;
import ads.config.ScreenParams;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.UiScene;
import ads.render.WordFlags;
import app.listeners.ApplyTarget;

public class AppScreenScene extends AppScreen {
    private final GameScene scene;

    /**
     * Stays set once command 100 arms it, so each later command 0 on the scene triggers
     * applyFlags(1).
     */
    private boolean exitPending;

    public AppScreenScene( ScreenHost controller , int id, int flags, ScreenParams params ,
                           int sceneId, int sceneFlags) {
        this(controller, id, flags, params, sceneId, sceneFlags, params.getData());
    }

    public AppScreenScene(ScreenHost control, int screenId, int screenFlags, ScreenParams content,
                          int sceneId, int sceneFlags, ItemRef spec) {
        // In nested mode the root takes scene 518 with flags 0, and the requested id and flags go
        // to the separate layer created below.
        super(control, screenId, screenFlags, content,
                control.getDisplayConfig().getAttributes().getBoolean("singleSceneScreensNested") ? 518 : sceneId,
                control.getDisplayConfig().getAttributes().getBoolean("singleSceneScreensNested") ? 0 : sceneFlags, spec);

        setName("AppScreenScene");

        final UiScene resMgr = control.getDisplayConfig();
        scene = !resMgr.getAttributes().getBoolean("singleSceneScreensNested") ?
                getRootLayer() :
                createLayer(sceneId, sceneFlags, spec);

        final GameScene rootLayer = getRootLayer();
        // In non-nested mode the scene is the root layer itself, so the overlay bounds and root
        // adjustments below are skipped.
        if (scene != rootLayer) {
            final boolean isOverlay = scene.isOverlay();
            if (isOverlay) {
                scene.setBackgroundBounds(resMgr.getStyleBox("sceneOverlayControllerBBoxCoverage"));
            }

            rootLayer.setAt(3, 2);
            // Scene 556 is checked before the overlay case, so its root keeps background 5 even
            // when the scene is a full-coverage overlay.
            if (sceneId == 556) {
                rootLayer.setAt(3, 256);
                rootLayer.setBackgroundId(5);

            } else if ((isOverlay) && (scene.getTargetId() != -1) && (scene.isFullCoverage())) {
                rootLayer.clearBackground();
                scene.clearSecondaryIds();

            }

            //  Hide the background layer behind a transparent scene.
            final WordFlags bgLayer = getBackLayer();
            if ((bgLayer != null) && (scene.isTransparent())) {
                bgLayer.clearAt(3, 25165824);
            }
        }
    }

    @Override
    protected void activateRoot() {
        super.activateRoot();

        // The superclass activates the root; a separate scene layer needs its own activation.
        if (getRootLayer() != scene) {
            activate(scene);
        }
    }

    @Override
    public void apply(ApplyTarget target, int contextId, int commandId) {
        super.apply(target, contextId, commandId);

        if (target == scene) {
            if (commandId == 100) {
                exitPending = true;

            } else if ((commandId == 0) && (exitPending)) {
                applyFlags(1);

            }
        }
    }

    @Override
    public boolean applyFlags(final int params) {
        final ScreenCommand bgCommand = getCurrentLayer().getBackground();
        final boolean replace = (bgCommand != null) && (getContent() == null);
        if (replace) {
            queueCommand(bgCommand);

            return true;
        }

        return super.applyFlags(params);
    }

    @Override
    public GameScene getCurrentLayer() {
        return scene;
    }
}
