/*
 * Offers a StoreProduct, carried in the ItemRef's value, for purchase. The product sets the slot
 * key, the background paint from its base price and an overlay text from its alternate price,
 * formatted with a cooldown when there is one. applyContent adds one item view per provider of the
 * product. The constructor registers the scene for transaction events and onDestroy unregisters
 * it. A completed transaction for this same product calls refreshScene, as long as the scene is
 * closable and not finishing.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.loader.IndexedItemData;
import ads.loader.ItemRef;
import ads.loader.UiScene;
import app.resid.StringTable;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import app.store.StoreProduct;
import app.store.TransactionEvent;
import app.store.TransactionListener;
import strutil.TextUtils;

/**
 * Scene offering a store product for purchase.
 */
public class PurchaseScene extends BaseOverlayScene implements TransactionListener {
    /**
     * The pair (508, 23) is set in the constructor, and setProduct replaces it right away with the
     * product's own pair.
     */
    private static final IntPairSet PURCHASE_KEYS =
            new IntPairSet(new int[]{
                    508, 23});
    private StoreProduct product; //StoreProduct

    /**
     * If true, the scene closes when the purchase of the product completes.
     */
    private boolean closable;

    public static ItemRef productArgs(StoreProduct product) {
        // The product is wrapped so that the constructor can read it back from source.value.
        return ItemRef.wrap(product);
    }

    public PurchaseScene(MenuScreen parent, int width, int height, ItemRef source) {
        // The last argument is true only when the height is 1.
        super(parent, width, height, source, height == 1);
        closable = true;
        setSceneName("ScenePurchaseProductUIJ");
        setSlotBuffer(0, PURCHASE_KEYS);
        // source.value must be a StoreProduct, as productArgs builds it, otherwise the cast
        // throws.
        setProduct((StoreProduct) source.value);
        // The listener stays registered until onDestroy removes it.
        getSceneSession().getInputSystem().registerListener(this);
    }

    /**
     * Closes the scene once the purchase of the product completes.
     */
    @Override
    public void onTransactionEvent(TransactionEvent event) {
        //wait until it completes
        if ((event.product == product) && event.isCompleted() && closable && !isFinishing())
            refreshScene();
    }

    //one item view per provider
    @Override
    protected void applyContent(ChildContainer list) {
        int pages = product.getProviderCount();
        // Each provider index i gets a view built from IndexedItemData(product, i); a product with
        // no providers adds no views.
        for (int i = 0; i < pages; i++)
            list.addChild(createEffectInternal(23, new IndexedItemData(product, i)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSceneSession().getInputSystem().removeListener(this);
    }

    @Override
    protected SceneNode createContent() {
        // The scene context builds the content node from product and the values 602 and 0.
        return (SceneNode) getSceneContext().newObjectWith(602, 0, product);
    }

    /**
     * Whether the scene closes itself once the purchase of its product completes.
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    protected void setProduct(StoreProduct product) {
        this.product = product;
        // The product's first and second values become the slot key pair.
        setSlotBuffer(0,
                new IntPairSet(new int[]{product.first(), product.second()}));

        //data
        UiScene owner = getSceneContext();
        StringTable table = owner.getStringTable();
        setBackgroundPaint(product.getBasePrice());

        //text
        String tag = product.getAlternatePrice(table).valueAt(0);
        int days = product.getCooldown();
        // A cooldown of -1 leaves the tag unformatted. Otherwise the tag is formatted with the
        // cooldown plus one, so a cooldown of 2 formats as 3.
        if (days != -1)
            tag = TextUtils.format(tag, new Integer(days + 1));
        setOverlayPaint(owner.createLiteral(tag));
    }
}
