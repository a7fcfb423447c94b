/*
 * Store item backed by a count of held units. The count is loaded from and saved to a property bag
 * under a key built from NUM_UNITS_HELD and a CURRENCY key joined with the item name. Removals
 * that would go negative are refused, and any other adjustment is clamped at zero. Selling is
 * allowed when a provider's priority does not exceed the held count, and transactions are handed
 * to the purchase manager's tryFulfill.
 */
package app.store;

import app.format.FormatPart;
import app.property.PropertyBag;
import app.property.PropertyUtil;

public class CountedStoreItem extends StoreItem {
    private int unitsHeld;

    public CountedStoreItem(String name, FormatPart buyPrice, FormatPart sellPrice) {
        super(name, buyPrice, sellPrice);
    }

    @Override
    public void loadState(PropertyBag propertyBag) {
        String key = PropertyUtil.qualify("NUM_UNITS_HELD", PropertyUtil.joinKey("CURRENCY", this.getName()));
        // A missing key keeps the current count.
        this.unitsHeld = propertyBag.getIntOr(key, this.unitsHeld);
    }

    @Override
    protected boolean canSell(Provider provider, PurchaseManager purchaseManager) {
        // Example: priority 5 passes with 5 units held and fails with 4.
        return provider.getPriority() <= this.getUnitsHeld();
    }

    @Override
    protected boolean processTransaction(StoreProduct storeProduct, Provider provider, PurchaseManager purchaseManager) {
        return purchaseManager.tryFulfill(storeProduct, provider);
    }

    @Override
    public void saveState(PropertyBag propertyBag) {
        String string = PropertyUtil.qualify("NUM_UNITS_HELD", PropertyUtil.joinKey("CURRENCY", this.getName()));
        // Writes the held count into the bag under the same key that loadState reads.
        propertyBag.setInt(string, this.unitsHeld);
    }

    /**
     * Clamps at zero, so 3 held plus -5 leaves 0. Every call marks the manager dirty, even an
     * adjustment of 0.
     */
    protected void adjustUnits(PurchaseManager purchaseManager, int n) {
        this.unitsHeld += n;
        if (this.unitsHeld < 0) {
            this.unitsHeld = 0;
        }
        purchaseManager.setDirty(true);
    }

    public final int getUnitsHeld() {
        return this.unitsHeld;
    }

    public final int getMaxUnits() {
        return 9999999;
    }

    public void addUnits(PurchaseManager purchaseManager, int n) {
        this.adjustUnits(purchaseManager, n);
    }

    /**
     * Refuses without changes when more is asked than is held: with 3 held, removing 4 returns
     * false and leaves 3.
     */
    protected boolean removeUnits(PurchaseManager purchaseManager, int n) {
        if (n <= this.unitsHeld) {
            this.adjustUnits(purchaseManager, -n);
            return true;
        }
        return false;
    }
}
