/*
 * Holds a catalog's store items and products, plus a property bag describing the catalog.
 * initialize writes option entries into the bag, lets subclasses add items, then creates the
 * product list and fills it by calling createProduct for each configured id. isLoaded tests for
 * that list, so ensureLoaded runs initialize only while the list is missing. Adding a product
 * gives it the prefixed name and counts it as visible unless bit 512 is set. It also attaches a
 * provider for each non-NATIVE item with positive priority and falls back to one NATIVE provider
 * when none applies.
 */
package app.store;

import ads.config.AppEngine;
import ads.sort.Initializable;
import ads.util.ObjectBlockList;
import app.property.HasProperties;
import app.property.PropertyBag;
import app.resid.NamedLookup;
import app.resid.StringTable;
import app.math.MathUtil;

public abstract class StoreCatalog implements HasProperties, Initializable {
    /**
     * Null until initialize runs; isLoaded tests this field.
     */
    private ObjectBlockList catalogProducts;
    private int visibleCount;
    private final PropertyBag catalogState;
    /**
     * Created in the constructor, unlike the product list, so items can be added before
     * initialize.
     */
    private ObjectBlockList catalogItems;
    private final AppEngine context;
    private final String prefix;
    private final int appType;
    private final ObjectBlockList productIds;
    private final int options;

    public StoreCatalog(AppEngine appEngine, String string, int n, ObjectBlockList objectBlockList, int n2) {
        this.catalogState = new PropertyBag(8);
        this.catalogItems = new ObjectBlockList(1, 2);
        this.context = appEngine;
        this.prefix = string;
        this.appType = n;
        this.productIds = objectBlockList;
        this.options = n2;
    }

    public static String joinKey(String string, String string2) {
        return string + "_" + string2;
    }

    /**
     * Returns the integer after the last underscore. Integer.MIN_VALUE comes back when there is no
     * underscore, when the underscore is the last character, or when the text is not a number:
     * item_12 gives 12, while item_ and item_x give MIN_VALUE.
     */
    public static int parseSuffix(String string) {
        int n = string.lastIndexOf(95);
        int n2 = string.length() - 1;
        if (n != -1 && n < n2) {
            String string2 = string.substring(n + 1);
            try {
                return Integer.valueOf(string2);
            } catch (NumberFormatException numberFormatException) {
                return Integer.MIN_VALUE;
            }
        }
        return Integer.MIN_VALUE;
    }

    public final boolean isLoaded() {
        return this.catalogProducts != null;
    }

    @Override
    public void initialize() {
        // Items are set up before any product is created, because addProduct asks every item for a
        // provider priority.
        this.saveOptions(this.catalogState);
        this.initializeItems(this.context);
        this.catalogProducts = new ObjectBlockList(4, 4);
        this.createDefaultProducts(this.context);
    }

    public final boolean isProductOwned(String string) {
        StoreProduct storeProduct = this.findProduct(string, 0);
        if (storeProduct == null) {
            return false;
        }
        return storeProduct.isOwned();
    }

    /**
     * With bl true only products with bit 16 are reset to state 0; with false every product is.
     */
    void resetProductStates(boolean bl) {
        int n = this.catalogProducts.size();
        int n2 = 0;
        while (n2 < n) {
            StoreProduct storeProduct = (StoreProduct)this.catalogProducts.get(n2);
            if (!bl || storeProduct.isActive6()) {
                storeProduct.setState(0);
            }
            ++n2;
        }
    }

    public void addItem(StoreItem storeItem) {
        this.catalogItems.add(storeItem);
    }

    public void addProduct(StoreProduct storeProduct) {
        // A product without a custom name gets the prefix plus its product name, e.g. prefix shop_
        // and name gems give shop_gems.
        if (storeProduct.getCustomName() == null && this.prefix != null) {
            storeProduct.setCustomName(this.prefix + storeProduct.getProductName());
        }
        this.catalogProducts.add(storeProduct);
        if (!storeProduct.containsAny(512)) {
            ++this.visibleCount;
        }
        int n = this.getItemCount();
        int n2 = 0;
        while (n2 < n) {
            int n3;
            StoreItem storeItem = this.getItemAt(n2);
            // Items named NATIVE are skipped. Any other item with a positive priority clears bit
            // 16 on the product and adds a provider carrying that priority.
            if (!storeItem.getName().equals("NATIVE") && (n3 = this.priorityFor(storeProduct.getProductName(), storeItem)) > 0) {
                storeProduct.clear(16);
                storeProduct.addProvider(new Provider(storeItem.getName(), n3));
            }
            ++n2;
        }
        // Every added product ends with at least one provider.
        if (storeProduct.getProviderCount() == 0) {
            storeProduct.addProvider(new Provider());
        }
    }

    public void addNonNullProduct(StoreProduct storeProduct) {
        if (storeProduct != null) {
            this.addProduct(storeProduct);
        }
    }

    public abstract StoreProduct createProduct(AppEngine appEngine, String productId);

    public final void ensureLoaded() {
        if (!this.isLoaded()) {
            this.initialize();
        }
    }

    public final StoreItem getItemByKey(String string) {
        return (StoreItem) NamedLookup.findNamed(this.catalogItems, string, 0);
    }

    public final StoreProduct getProduct(String string) {
        return this.findProduct(string, 0);
    }

    public final StoreProduct findProduct(String string, int n) {
        return (StoreProduct)NamedLookup.findNamed(this.catalogProducts, string, n);
    }

    /**
     * Linear scan that returns the first match or null; a null argument throws
     * NullPointerException on the first product.
     */
    public final StoreProduct findProductByDisplayName(String string) {
        int n = this.catalogProducts.size();
        int n2 = 0;
        while (n2 < n) {
            StoreProduct storeProduct = (StoreProduct)this.catalogProducts.get(n2);
            if (string.equals(storeProduct.getDisplayName())) {
                return storeProduct;
            }
            ++n2;
        }
        return null;
    }

    public void registerProducts(String string, int n, ObjectBlockList objectBlockList) {
        NamedLookup.collectNamed(this.catalogProducts, string, n, objectBlockList);
    }

    @Override
    public final PropertyBag getPropertyBag() {
        return this.catalogState;
    }

    protected final AppEngine getContext() {
        return this.context;
    }

    public final StoreItem getItemAt(int n) {
        return (StoreItem)this.catalogItems.get(n);
    }

    protected final int getOptions() {
        return this.options;
    }

    public final int getItemCount() {
        return this.catalogItems.size();
    }

    public final int getProductCount() {
        return this.catalogProducts.size();
    }

    final int getVisibleCount() {
        return this.visibleCount;
    }

    /**
     * Returns 0 here, so unless a subclass overrides it, addProduct attaches no item providers and
     * the product gets the NATIVE fallback.
     */
    protected int priorityFor(String string, StoreItem storeItem) {
        return 0;
    }

    /**
     * The step depends on the digit count from MathUtil.digitCount. One-digit values come back
     * unchanged. Two-digit values use step 5, and values with n digits use 10 to the power n-2, so
     * 47 uses 5 and 1234 uses 100. The value and step then go to roundUpMultiple.
     */
    public int roundCurrency(int n) {
        int n2 = MathUtil.digitCount(n, 10);
        if (n2 == 1) {
            return n;
        }
        int n3 = n2 == 2 ? 5 : (int)MathUtil.backendPow(10.0, n2 - 2);
        return MathUtil.roundUpMultiple(n, n3);
    }

    public StoreProduct getProductAt(int n) {
        return (StoreProduct)this.catalogProducts.get(n);
    }

    protected final StringTable getCurrency() {
        return this.context.getLocalizedResources();
    }

    protected void initializeItems(AppEngine appEngine) {
    }

    protected void createDefaultProducts(AppEngine appEngine) {
        // No id list means no default products. createProduct may return null, and
        // addNonNullProduct skips those.
        if (this.productIds != null) {
            int n = this.productIds.size();
            int n2 = 0;
            while (n2 < n) {
                StoreProduct storeProduct = this.createProduct(appEngine, (String)this.productIds.get(n2));
                this.addNonNullProduct(storeProduct);
                ++n2;
            }
        }
    }

    /**
     * The three entries are written on every initialize, overwriting earlier values under the same
     * keys.
     */
    protected void saveOptions(PropertyBag propertyBag) {
        propertyBag.setInt("PURCHASE_APP_TYPE", this.appType);
        propertyBag.setBoolean("HIDE_REDUNDANT", false);
        propertyBag.setBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME", true);
    }
}
