/*
 * A container scene that offers store products related to lives. The constructor looks up the add,
 * refill and video-currency products in the catalog, skips any that are missing, and builds one
 * styled widget per product found. createExtraNode makes the holder's alternate item an animator
 * wrapping a list, and onBeforeOpen enters every widget into the animator's first child.
 * onStateChanged releases the primary layer when the mode is nonzero, an award time is still
 * pending and the scene is not finishing.
 */
package app.scene;

import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.FloatAnimator;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.request.GameManager;
import ads.util.ObjectBlockList;
import ads.collections.IntPairSet;
import ui.layout.ListLayout;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.store.StoreCatalog;
import app.store.StoreProduct;
import ads.trajectory.StoreProducts;
import text.layout.TextLayout;

public class LivesScene
        extends ContainerScene {
    public LivesScene(MenuScreen context, int subType, int id, ItemRef data) {
        super(context, subType, id, data);
        applyOverlayBBox("sceneOverlayBBoxLarge");
        // Slot buffer 0 gets the shared static empty pair set.
        setSlotBuffer(0, EMPTY_PAIRS);
        // data.value must hold a GameManager, or this cast throws.
        gameManager = (GameManager) data.value;
        StoreCatalog catalog = getSceneSession().getInputSystem().getProducts();
        livesItems.addIfNotNull(catalog.getProduct("lives_add"));
        livesItems.addIfNotNull(catalog.getProduct("lives_refill"));
        livesItems.addIfNotNull(catalog.getProduct(StoreProducts.videoCurrencyKey));
        // livesNodes is sized to the number of products found, from 0 to 3, so its indices match
        // those of livesItems.
        int count = livesItems.size();
        livesNodes = new GameScene[count];
        for (int i = 0; i < count; i++) {
            StoreProduct product = (StoreProduct) livesItems.get(i);
            GameScene widget = createLivesWidget(product);
            livesNodes[i] = widget;
            applyOverlayStyle(widget);
        }
    }

    public static void applyOverlayStyle(GameScene widget) {
        widget.setTopOverlayHeight(0.85F);
        widget.setSuspended(false);
    }

    /**
     * An empty hook that subclasses can use to fill the list. createExtraNode calls it with index
     * 0.
     */
    protected void addListItems(ChildContainer list, TextLayout layout, int index) {
    }

    protected GameScene createLivesWidget(StoreProduct product) {
        return createChild(587, 0,
                ItemRef.wrap(product));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStateChanged(int i) {
        super.onStateChanged(i);
        int state = getMode();
        // All three conditions must hold: a nonzero mode, a positive time until the next award,
        // and a scene that is not finishing.
        if (state != 0 && gameManager.getStatusListener().timeUntilAward() > 0 &&
                !isFinishing()) {
            refreshLives();
        }
    }

    /**
     * Shows the lives again, for a life awarded while the scene is open.
     */
    protected void refreshLives() {
        releaseLayer(getPrimaryLayerSet());
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene ui = getSceneContext();
        SlotHolder holder = getSlotHolder();
        FloatAnimator animator = (FloatAnimator) ui.newObject(505);
        getBackgroundImageSlot();
        TextLayout layout = ui.getEntry(8);
        setOverlayState(ui.createFrameElement(1818850938), false);
        holder.setLevel(3);
        ListLayout list = (ListLayout) ui.newObject(23);
        list.setListAxis(0, 1.7014117E38F, 9);
        list.initCapacity(3, true);
        addListItems(list, layout, 0);
        // The list is added to the animator before the animator becomes the holder's alternate
        // item.
        animator.addNode(list);
        holder.setAltItem(animator);

        return holder;
    }

    @Override
    protected void onBeforeOpen() {
        super.onBeforeOpen();
        // This cast relies on createExtraNode having set the animator as the alternate item. Child
        // 0 is the list added to it there.
        FloatAnimator animator = (FloatAnimator) getPrimaryLayerSet().getAltItem();
        SceneNode first = animator.getChild(0);
        for (int i = 0; i < livesNodes.length; i++) {
            GameScene widget = livesNodes[i];
            widget.enter(first, -5);
        }
    }

    private static final IntPairSet EMPTY_PAIRS = new IntPairSet(new int[0]);
    private final GameManager gameManager;
    private ObjectBlockList livesItems = new ObjectBlockList(4, 8);
    private GameScene[] livesNodes;
}
