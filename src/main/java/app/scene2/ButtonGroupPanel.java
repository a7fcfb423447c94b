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
    private static final IntPairSet slotPairs = new IntPairSet(
        new int[]{508,75, 508,83}
    );

    private final BoundingBox underlay;

    public ButtonGroupPanel(TutorialScene strings, int width, int x, ItemRef ref) {
        super(strings, width, x, ref, true);
         configureLayout(3, 12);
        setSlotPairs(0, new IntPairSet(slotPairs));
        underlay = new BoundingBox(0,
            0, 0, strings.getAttributes().getFloat("underlayLeftThroughX"), 1f, 1f);
        setOption(9, 
            false);
        setDisplayMode(2);
        applyResource(569, 0);
    }

    @Override
    protected void addTitleItem(ChildContainer _p, TextLayout _f) {
        AbstractLevelScene _sm = (AbstractLevelScene) getUiScene();
        IntPairSet _set = _sm.buildAmmoPlan(true);
        if (_set != null) {
            SceneNode _child = createLabelNode(45,
                _sm.getText(1953854575), _f);
            GameScene.sendSceneRequestWith(_child.getGroup(), 
                2, 
                528, 
                1, 
                ItemRef.wrap(_set));
            _p.removeChild(_child);
        }
    }

    @Override
    protected void onStateChanged(int layer) {
        super.onStateChanged(layer);
        getRootGroup().getChild2(1).setEnabledIfChanged(getState() == 2);
    }


    @Override
    protected SlotHolder createMenuScene() {
        AbstractLevelScene _scene = (AbstractLevelScene) getUiScene();
        SlotHolder _cnt = createSlotHolder();
        _cnt.set(2<<19);
        SceneNode _ctx = _scene.createGroup(3);
        FloatAnimator _anm = (FloatAnimator) _scene.createWidget(505);
        _ctx.addChild2(_anm);
        TextLabel item;
        item = _scene.createTextLabel();
        LevelSetManager _l2 = (LevelSetManager)((GameScreenBase) getScreen()).getLevel();
        int _ax = _l2.getCurrentSetIndex();
        int _main = _l2.getCurrentLevelIndex();
        item.setText(_scene.toFormat(_scene.getLevelTitle(_ax, _main)), 
            _scene.getTextLayout(32), 
            34);
        item.setAutoSize(false);
        _ctx.addChild2(item);
        setupAnimator(_anm);
        appendItems(_anm);
        _cnt.setAltItem(_ctx);
        return _cnt;
    }

    protected final SceneNode getRootGroup() {
        return getContent().getMainGroup();
    }

    @Override
    protected void onLayout(BoundingBox _box) {
        super.onLayout(_box);
        SceneNode _rp = getRootGroup();
        SceneNode _n1, _n2 = _rp.getChild2(1);
        float _ys;
        _n1 = _rp.getChild2(0);
        final BoundingBox _b = _rp.getBoundsNode();
        final BoundingBox _b3 = _n2.getBoundsNode();
        _ys = (_n2.getBoundsNode().getSizeY()) / 2f;
        float _y;
        if (getSecondaryNode() == null) {
            _y = _b.maxY - _b3.maxY - _ys/ 2f;
        } else {
            _y = _b.minY - _b3.minY + _ys/ 2f;
        }
        _n2.getTransformSynced().setTranslation(_b.maxX - _ys, _y, 0f);
        BoundingBox _dst = BoundingBox.obtainTemp();
        _dst.setRelative(_box, underlay);
        /**
         * set up the left node
         */
        _n1.getTransformSynced().setTranslation(_dst.getCenterX(), (_b.getSizeY() - _n1.getBoundsNode().getSizeY()) / 2f, 0f);
        BoundingBox.releaseTemp();
    }
}
