/*
 * Named store item with fixed buy and sell prices. Subclasses can override hooks for checking
 * purchases and sales, processing a transaction, and saving or loading state to a property bag. In
 * the base class the checks allow everything and saving and loading do nothing.
 */
package app.store;

import app.format.FormatPart;
import app.property.PropertyBag;
import app.resid.Named;

public class StoreItem implements Named {
    private final String name;
    private final FormatPart buyPrice;
    private final FormatPart sellPrice;

    public StoreItem(String name, FormatPart buyPrice, FormatPart sellPrice) {
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
    }

    public void saveState(PropertyBag propertyBag) {
    }

    /**
     * Only 1 selects the buy price; every other value, 0 included, returns the sell price.
     */
    public final FormatPart getPrice(int n) {
        if (n == 1) {
            return this.getBuyPrice();
        }
        return this.getSellPrice();
    }

    public final FormatPart getSellPrice() {
        return this.sellPrice;
    }

    public final FormatPart getBuyPrice() {
        return this.buyPrice;
    }

    protected boolean canPurchase(Provider provider, PurchaseManager purchaseManager) {
        return true;
    }

    protected boolean canSell(Provider provider, PurchaseManager purchaseManager) {
        return true;
    }

    /**
     * Succeeds when the manager can restore the product, and otherwise only when it can handle it.
     */
    protected boolean processTransaction(StoreProduct storeProduct, Provider provider, PurchaseManager purchaseManager) {
        if (purchaseManager.canRestoreItem(storeProduct)) {
            return true;
        }
        return purchaseManager.canHandle(storeProduct);
    }

    public void loadState(PropertyBag propertyBag) {
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
