/*
 * Purchase manager backed by the Android billing client library. onInit builds and connects the
 * client, with this object as the purchase listener, and posts the mapped setup code. State bit 1
 * loads sku details and copies their prices into the catalog; bit 2 queries owned purchases; both
 * report back through updateFlags. canHandle starts a purchase flow only for products whose sku
 * details are loaded. Purchases from either the query or the update callback go through
 * processPurchase, which consumes or acknowledges each one before posting it.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.property.PropertyBag;

import app.format.LiteralPart;
import ads.config.AppEngine;
import app.store.PurchaseManager;
import app.store.StoreCatalog;
import app.store.StoreProduct;
import platform.BillingHost;

public class BillingStore extends PurchaseManager implements PurchasesUpdatedListener, PurchasesResponseListener {

    /**
     * Null until onInit runs, so every query, consume, acknowledge and purchase-flow call needs
     * onInit first.
     */
    private BillingClient billingClient;


    /**
     * Posts the purchase with status 0 only when the billing result is OK (code 0); a failed
     * result posts nothing.
     */
    private void handleConsumeResult(final StoreProduct product, final Purchase purchase, BillingResult _biListener) {
        if (_biListener.getResponseCode() == 0)
            postProductWithTransaction(product, 0,
                    purchase.getPurchaseTime(), purchase.getOrderId(),
                    purchase);
    }

    /**
     * Same rule as the other handler: only an OK result posts the product, together with its
     * purchase time and order id.
     */
    private void handleAcknowledgeResult(final StoreProduct product, final Purchase purchase, BillingResult _biListener) {
        if (_biListener.getResponseCode() == 0)
            postProductWithTransaction(product, 0,
                    purchase.getPurchaseTime(), purchase.getOrderId(),
                    purchase);
    }

    /**
     * Handle a purchase: flagged products are consumed, the others acknowledged.
     */
    private void processPurchase(Purchase item) {
        // Only the first sku of the purchase is used, matched against product display names. A
        // purchase with no matching product is ignored.
        String _itemId  = (String) item.getSkus().get(0);
        StoreProduct product = getProducts().findProductByDisplayName(_itemId);
        if (product != null) {
            // The breaks leave the block right after the asynchronous call starts, so posting
            // happens later in its callback. postProduct with status 1 is reached only for a
            // purchase judged invalid.
            last_phase:
            {
                if (isPurchaseValid(item)) {
                    if (product.containsAny(32)) {
                        ConsumeParams _params = ConsumeParams.newBuilder
                                ().setPurchaseToken(item.getPurchaseToken()).build();
                        billingClient.consumeAsync(_params, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                handleAcknowledgeResult(product, item, billingResult);
                            }
                        });
                        break last_phase;
                    } else {
                        AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(item.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(consumeParams,
                               new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        handleConsumeResult(product, item, billingResult);
                                    }
                                }
                        );
                        break last_phase;
                    }
                }
                else postProduct(product,
                        1);
            }
        }
    }

    private void processPurchases(List<Purchase> _list)
    {   for (Purchase item : _list) {
            processPurchase(item);
        }
    }

    private Activity getActivity() {
       return ((BillingHost) getContext()).getActivity();
    }

    /**
     * The context must be a BillingHost for getActivity, and it is also cast to AppEngine here, so
     * the object has to implement both.
     */
    public BillingStore(BillingHost ctx, StoreCatalog products) {
        super((AppEngine) ctx, products);
    }

    /**
     * Codes 0, 1, 3, 4 and 5 pass through unchanged; any other code, for example 2 or 7, becomes
     * 6.
     */
    private static int mapResponseCode(int _arg) {
        switch (_arg)
        {
            default:
                return 6;
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
        }
    }

    /**
     * Null until the first successful sku details query, then replaced by each later successful
     * result.
     */
    private List<SkuDetails> skuDetailsList;
    /**
     * Linear search that matches each sku id to the product's display name. Returns null when
     * details are not loaded or the product is not listed.
     */
    private SkuDetails findSkuDetails(StoreProduct p) {
        if(skuDetailsList == null)
            return null;
        String _pid = p.getDisplayName();
        for (Iterator<SkuDetails> iterator = skuDetailsList.iterator(); iterator.hasNext(); ) {
            SkuDetails det = iterator.next();
            if (det.getSku().equals(_pid))
                return det;
        }
        return null;
    }

    @Override
    public void onInit() {
        super.onInit();
        billingClient = BillingClient.newBuilder(getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int _code = billingResult.getResponseCode();
                // The setup result is posted after mapping, so only 0, 1, 3, 4, 5 or 6 is ever
                // posted.
                postEvent(mapResponseCode(_code));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    protected boolean  canHandle(StoreProduct _stat)
    {
        SkuDetails skuDetails = findSkuDetails(_stat);
        // null while the sku details are not loaded or do not list this product
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            // The pending sku is the product name, while the details are looked up by display
            // name. It is cleared after a successful update and flushed when an update fails.
            setPendingSku(_stat.getProductName());
            billingClient.launchBillingFlow(getActivity(), billingFlowParams);
            // True means the flow was launched, not that the purchase completed.
            return true;
        }
        else return false;
    }



    @Override
    protected void initDefaults(PropertyBag _bag) {
        super.initDefaults(_bag);
        _bag.put("SERVICE_NAME_TEXT_ID", 1634624621);
        _bag.setBoolean("ENTER_CONSUMABLES_ENABLED", true);
    }

     @Override
     protected void onStateChanged(int bit) {
         // Bits are tested separately, so a value of 3 triggers both queries.
         if ((bit & 1) != 0) {
             querySkuDetails();
         }
         if ((bit & 2) != 0) {
             // query purchases ...
             billingClient.queryPurchasesAsync("inapp", this);
         }
     }

    private void querySkuDetails() {
        StoreCatalog prods = getProducts();
        int _size = prods.getProductCount();
        List<String> skuList = new ArrayList<>();
        for(int i = 0; i < _size; i++)
        {
            StoreProduct p = prods.getProductAt(i);
            // Products flagged 64 are left out of the query and skipped by applyPrices. The rest
            // are requested by display name as in-app skus.
            if(!p.containsAny(64))
                skuList.add(p.getDisplayName());
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == 0) {
                    skuDetailsList = list;
                    /**
                     * Now apply data to prices...
                     */
                    applyPrices();
                    // The second updateFlags argument matches the state bit that started the
                    // query, and 6 is the same fallback code mapResponseCode uses.
                    updateFlags(0, 1);
                } else updateFlags(6, 1);
            }

        });
    }

    private void applyPrices() {
        StoreCatalog prods = getProducts();
        int _size = prods.getProductCount();
        for (int i = 0; i < _size; i++) {
            StoreProduct p = prods.getProductAt(i);
            if (!p.containsAny(64)) {
                SkuDetails sd = findSkuDetails(p);
                if (sd != null) {

                    String _price = sd.getPrice();

                    // Only the NATIVE provider gets the price, as a literal string. Products
                    // without details or without a price keep whatever price they had.
                    if (_price != null)
                        p.findProvider("NATIVE")
                                .setPrice(new LiteralPart(_price));
                }
            }
        }
    }

    @Override
    public void onReady() {
        super.onReady();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult _list, List<Purchase> bundle) {
        if (_list.getResponseCode() == 0)  {
            updateFlags(0, 2);
            processPurchases(bundle);
        }
        else updateFlags(6, 2);
    }

    private boolean isPurchaseValid(Purchase p) {
        p.getOriginalJson();
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
      // On success, each returned purchase goes through processPurchase before the pending sku is
      // cleared.
      if (billingResult.getResponseCode() == 0) {
            processPurchases(list);
            setPendingSku(null);
        }else {
           if(getPendingSku() != null) {
               // when the event is canceled, signal processor by sending pending sku...
               flushPendingSku();
           }
        }
    }

}
