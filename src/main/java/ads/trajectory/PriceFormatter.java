package ads.trajectory;

import app.format.FormatPart;
import app.format.LiteralPart;
import app.format.SuffixedPart;
import app.resid.StringTable;
import app.store.PurchaseManager;
import app.store.Provider;
import app.store.StoreItem;
import app.store.StoreProduct;

/**
 * The price a product is offered at through one of its providers.
 */
public abstract class PriceFormatter {

    /**
     * The provider's own price when the store set one (the native store's price). Otherwise the
     * provider sells for currency: its priority is the number of units, formatted with the
     * currency's buy price when the catalog shows currency names (IAC_PRICES_INCLUDE_CURRENCY_NAME).
     */
    public static FormatPart getPrice(PurchaseManager store, StoreProduct product, int providerIndex, StringTable table) {
        Provider provider = product.getProvider(providerIndex);
        FormatPart price = provider.getPrice();
        if (price != null) {
            return price;
        }
        FormatPart units = new LiteralPart(Integer.toString(provider.getPriority()));
        StoreItem currency = store.getProducts().getItemByKey(provider.getName());
        if (currency != null && currency.getBuyPrice() != null
                && store.getProducts().getPropertyBag().getBoolean("IAC_PRICES_INCLUDE_CURRENCY_NAME")) {
            return new SuffixedPart(currency.getBuyPrice(), units);
        }
        return units;
    }
}
