/*
 * Completes purchases through a separate screen. processTransaction remembers the product and
 * replaces the current scene, and onResult later posts the outcome for that product to the
 * purchase manager and forgets it. Purchasing depends on a check against the physics world, while
 * selling is always allowed.
 */
package app.store;

import ads.config.AppEngine;
import ads.config.AppScreen;
import ads.placement.PlacementCallback;
import app.format.FormatPart;

public class PurchaseStoreItem extends StoreItem implements PlacementCallback {
    private StoreProduct pendingProduct;
    private final AppEngine context;

    public PurchaseStoreItem(String name, FormatPart buyPrice, FormatPart sellPrice, AppEngine context) {
        super(name, buyPrice, sellPrice);
        this.context = context;
    }

    @Override
    public void onResult(boolean success) {
        // A result that arrives with no remembered product is ignored, so only the first result
        // after each accepted transaction is posted.
        if (this.pendingProduct != null) {
            PurchaseManager purchaseManager = this.context.getInputSystem();
            if (success) {
                // Success posts status 0 with the current time and a generated id string; failure
                // posts status 1.
                purchaseManager.postProductWithTransaction(this.pendingProduct, 0, purchaseManager.currentTime(), purchaseManager.nextIdString(), null);
            } else {
                purchaseManager.postProduct(this.pendingProduct, 1);
            }
            this.pendingProduct = null;
        }
    }

    @Override
    protected boolean canPurchase(Provider provider, PurchaseManager purchaseManager) {
        return this.context.getPhysicsWorld().isAllowed(1610, 555, 0);
    }

    @Override
    protected boolean canSell(Provider provider, PurchaseManager purchaseManager) {
        return true;
    }

    @Override
    protected boolean processTransaction(StoreProduct storeProduct, Provider provider, PurchaseManager purchaseManager) {
        AppScreen appScreen = this.context.getController().peekScene();
        // A screen with a pending command refuses the transaction and leaves any earlier pending
        // product in place.
        if (appScreen.hasPendingCommand()) {
            return false;
        }
        this.pendingProduct = storeProduct;
        appScreen.replaceWith(555);
        return true;
    }
}
