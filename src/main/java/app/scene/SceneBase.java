/*
 * A list item widget whose slot 0 holds a root node. Setting slot 0 caches the first TextLabel and
 * the IndexedPainter found under that root, and setValue pushes the current position into both
 * when it is in range. The root is created on enter through the menu screen's custom layout when
 * it is missing, and deactivate2 tears it down. Input events with step codes move the state back
 * or forward unless flag 4194304 is set.
 */
package app.scene;

import ads.item.TextLabel;
import ads.loader.Filterable;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import app.pool.PooledItem;
import app.format.FormatPart;
import app.layout.Drawable2;
import app.listeners.ApplyListener;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.slot.SpriteManager;
import ads.config.AppScreen;
import ads.item.IndexedPainter;
import timing.TimedTask;
import text.layout.TextLayout;

public class SceneBase
        extends ListItemWidget implements Filterable, Drawable2 {
    public SceneBase(MenuScreen context, int subId, int typeId, ItemData data) {
        super(context, subId, typeId, data);
        setAt(2, 640);
        // The capacity comes from the overridable getInitialCapacity, which defaults to 1, so slot
        // 0 exists.
        initCapacity(getInitialCapacity(), false);
        ensureGroup();
        setPendingIndex(0);
        context.applyDefaultLayout(this, data);
    }

    @Override
    public boolean isActive3() {
        return false;
    }

    @Override
    public SceneNode getRootNode() {
        return childAt(0);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // When the base class reports exactly one entry and a sprite is cached, the sprite's count
        // is used instead. For example, a base count of 1 with a 5-entry sprite gives 5.
        if (count == 1 && sprite != null) {
            count = sprite.getCount();
        }
        return count;
    }

    @Override
    public final TextLabel getDelegate() {
        return label;
    }

    @Override
    public void attach(TextLayout layout) {
        super.attach(layout);
        if (label != null) {
            label.attach(layout);
        }
    }

    @Override
    public boolean acceptsAll(int i) {
        return true;
    }

    @Override
    public SceneNode setChildAt(int i, SceneNode node) {
        SceneNode old = super.setChildAt(i, node);
        // Only slot 0 updates the cached label and sprite, and a null node clears both.
        if (i == 0) {
            if (node == null) {
                label = null;
                sprite = null;
            } else {
                // The first match for 112 becomes the label. It is bound as the delegate and set
                // to the current position before the sprite is looked up with indexHint and 113.
                TextLabel found = (TextLabel) SceneNodes.queryFirstAt(node,
                        112, -2);
                label = found;
                if (found != null) {
                    bindDelegate(found);
                    updateLabel();
                }
                sprite = (IndexedPainter) SceneNodes.getAt(node, indexHint, 113,
                        -2);
            }
        }
        return old;
    }

    @Override
    public int acceptsAny(SceneNode node, int i) {
        if (i == 0) {
            // For i equal to 0, the state animates to 1 when flag 4194304 is clear and to 0 when
            // it is set. The method returns 1 for every input.
            setStateAndAnimate(!containsAny(4194304) ? 1 : 0);
        }
        return 1;
    }

    @Override
    public void setValue(int i) {
        super.setValue(i);
        updateLabel();
        updateSprite();
    }

    @Override
    public void setPart(FormatPart part) {
        if (label != null) {
            // The label receives the part before the base class does.
            label.setPart(part);
        }
        super.setPart(part);
    }

    @Override
    public void setActive2(boolean active) {
        super.setActive2(active);
        // Requires a root node in slot 0.
        getRootNode().markNeedsUpdate();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The root is built only when it is missing. setMode(getMode()) then reapplies the current
        // mode so that it reaches the new root.
        if (getRootNode() == null) {
            MenuScreen scene = (MenuScreen) getScene();
            scene.attachCustomLayout(this);
            setMode(getMode());
        }
    }

    protected void onSlotStop(int i) {
        SpriteManager spriteManager = getOwner().getContext().getController()
                .getSceneController();
        // Does nothing when the controller has no sprite manager.
        if (spriteManager != null) {
            spriteManager.stopSlot(i);
        }
    }

    public SceneNode createNode() {
        return ((MenuScreen) getScene()).createWidget(first(),
                second(), getData());
    }

    @Override
    public void onEvent(PooledItem event) {
        // Events with any bit of 0x1af0 set go straight to setPayload. Any other event needs a
        // format part of more than one entry, index 1 and a transparent layer, or it returns with
        // no payload.
        if ((event.index & 0x1af0) == 0) {
            FormatPart formatPart = getPart();
            if (formatPart == null || formatPart.size() <= 1 ||
                    event.index != 1 || !getScene().getContext().getController().isTransparentLayer()) {
                return;
            }

            // Codes 65538 and 65539 step the selection back and forward.
            TimedTask timer = (TimedTask) event;
            switch (timer.depth) {
                case 65538:
                    if (!containsAny(4194304)) {
                        setStateAndAnimate(-1);
                    }
                    break;

                case 65539:
                    if (!containsAny(4194304)) {
                        setStateAndAnimate(1);
                    }
                    break;

                // Unknown codes also return without a payload.
                default:
                    return;
            }
        }

        event.setPayload(this);
    }

    /**
     * The submitted index is passed to the root node, which re-applies its mode for it.
     */
    @Override
    protected void applyPendingIndex(int index) {
        SceneNode root = getRootNode();
        if (root != null) {
            root.refreshIndex(index);
        }
    }

    protected int getInitialCapacity() {
        return 1;
    }

    protected final AppScreen getAppScreen() {
        return (AppScreen) getRootScene();
    }

    @Override
    public boolean hasPendingMode() {
        // Mode 2 counts as pending unless flag 4194304 is set. Otherwise the base class decides.
        if (!containsAny(4194304)) {
            int state = getMode();
            if (state == 2) {
                return true;
            }
        }
        return super.hasPendingMode();
    }

    protected final GameScene getCurrentLayerScene() {
        return getAppScreen().getCurrentLayer();
    }

    @Override
    public void deactivate2() {
        super.deactivate2();
        // The root is first cleared from slot 0, which drops the cached label. It is then
        // detached, removed as a component if it is an ApplyListener, and released last.
        SceneNode oldRoot = getRootNode();
        if (oldRoot != null) {
            setRootChild(null);
            MenuScreen scene = (MenuScreen) getScene();
            scene.releaseNode(oldRoot, this);
            if (oldRoot instanceof ApplyListener) {
                removeComponent((ApplyListener) oldRoot);
            }
            oldRoot.release();
        }
    }

    protected boolean tryActivate(GameScene scene) {
        // A null or transitioning scene returns false and activates nothing.
        if (scene != null && !scene.isTransitioning()) {
            AppScreen appScreen = getAppScreen();
            appScreen.activate(scene);
            return true;
        }
        return false;
    }

    public void setRootChild(SceneNode sceneNode) {
        setChildAt(0, sceneNode);
    }

    public void setIndexHint(int index) {
        indexHint = index;
    }

    protected void updateSprite() {
        if (sprite == null) {
            return;
        }

        // A position outside 0 to count minus one leaves the sprite unchanged. For example, a
        // position of -1 does nothing.
        int pos = getPosition();
        if (pos >= 0 && pos < sprite.getCount()) {
            sprite.setIndex(pos);
        }
    }

    protected void updateLabel() {
        if (label == null) {
            return;
        }

        int pos = getPosition();
        // The label's getFontHeight value serves as the exclusive upper bound for the position.
        if (pos >= 0 && pos < label.getFontHeight()) {
            label.setValue(pos);
        }
    }

    private TextLabel label;
    private IndexedPainter sprite;
    /**
     * Read only when slot 0 is set, so it must be set before the root node is.
     */
    private int indexHint;
}
