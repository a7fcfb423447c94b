package app.scene3;

import ads.auction.AbstractLevelScene;
import ads.collections.IntPairSet;
import ads.loader.InputHandler;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.resid.StringTable;
import app.scene.EmptyScene;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import app.store.CountedStoreItem;
import strutil.TextUtils;

// EmptyScene derivative showing a CountdownBadge (615) overlay for a count.
// The title is built from the count and its price via the "IAC_DEFAULT" store item.
public class ChoiceScene extends EmptyScene {

	static final IntPairSet defaultIds = new IntPairSet(new int[] { 615, 0 });

	private final int choiceCount;          // count shown, at least 1
	private final CountedStoreItem countFormatter;
	private CountdownBadge contentNode;     // the 615 overlay — reference retained for layout

	public ChoiceScene(MenuScreen host, int kind, int choiceMode, ItemRef ref) {
		super(host, kind, choiceMode, ref);
		setSlotBuffer(0, defaultIds);
		initOverlayBBox();
		// The store catalog is the game's ShopCatalog; its lives-refill amount sets the gift.
		ShopCatalog constants = (ShopCatalog)getSceneSession().getInputSystem().getProducts();
		int slots = constants.getLivesRefillCount();
		int n;
		// An Integer in the ref overrides the mode entirely.
		if (ref.value instanceof Integer) {
			n = ((Integer) ref.value).intValue();
		} else if (choiceMode == 0) {
			n = slots;
		} else if (choiceMode == 1) {
			// Mode 1: random count between two fifths and all of a quarter of the slot count.
			int half = slots / 4;
			// Example: 100 slots gives a quarter of 25, lower = 10 and upper = 15, so nextInt
			// receives 15 and 10 is added before rounding.
			int lower = half * 2 / 5;
			int upper = half - lower;
			n = constants.roundCurrency(lower + MathUtil.nextInt(upper));
		} else {
			n = 0;
		}
		// Only zero becomes 1, which covers unknown modes and a zero value; a negative n is kept
		// as it is.
		choiceCount = n != 0 ? n : 1;
		this.countFormatter = (CountedStoreItem)constants.getItemByKey("IAC_DEFAULT");
	}

	@Override
	protected void onStateChanged(int newState) {
		super.onStateChanged(newState);
		markNeedsUpdate();
	}

	@Override
	protected InputHandler getOpenerTransition() {
		InputHandler base = super.getOpenerTransition();
		base.setPendingIndex(3);
		return base;
	}

	@Override
	protected SceneNode createExtraNode() {
		AbstractLevelScene host = (AbstractLevelScene)getSceneContext();
		SlotHolder entry = getPrimaryLayer();
		SceneNode panel = host.createGroup(2);
		panel.setAt(2, 16);
		// CountdownBadge (615) overlay for the count.
		CountdownBadge overlay = (CountdownBadge)host.newObjectWith(615, 0, new Integer(choiceCount));
		// The overlay targets the same store item and count that are priced in the title below.
		overlay.setTarget("IAC_DEFAULT", choiceCount);
		// onBoundsChanged dereferences contentNode, so this method must run before any bounds
		// change.
		contentNode = overlay;
		panel.addChild(overlay);
		entry.setAltItem(panel);
		// Build the title: mode-dependent prefix, then count and formatted price.
		StringTable strings = getSceneContext().getStringTable();
		String kindLabel = strings.getString(1886546275);
		// Choice mode 0 (the welcome gift) picks one prefix string, and every other mode picks the
		// other.
		String prefix = strings.getString(second() == 0 ? 1919248750 : 1919247457);
		String body = TextUtils.formatArgs(
			kindLabel, new Object[] { Integer.toString(choiceCount), countFormatter.getPrice(choiceCount) });
		// The prefix and the formatted body are shown on separate lines.
		applyTitlePaint(host.createLiteral(prefix + "\n" + body));
		return entry;
	}

	@Override
	protected void finishExit() {
		super.finishExit();
	}

	@Override
	protected void onBeforeOpen() {
		super.onBeforeOpen();
	}

	@Override
	protected void onBoundsChanged(BoundingBox box) {
		super.onBoundsChanged(box);
		// Centre the 615 overlay on the slot's bbox centre. The slot takes its parent's bounds,
		// and a scrolling primary layer's list, sized from its children, hands it none.
		SceneNode slot = getPrimaryLayerSet().getAltItem();
		BoundingBox slotBounds = slot.getBoundsNode();
		if (slotBounds == null) {
			return;
		}
		contentNode.getTransformSynced().setTranslation(slotBounds.getCenterX(), slotBounds.getCenterY(), 0.0f);
	}
}
