package app.scene3;

import ads.loader.FloatAnimator;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.sort.ObjectFactory;
import app.effects.FlockAgent;
import app.format.LiteralPart;
import app.resid.StringTable;
import app.scene.ContainerScene;
import app.scene5.SceneNode;
import app.store.StoreItem;
import strutil.TextUtils;

// Container scene showing a counter item (613) inside a FloatAnimator (505).
// On open, shows the count and its formatted price from the "IAC_DEFAULT" item in the title.
public class CounterOverlay extends ContainerScene {

	private final FlockAgent item;  // counter item taken from the entity ref

	public CounterOverlay(LevelScene host, int kind, int mode, ItemRef ref) {
		super(host, kind, mode, ref);
		applyOverlayBBox("sceneOverlayBBoxLarge");
		setBackgroundBounds(host.getStyleBox("sceneOverlayBBoxCoverage"));
		setSlotBuffer(0, Hittable.ALL);
		// ref.value must be a FlockAgent; any other value fails the cast when the overlay is
		// constructed.
		this.item = (FlockAgent) ref.value;
	}

	@Override
	protected SceneNode createExtraNode() {
		ObjectFactory factory = getSceneContext();
		SlotHolder panel = getPrimaryLayer();
		// FloatAnimator (505) holding the counter item (613).
		FloatAnimator animator = (FloatAnimator)factory.newObject(505);
		animator.addChild((SceneNode) factory.newObjectWithData(613, item));
		panel.setAltItem(animator);
		return panel;
	}

	@Override
	protected void onBeforeOpen() {
		super.onBeforeOpen();
		// The counter is the first child of the FloatAnimator.
		Hittable counterPanel = (Hittable)((FloatAnimator)
			getPrimaryLayerSet().getAltItem()).getChild(0);
		counterPanel.setActive(true);
		int count = counterPanel.getCount();
		// A count of zero or less leaves the title untouched and skips the store lookup.
		if (count > 0) {
			StoreItem product = getSceneSession().getInputSystem().getProducts().getItemByKey("IAC_DEFAULT");
			StringTable strings = getSceneContext().getStringTable();
			String format = strings.getString(1919247215);
			// The format receives the boxed count and the price of that many units.
			String title = TextUtils.formatArgs(format, new Object[] {
				new Integer(count), product.getPrice(count) });
			applyTitlePaint(new LiteralPart(title));
		}
	}
}
