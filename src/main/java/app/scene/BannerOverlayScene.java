/*
 * Shows a purchase button for each store product whose id is listed in the constructor's set,
 * together with a tracking overlay that refreshes the scene when a purchase completes. The
 * constructor looks up each id in the purchase manager's catalog and fills trackedEntities and
 * trackedButtons at the same index, leaving both null where the catalog has no product.
 * createExtraNode builds the list layout kept in overlayContainer, and onBeforeOpen fills it with
 * buttons for the products the manager currently handles. The scene registers itself as a
 * transaction listener in the constructor and removes itself in onDestroy.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.trajectory.GameState;
import ads.util.ArrayOps;
import app.format.FormatPart;
import ads.request.GameManager;
import app.scene4.BaseGameUI;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import ads.sort.ObjectFactory;
import app.store.PurchaseManager;
import app.store.StoreCatalog;
import app.store.StoreProduct;
import app.store.TransactionEvent;
import app.store.TransactionListener;
import ui.layout.ListLayout;

public abstract class BannerOverlayScene extends ContainerScene implements TransactionListener {
	/**
	 * Matches the (587, 0) pair that the constructor passes to createChild for every product
	 * button.
	 */
	private static final IntPairSet overlayKeyMap = new IntPairSet(new int[]{587, 0});
	private ChildContainer overlayContainer;
	/**
	 * Cleared each time the scene is about to open and set once a back press is handled;
	 * shouldShowOverlay reads it.
	 */
	private boolean hasShown;
	private final BaseGameUI dataSource;
	private final GameManager gameState;
	/**
	 * Parallel to trackedButtons and indexed by position in the constructor's id set; an id
	 * missing from the catalog leaves null in both arrays.
	 */
	private StoreProduct[] trackedEntities;
	private GameScene[] trackedButtons;

	@Override
	public void onTransactionEvent(TransactionEvent event) {
		if (event.isCompleted()) {
			StoreProduct product = event.product;
			// Ignores products this scene does not track, and skips the refresh while the scene is
			// finishing.
			if (ArrayOps.indexOfObject(trackedEntities, product) != -1 && !isFinishing()) {
				refreshScene();
			}
		}
	}

	protected void attachButtons(ChildContainer container, int i) {
		PurchaseManager manager = getSceneSession().getInputSystem();
		int length = trackedEntities.length;
		// Walks the array in order, so buttons enter the container in the order of the id set;
		// null slots and products the manager rejects are skipped.
		for (int index = 0; index < length; index++) {
			StoreProduct product = trackedEntities[index];
			if (product != null && manager.handleProduct(product)) {
				trackedButtons[index].enter((SceneNode) container, -5);
			}
		}
	}

	/**
	 * Returns 0 when there is no manager or it is not ready; otherwise counts the non-null
	 * products that handleProduct accepts, e.g. three ids with one missing from the catalog and
	 * one accepted give 1.
	 */
	protected int countVisibleEntities() {
		PurchaseManager manager = getSceneSession().getInputSystem();
		int i = 0;
		if (manager != null && manager.isReady()) {
			int length = trackedEntities.length;
			int count = 0;
			for (int index = 0; index < length; index++) {
				StoreProduct product = trackedEntities[index];
				if (product != null && manager.handleProduct(product)) {
					count++;
				}
			}
			i = count;
		}
		return i;
	}

	public boolean shouldShowOverlay() {
		// Requires at least one visible product, and then either a scene that has not been opened
		// yet or one the user has not backed out of since it last opened.
		return countVisibleEntities() > 0 && (getOpenCount() <= 0 || !hasShown);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.getSceneSession().getInputSystem().removeListener(this);
	}

	@Override
	protected SceneNode createExtraNode() {
		ObjectFactory factory = getSceneContext();
		SlotHolder holder = getSlotHolder();
		FloatAnimator wrapper = (FloatAnimator) factory.newObject(505);
		ListLayout layout = (ListLayout) factory.newObject(23);
		layout.setListAxis(0, 1.7014117E38f, 9);
		// Reserves one slot per tracked product, which is the most buttons attachButtons can add.
		layout.initCapacity(trackedEntities.length, true);
		wrapper.addChild(layout);
		overlayContainer = layout;
		holder.setAltItem(wrapper);
		return holder;
	}

	@Override
	protected void onBeforeOpen() {
		super.onBeforeOpen();
		// Reset so that a back press from an earlier opening does not suppress the overlay this
		// time.
		hasShown = false;
		attachButtons(overlayContainer, 0);
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		// Only when no overlay paint has been set does it install a frame element and raise the
		// primary layer set to level 3.
		if (this.getOverlayPaint() == FormatPart.EMPTY) {
			setOverlayState(getSceneContext().createFrameElement(1280061488), false);
			getPrimaryLayerSet().setLevel(3);
		}
	}

	@Override
	protected boolean dispatchBack() {
		boolean handled = super.dispatchBack();
		if (handled) {
			hasShown = true;
		}
		return handled;
	}

	public BannerOverlayScene(MenuScreen context, int i, int i2, ItemRef itemRef, String[] set) {
		super(context, i, i2, itemRef);
		applyOverlayBBox("sceneOverlayBBoxLarge");
		this.setSlotBuffer(0, overlayKeyMap);
		this.dataSource = (BaseGameUI) itemRef.value;
		this.gameState = ((GameState) context.getContext().getController().getCurrentPage()).getCurrentLevel();
		PurchaseManager manager = getSceneSession().getInputSystem();
		manager.registerListener(this);
		StoreCatalog catalog = manager.getProducts();
		int length = set.length;
		trackedEntities = new StoreProduct[length];
		trackedButtons = new GameScene[length];
		for (int index = 0; index < length; index++) {
			StoreProduct product = catalog.getProduct(set[index]);
			if (product != null) {
				trackedEntities[index] = product;
				trackedButtons[index] = this.createChild(587, 0, ItemRef.wrap(product));
				LivesScene.applyOverlayStyle(trackedButtons[index]);
			}
		}
	}
}
