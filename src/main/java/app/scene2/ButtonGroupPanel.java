/*
 * Pause-scene panel whose menu group holds a float animator, which becomes the menu container, and
 * a label with the current set and level indices. addExtraItem adds an effect carrying the ammo
 * plan, but only when a plan exists. On each bounds change, the root group's child 1 is pinned
 * near the right edge, at the top or the bottom depending on the title layer. Child 0 is centred
 * in the underlay region, and child 1 is enabled only in mode 2.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.request.LevelSetManager;
import ads.trajectory.GameScreenBase;
import ads.collections.IntPairSet;
import app.geom3d.BoundingBox;
import app.scene.PauseScene;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class ButtonGroupPanel extends PauseScene {
    /**
     * Two fixed pairs. Each panel gives its slot buffer a new IntPairSet built from these, not
     * this shared instance.
     */
    private static final IntPairSet slotPairs = new IntPairSet(
        new int[]{508,75, 508,83}
    );

    /**
     * Its six coordinates are passed with the panel bounds to lerpFrom in onBoundsChanged. Only
     * its max X comes from the underlayLeftThroughX attribute; the others are fixed at 0 or 1.
     */
    private final BoundingBox underlay;
    /**
     * Scratch box for the underlay part of the layout box.
     */
    private final BoundingBox layoutBox = new BoundingBox();

    public ButtonGroupPanel(TutorialScene strings, int width, int x, ItemRef ref) {
        super(strings, width, x, ref, true);
         setAt(3, 12);
        setSlotBuffer(0, new IntPairSet(slotPairs));
        underlay = new BoundingBox(0,
            0, 0, strings.getAttributes().getFloat("underlayLeftThroughX"), 1f, 1f);
        assign(9, 
            false);
        setOpenerType(2);
        setNextIds(569, 0);
    }

    @Override
    protected void addExtraItem(ChildContainer _p, TextLayout _f) {
        AbstractLevelScene _sm = (AbstractLevelScene) getSceneContext();
        // A null plan means no extra item is added to the container.
        IntPairSet _set = _sm.buildAmmoPlan(true);
        if (_set != null) {
            SceneNode _child = createEffectWithArgs(45,
                _sm.createFrameElement(1953854575), _f);
            GameScene.sendSceneRequestWith(_child.getGroup(), 
                2, 
                528, 
                1, 
                ItemRef.wrap(_set));
            _p.addChild(_child);
        }
    }

    @Override
    protected void onStateChanged(int layer) {
        super.onStateChanged(layer);
        // This runs on every state change, so the root group's second child follows the mode:
        // enabled in mode 2, disabled otherwise.
        getRootGroup().childAt(1).setEnabledIfChanged(getMode() == 2);
    }


    @Override
    protected SlotHolder createMenuScene() {
        AbstractLevelScene _scene = (AbstractLevelScene) getSceneContext();
        SlotHolder _cnt = getPrimaryLayer();
        // 2<<19 is 1,048,576, a value with only bit 20 set.
        _cnt.set(2<<19);
        SceneNode _ctx = _scene.createGroup(3);
        FloatAnimator _anm = (FloatAnimator) _scene.newObject(505);
        _ctx.addChild2(_anm);
        TextLabel item;
        item = _scene.getText();
        LevelSetManager _l2 = (LevelSetManager)((GameScreenBase) getSceneSettings()).getLevel();
        int _ax = _l2.getCurrentSetIndex();
        int _main = _l2.getCurrentLevelIndex();
        item.attach(_scene.createLiteral(_scene.formatCellKey(_ax, _main)), 
            _scene.getEntry(32), 
            34);
        item.setWordWrap(false);
        _ctx.addChild2(item);
        setMenuContainer(_anm);
        appendItems(_anm);
        _cnt.setAltItem(_ctx);
        return _cnt;
    }

    protected final SceneNode getRootGroup() {
        return getPrimaryLayerSet().getAltItem();
    }

    @Override
    protected void onBoundsChanged(BoundingBox _box) {
        super.onBoundsChanged(_box);
        SceneNode _rp = getRootGroup();
        SceneNode _n1, _n2 = _rp.childAt(1);
        float _ys;
        _n1 = _rp.childAt(0);
        final BoundingBox _b = _rp.getBoundsNode();
        final BoundingBox _b3 = _n2.getBoundsNode();
        // Half the height of child 1. It is the x offset in from the root's right edge, and halved
        // again it gives the vertical inset.
        _ys = (_n2.getBoundsNode().getSizeY()) / 2f;
        float _y;
        // The button goes to the top unless the overlay scene (569) is shown there.
        if (getTitleLayer() == null) {
            // Top-aligned case: with root maxY 100, child maxY 20 and child height 40, _ys is 20
            // and _y is 100 - 20 - 10 = 70.
            _y = _b.maxY - _b3.maxY - _ys/ 2f;
        } else {
            _y = _b.minY - _b3.minY + _ys/ 2f;
        }
        _n2.getTransformSynced().setTranslation(_b.maxX - _ys, _y, 0f);
        BoundingBox _dst = layoutBox;
        // layoutBox now holds the underlay part of the new bounds. Child 0 is centred horizontally
        // on it and vertically in the root; for example, a root height of 100 and a child height
        // of 30 give a y of 35.
        _dst.lerpFrom(_box, underlay.minX, underlay.minY, underlay.minZ, underlay.maxX, underlay.maxY, underlay.maxZ);
        /**
         * set up the left node
         */
        _n1.getTransformSynced().setTranslation(_dst.getCenterX(), (_b.getSizeY() - _n1.getBoundsNode().getSizeY()) / 2f, 0f);
    }
}
