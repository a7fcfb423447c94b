/*
 * Sign-in scene variant that can add a profile graph beside its indexed selection element and, in
 * mode 2, moves a timer sprite over unlocked level-set entries. setTicking must be called before
 * createSelectionGroup for the graph to be built. createExtraNode creates the sprite that
 * onStateChanged later moves. Each mode-2 state change compares the elapsed time, minus time
 * already spent, with a per-entry budget, and makes at most one move.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.auction.FacebookSignInScene;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.trajectory.GameScreenBase;
import ads.util.ObjectBlockList;
import ads.collections.IntPairSet;
import app.effects.BaseRingEntity;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene.MenuScreen;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import com.nornetor.jmes.math.vec.VecF3D;
import game.launcher.Level;

public class TimerSlotPanel extends FacebookSignInScene {
	/**
	 * Five pairs; this shared static instance itself is given to the slot buffer.
	 */
	private static final IntPairSet timerSlotPairs =  new IntPairSet(new int[]{
			608,0, 609,0, 610,0, 611,0,601,0
		});

	/**
	 * Time already used up by earlier moves; it grows by one budget per move.
	 */
	private int elapsedSlots;
	private ProfileGraph      counterWidget;
	private BaseRingEntity timerSprite;
    private boolean    ticking = false;


	public TimerSlotPanel(MenuScreen _m, int _w, int _h, ItemRef _refs) {
		super(_m, _w, _h, _refs);
		setSlotBuffer(0, timerSlotPairs);
		setNextIds(569, 0);
	}
	
	@Override
	protected SceneNode createSelectionGroup(ChildContainer[] _p, int slots) {
		UiScene sc = getSceneContext();
		SceneNode mgr, _n1, _n2;
        _n1 = sc.createIndexedElement(slots);
        mgr = sc.createGroup(2);
        // The graph is created only when ticking is set and the local item list is non-null and
        // non-empty. Otherwise slot 1 of the group stays empty.
        final boolean _have_timer_engine = ticking;
        if (_have_timer_engine) {
	        final ObjectBlockList outlets = ((GameScreenBase) getSceneSettings()).collectLocalItems(true);
			if (outlets != null) {
				if (outlets.size() > 0) {
					_n2 = (SceneNode) sc.newObject(608);
                    ((ProfileGraph) _n2).setup((Level) ((GameScreenBase) getSceneSettings()).getLevel(), outlets, _n1);
                    counterWidget = ((ProfileGraph) _n2);
				} else _n2 = null;
			}else _n2 = null;
		}
		else _n2 = null;
        if (_n2 != null) {
            mgr.setChildAt(1, _n2);
        }
        mgr.setAt(2, 128);
        mgr.setChildAt(0, _n1);
        // The caller receives the indexed element through _p[0]. The returned node is an edge
        // element that wraps the group.
        _p[0] = _n1;
        _n1 = sc.createEdgeElement(1, 1);
        _n1.addChild2(mgr);
		return _n1;
	}

	@Override
	protected void onStateChanged(int _n) {
		super.onStateChanged(_n);
		if (getMode() == 2) {
			// Newly unlocked level sets get the effect, played at their menu items.
			int [] _refs = getUnlockedLevelSets();
			if (_refs != null) {
				final int _p = _refs.length;
				SceneNode _entry = SceneNodes.findById((SceneNode) getMenuContainer(), _refs[MathUtil.nextInt(_p)], true);
				// The timer sprite lives in the holder's special item, so positions are taken there.
				SceneNode _proto = getPrimaryLayerSet().getSpecial();
				// One second is split between the entries; for example, 4 unlocked sets give a
				// budget of 250.
				int _t = getElapsed(), _budget = 1000/_p;
				_t -= elapsedSlots;
				// one effect per time slice, played at a randomly chosen node
				if (_t >= _budget && (_t - _n) < _budget) {
					AbstractLevelScene _sm = (AbstractLevelScene) getSceneContext();
					BaseRingEntity _e = timerSprite;
					BoundingBox _b = _entry.getBoundsNode();
					// getTemp and popTemp bracket the temporary vector's use and must stay paired.
					VecF3D _pos = VecF3D.getTemp();
					_b.getCenter(_pos);
					_entry.computeRelativePosition(_proto, _pos);
					_sm.moveSprite(_e, _pos, 5f,2);
					VecF3D.popTemp();
					elapsedSlots += _budget;
				}
			}
		}
	}
	public void setTicking(boolean _mode) {
	     ticking = _mode;
    }
	@Override
	protected SceneNode createExtraNode() {
		AbstractLevelScene sm = (AbstractLevelScene) getSceneContext();
		SceneNode mgr = null;
		SlotHolder cnt = (SlotHolder) super.createExtraNode();
		mgr = sm.createSpriteSized(1, true);
		BaseRingEntity _ue = sm.createSprite(20012, 0);
		_ue.setAt(2, 4);
		_ue.resizeFor(2, 3);
		timerSprite = _ue;
        mgr.setChildAt(0, _ue);
		cnt.setSpecialItem(mgr);
		return cnt;
	}
	@Override
	public void onPrepare() {
		super.onPrepare();
		OverlayHelper.applyOverlayIfNeeded(this);
	}
}
