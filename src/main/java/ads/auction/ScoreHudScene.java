/*
 * In-game HUD layer that switches two hint sprites, effects 135 and 136, according to the current
 * weapon's launch state. It also cycles launcher fire modes on button 137 and routes the other
 * handled buttons to the back action. onBeforeUpdate creates both sprites, so it must run before
 * onStateChanged can show or hide them. trajectoryEnabled is fixed at construction. When it is
 * set, teardown and a matching apply call re-enable mode through onModeChanged(true), and
 * showOverlay always disables the mode first.
 */
package ads.auction;

import app.listeners.ApplyTarget;
import app.math.MathUtil;
import app.scene.GameWorldScene;
import app.scene.MenuScreen;
import app.scene4.BaseGameUI;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import ads.collections.IntPairSet;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.request.GameLevel;
import ads.util.ObjectBlockList;
import com.nornetor.jmes.math.vec.VecF3D;
import game.launcher.AmmoLauncher;
import game.launcher.AbstractWeapon;

public class ScoreHudScene extends GameWorldScene {
    /**
     * The flag pairs include ids 56, 135 and 136, which shouldDismiss routes to the back action.
     */
    private static final IntPairSet FLAGS_STATIC = new IntPairSet(new int[] {591, -2,
            508, 134, 508, 56, 508, 135, 508, 136, 528, 0 });

    private ListItemWidget topSprite;
    private ListItemWidget bottomSprite;
    /**
     * Gates the sprite switching in onStateChanged; while false, only the back-action path
     * remains.
     */
    private boolean autoHide = true;
    /**
     * True when the input manager lacks feature 1; it is computed once in the constructor.
     */
    private final boolean trajectoryEnabled;

    public ScoreHudScene(MenuScreen screen, int width, int height, ItemRef ref) {
        super(screen, width, height, ref);
        setAt(3, 32768);
        setSlotBuffer(0, FLAGS_STATIC);
        setSlotValue(1, 0);
        setNextIds(569, 0);
        trajectoryEnabled = !getSceneSession().getInputManager().hasFeature(1);
    }

    private void applyHiddenFlag(ListItemWidget widget) {
        // Only on a TV platform is the widget's group flagged, its active parent set to state 1
        // and the group activated; elsewhere nothing changes.
        if (getSceneSession().isTvPlatform()) {
            app.gesture.SceneNode group = widget.getGroup();
            group.set(33554432);
            group.getActiveParent().setState(1);
            group.activate();
        }
    }

    @Override
    protected void teardownScene() {
        super.teardownScene();
        if (trajectoryEnabled) {
            onModeChanged(true);
        }
    }

    @Override
    protected void onBeforeUpdate() {
        super.onBeforeUpdate();
        getSceneContext();
        SlotHolder slotHolder = getPrimaryLayerSet();
        slotHolder.set(2097152);
        int priority = slotHolder.getPriority();
        // A priority of -1 means there is no priority item, so no axis is reset.
        if (priority != -1) {
            slotHolder.getItemAt(priority).setAxis(new VecF3D(0.0F, 0.0F, 0.0F));
        }
        // New sprite widgets are created on each call, and later onStateChanged checks compare
        // root children against these current references.
        topSprite = createEffect(135);
        bottomSprite = createEffect(136);
    }

    @Override
    public void apply(ApplyTarget target, int kind, int state) {
        super.apply(target, kind, state);
        // Requires target to be both a GameScene and a BaseGameUI, kind 3 and state 2.
        if (target instanceof GameScene && state == 2
                && target instanceof BaseGameUI && kind == 3 && trajectoryEnabled) {
            onModeChanged(true);
        }
    }

    @Override
    protected void showOverlay() {
        onModeChanged(false);
        super.showOverlay();
    }

    @Override
    protected void onStateChanged(int delta) {
        super.onStateChanged(delta);
        AbstractWeapon tower = getHud();
        // A disabled weapon leaves the HUD untouched. Flag 32 at index 3 triggers the back action,
        // but only when delta is positive.
        if (!tower.isDisabled()) {
            if (tower.containsAnyAt(3, 32)) {
                if (delta > 0) {
                    handleBackAction();
                }
            } else if (autoHide) {
                SceneNode root = getPrimaryLayerSet().getDefaultItem();
                boolean fireMode = tower.containsAnyAt(3, 2048);
                boolean hasFrontSlots = tower.getFrontSlots().size() > 0;
                // When ready to launch, the top sprite is removed and the bottom one is shown,
                // flagged as hidden unless fire mode is on. When not ready, the bottom sprite is
                // dropped only in fire mode. The top sprite appears when launching is locked, or
                // when the first launcher has nothing available and there are no front slots.
                if (tower.isLaunchReady()) {
                    if (root.containsChild(topSprite)) {
                        root.removeChild2(topSprite);
                    }
                    if (!root.containsChild(bottomSprite)) {
                        root.addChild2(bottomSprite);
                        if (!fireMode) {
                            applyHiddenFlag(bottomSprite);
                        }
                    }
                } else {
                    if (root.containsChild(bottomSprite) && fireMode) {
                        root.removeChild2(bottomSprite);
                    }
                    if ((tower.isLaunchLocked() || (tower.getFirstLauncher().countAvailable() == 0
                            && !hasFrontSlots)) && !root.containsChild(topSprite)) {
                        root.addChild2(topSprite);
                        applyHiddenFlag(topSprite);
                    }
                }
            }
        }
    }

    @Override
    protected void onModeChanged(boolean enabled) {
        super.onModeChanged(enabled);
        // Applies the same enabled value to both the world view and the overlay's primary item.
        applyEnabledToPair(getWorldView(), getOverlayLayer().getPrimary(), enabled);
    }

    protected final AbstractWeapon getHud() {
        return (AbstractWeapon) getCurrentState();
    }

    @Override
    public void finishExit() {
        super.finishExit();
    }

    @Override
    protected SlotHolder createMenuLayer() {
        SlotHolder layer = super.createMenuLayer();
        layer.createPrimary();
        layer.createSecondary();
        return layer;
    }

    @Override
    protected void registerScene() {
        super.registerScene();
    }

    @Override
    public void onBeforeOpen() {
        super.onBeforeOpen();
        PurchaseManager inputSystem = getSceneSession().getInputSystem();
        // A null or not-ready purchase manager skips the check. Owning "trajectory_extension" sets
        // the first launcher's fire mode to 1.
        if (inputSystem != null && inputSystem.isReady()
                && inputSystem.getProducts().isProductOwned("trajectory_extension")) {
            getHud().getFirstLauncher().setFireMode(1);
        }
    }

    @Override
    protected boolean shouldDismiss(SceneNode node) {
        boolean dismiss = super.shouldDismiss(node);
        int id = node.second();
        // Ids 56, 135 and 136 fall through to the back action and consume the event. Id 137
        // advances every launcher's fire mode, wrapped into 0 to 2 by MathUtil.wrapInt, and
        // consumes the event. Any other id returns the superclass result.
        if (id != 56) {
            switch (id) {
                case 135:
                case 136:
                    break;
                case 137: {
                    ObjectBlockList launchers = getHud().getLauncherList();
                    int count = launchers.size();
                    for (int i = 0; i < count; i++) {
                        AmmoLauncher launcher = (AmmoLauncher) launchers.get(i);
                        launcher.setFireMode(MathUtil.wrapInt(launcher.hasDefaultFireMode() + 1, 0, 2));
                    }
                    return true;
                }
                default:
                    return dismiss;
            }
        }
        // Only id 135 clears counter 0, and only when that counter is positive, before the back
        // action.
        if (id == 135) {
            GameLevel hudMenu = getHud();
            if (hudMenu.getCounter(0) > 0) {
                hudMenu.setCounter(0, 0);
            }
        }
        handleBackAction();
        return true;
    }
}
