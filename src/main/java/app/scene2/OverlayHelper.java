/*
 * Static helpers that decide whether a container scene needs an overlay and build the layout nodes
 * for it. Nodes are added to the default item of the scene's primary layer set. hasOverlayContent
 * gates applyOverlayIfNeeded. buildCombinedLayer stacks up to two caller-built nodes in a list and
 * wraps the result in a margin. buildMaskLayer makes a fixed bounds box centred on the origin. The
 * two create methods return an effect node or null, using the same purchase-catalog and
 * status-listener conditions that hasOverlayContent combines.
 */
package app.scene2;

import ads.auction.SlotMath;
import ads.config.AppEngine;
import ads.loader.GameScene;
import ads.loader.UiScene;
import ads.request.GameManager;
import ads.trajectory.GameScreenBase;
import app.scene.ContainerScene;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import ui.layout.FixedBoundsLayout;
import ui.layout.ListLayout;
import ui.layout.MarginLayout;

public class OverlayHelper extends SlotMath {

    public static void applyOverlayIfNeeded(ContainerScene gameScene) {
        if (OverlayHelper.hasOverlayContent(gameScene.getSceneSession())) {
            gameScene.getPrimaryLayerSet().getDefaultItem().addNode(OverlayHelper.buildMaskLayer(gameScene));
        }
    }

    /**
     * Either node may be null. If both are null, buildCombinedLayer returns null and that null is
     * what reaches addNode.
     */
    public static void addCombinedOverlay(ContainerScene gameScene, SceneNode sceneNode, SceneNode sceneNode2) {
        gameScene.getPrimaryLayerSet().getDefaultItem().addNode(OverlayHelper.buildCombinedLayer(gameScene, sceneNode, sceneNode2));
    }

    public static SceneNode createIacDefaultLayer(GameScene gameScene) {
        PurchaseManager localPurchaseManager = gameScene.getSceneSession().getInputSystem();
        // Effect 75 is built only when a purchase manager exists, is ready and its catalog holds
        // an IAC_DEFAULT item. Otherwise the method returns null.
        return localPurchaseManager != null && localPurchaseManager.isReady() && localPurchaseManager.getProducts().getItemByKey("IAC_DEFAULT") != null ? gameScene.createEffect(75) : null;
    }

    public static SceneNode createConditionalLayer(GameScene gameScene) {
        // Casts the session controller to GameScreenBase, so any other controller type throws
        // ClassCastException. Returns null when the level has no status listener.
        return ((GameScreenBase) gameScene.getSceneSession().getController()).getLevel().getStatusListener() != null ? gameScene.createEffect(83) : null;
    }

    private static SceneNode buildCombinedLayer(GameScene gameScene, SceneNode sceneNode, SceneNode sceneNode2) {
        UiScene localUiScene = gameScene.getSceneContext();
        SceneNode sceneNode3 = sceneNode;
        // With both nodes, the second is reset before its bounds height is read as the list axis
        // size. With only one node, that node is used alone without a list.
        if (sceneNode != null && sceneNode2 != null) {
            // stack both nodes in a two-element list
            ListLayout localListLayout = (ListLayout) localUiScene.createElement(23);
            sceneNode2.reset();
            localListLayout.initCapacity(2, false);
            localListLayout.setListAxis(0, sceneNode2.getBoundsNode().getSizeY() * 1.0f, 12);
            localListLayout.setAt(2, 128);
            localListLayout.addChild(sceneNode);
            localListLayout.addChild(sceneNode2);
            sceneNode3 = localListLayout;
        } else if (sceneNode == null) {
            sceneNode3 = sceneNode2;
        }
        if (sceneNode3 != null) {
            // The margin is 15.36 times the axis-1 scale on the second and fourth sides, and 0 on
            // the other two. For example, a scale of 2 gives 30.72.
            MarginLayout margin = (MarginLayout) localUiScene.newObjectOfSubtype(26, 1);
            float f4 = localUiScene.getScale(1) * 15.36f;
            margin.setMargin4(0.0f, f4, 0.0f, f4);
            margin.initCapacity(1, false);
            margin.addChild2(sceneNode3);
            sceneNode3 = margin;
        }
        return sceneNode3;
    }

    private static SceneNode buildMaskLayer(GameScene gameScene) {
        UiScene localUiScene = gameScene.getSceneContext();
        FixedBoundsLayout bounds = (FixedBoundsLayout) localUiScene.newObjectOfSubtype(28, 0);
        // Width comes from the axis-0 scale and height from the axis-1 scale. With both scales at
        // 1 the box is 20.48 by 216.576, spanning -10.24 to 10.24 and -108.288 to 108.288.
        float f2 = localUiScene.getScale(0) * 20.48f;
        float f4 = localUiScene.getScale(1) * 216.576f;
        // bounds centred on the origin
        bounds.setFixedBounds(-f2 / 2.0f, -f4 / 2.0f, f2 / 2.0f, f4 / 2.0f);
        return bounds;
    }

    public static boolean hasOverlayContent(AppEngine localAppEngine) {
        GameManager currentSession = ((GameScreenBase) localAppEngine.getController()).getGameState().getCurrentLevel();
        boolean bl = currentSession != null && currentSession.getStatusListener() != null;
        PurchaseManager localPurchaseManager = localAppEngine.getInputSystem();
        // Returns true whenever a ready purchase catalog contains IAC_DEFAULT. Otherwise it falls
        // back to whether a current level exists and has a status listener.
        return localPurchaseManager == null || !localPurchaseManager.isReady() || localPurchaseManager.getProducts().getItemByKey("IAC_DEFAULT") == null ? bl : true;
    }
}
