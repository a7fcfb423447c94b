/*
 * Drives the game's purchase manager through a running host and checks three store rules: coin
 * prices, the lives award timer, and a paid purchase that is granted only once Play confirms its
 * consumption. Each test starts the host at the main-menu scene and reaches the store through
 * host.engine. Paid purchases go through BillingStore after its billing client is swapped by
 * reflection for PlayAnswers, which answers at once and records the consumed token. restart()
 * closes the host and starts a new one, so any assertion after it checks what was saved and read
 * back rather than what stayed in memory.
 */
package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import ads.request.LifeBank;
import ads.trajectory.GameState;
import app.format.BoundedIntPart;
import app.store.CountedStoreItem;
import app.store.PurchaseManager;
import app.store.StoreProduct;
import billing.BillingStore;
import run.GameHost;
import run.HostGles20;

/**
 * The store's rules on the game's own purchase manager: paying with coins, the lives timer and a
 * paid purchase that the test hands in; purchases are saved in the purchase ledger and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = HostGles20.class)
public class StoreRulesTest {

    /**
     * Created by each test; stays null if a test fails before GameHost.start() returns, which is
     * why close() checks it.
     */
    private GameHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /**
     * The engine's getInputSystem() returns the purchase manager; the paid-purchase test also
     * casts this same object to BillingStore.
     */
    private PurchaseManager store() {
        return host.engine.getInputSystem();
    }

    /**
     * The coin item is the store item under the key "IAC_DEFAULT", the same name used as the coin
     * provider on products.
     */
    private CountedStoreItem coins() {
        return (CountedStoreItem) store().getProducts().getItemByKey("IAC_DEFAULT");
    }

    private StoreProduct product(String name) {
        return store().getProducts().getProduct(name);
    }

    /**
     * Returns the first provider whose name matches; the AssertionError fails the test with the
     * product's name instead of leaving it to use a bad index.
     */
    private static int provider(StoreProduct product, String name) {
        for (int i = 0; i < product.getProviderCount(); i++) {
            if (product.getProvider(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(product.getProductName() + " has no provider " + name);
    }

    private void startAtMainMenu() throws Exception {
        host = GameHost.start();
        // Fails the test unless the scene reaches 521 within waitFor's limit of 12000.
        assertTrue(host.waitFor(() -> host.currentScene() == 521, 12000));
    }

    /**
     * Needs a started host, since it closes the current one before starting a new one.
     */
    private void restart() throws Exception {
        host.close();
        startAtMainMenu();
    }

    /** Too few coins buy nothing; enough coins buy the product, and both are kept on restart. */
    @Test
    public void payingWithCoins() throws Exception {
        startAtMainMenu();
        StoreProduct aimGuide = product("trajectory_extension");
        int coinProvider = provider(aimGuide, "IAC_DEFAULT");
        // The test treats the coin provider's priority as the price: 2000 coins.
        assertEquals(2000, aimGuide.getProvider(coinProvider).getPriority());

        // 1999 is one coin short of the 2000 price, so both the check and the request must fail.
        coins().addUnits(store(), 1999);
        assertFalse(store().verifyItem(aimGuide, coinProvider));
        assertFalse(store().requestPurchase(aimGuide, coinProvider));
        // Gives the engine frames to run any pending purchase before the balance and ownership are
        // read.
        host.frames(100);
        assertEquals(1999, coins().getUnitsHeld());
        assertFalse(aimGuide.isOwned());

        // 1999 + 501 = 2500 coins, enough for the 2000 price; after the purchase 2500 - 2000 = 500
        // remain.
        coins().addUnits(store(), 501);
        assertTrue(store().verifyItem(aimGuide, coinProvider));
        assertTrue(store().requestPurchase(aimGuide, coinProvider));
        host.frames(100);
        assertEquals(500, coins().getUnitsHeld());
        assertTrue(aimGuide.isOwned());

        // Both the 500-coin balance and ownership must come back from saved state in a new host.
        restart();
        assertEquals(500, coins().getUnitsHeld());
        assertTrue(product("trajectory_extension").isOwned());
    }

    /** A lost life comes back after the award interval; the timer then counts the next one. */
    @Test
    public void livesTimer() throws Exception {
        startAtMainMenu();
        GameState page = (GameState) host.engine.getController().getCurrentPage();
        LifeBank lives = page.getCurrentLevel().getStatusListener();
        int max = lives.getMaxLives();
        assertEquals(max, lives.getLives());
        // Integer.MIN_VALUE is what timeUntilAward returns while the bank is full and no award is
        // pending.
        assertEquals(Integer.MIN_VALUE, lives.timeUntilAward());

        lives.loseLife();
        lives.loseLife();
        assertEquals(max - 2, lives.getLives());
        int left = lives.timeUntilAward();
        // The award interval is 600000; the 5000 margin allows for time passed between losing the
        // life and reading the timer.
        assertTrue(left > 600000 - 5000 && left <= 600000);

        // One award interval has passed since the first life was lost.
        page.getCurrentLevel().getSettings().setLong("LM_PREVIOUS_AWARD_TIME",
                System.currentTimeMillis() - 600000 - 10);
        // Setting the award time 600010 back makes one full interval due; the frames let the bank
        // apply it, taking lives from max - 2 to max - 1.
        host.frames(100);
        assertEquals(max - 1, lives.getLives());
        // After one award the timer restarts a full interval for the second missing life.
        assertTrue(lives.timeUntilAward() > 600000 - 5000);
        // The next award fills the bank, so no award is pending any more.
        page.getCurrentLevel().getSettings().setLong("LM_PREVIOUS_AWARD_TIME",
                System.currentTimeMillis() - 600000 - 10);
        // A second interval is made due the same way, which refills the bank to max.
        host.frames(100);
        assertEquals(max, lives.getLives());
        assertEquals(Integer.MIN_VALUE, lives.timeUntilAward());
        // The timer's lives format spans the bank's range: a count past it is not found.
        assertEquals(-1, new BoundedIntPart("", lives.getMinLives(), max).indexOfInt(max + 1));
    }

    /**
     * A paid purchase handed in by the test through the store's PurchasesUpdatedListener is
     * granted once Play confirms its consumption, recorded in the ledger, and never granted again.
     */
    @Test
    public void paidPurchaseIsGrantedAndRecordedOnce() throws Exception {
        // The sequence checks four cases in order: no Play service, confirmed consumption, the
        // same purchase again, and the same purchase after a restart.
        startAtMainMenu();
        BillingStore billing = (BillingStore) store();
        StoreProduct pack = store().getProducts().getProduct("currency_b");
        // The purchase JSON names the product by the pack's display name, has purchaseState 0 and
        // the token "token-1" that PlayAnswers later records.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0000-0001\",\"packageName\":\"com.example.fp\","
                + "\"productId\":\"" + pack.getDisplayName() + "\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"quantity\":1,\"acknowledged\":false}",
                "signature");
        // One OK result is reused for every onPurchasesUpdated call, so only the client behind the
        // store changes between cases.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // Play's service is absent: the purchase is not consumed, so nothing is granted.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        // The store's own client has no Play service here, so the purchase is never consumed and
        // the coin balance stays 0.
        host.frames(100);
        assertEquals(0, coins().getUnitsHeld());

        // The test plays Play's part for its own purchase: it confirms the consumption.
        PlayAnswers play = new PlayAnswers();
        // The private field is read from BillingStore's class, so the same Field object can set
        // the client on the new store after the restart.
        Field client = BillingStore.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(billing, play);
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        host.frames(100);
        // The recorded token shows the store asked Play to consume this purchase before granting
        // it.
        assertEquals("token-1", play.consumed);
        // The 500 coins come from the granted pack.
        assertEquals(500, coins().getUnitsHeld());

        // Handing in the same purchase again must not grant the coins a second time.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        host.frames(100);
        assertEquals(500, coins().getUnitsHeld());

        // The ledger and balance are read back from saved state, so the new store must still
        // refuse the already granted purchase.
        restart();
        assertEquals(500, coins().getUnitsHeld());
        billing = (BillingStore) store();
        // A fresh PlayAnswers would confirm any consumption, so only the saved record can keep the
        // balance at 500.
        client.set(billing, new PlayAnswers());
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        host.frames(100);
        assertEquals(500, coins().getUnitsHeld());
    }

    /** Google Play's answers for the test's own purchase: consumptions and acknowledgements pass. */
    private static final class PlayAnswers extends BillingClient {
        /**
         * Token of the last consumeAsync call; null until the store consumes something.
         */
        String consumed;

        /**
         * Builds a result with only its response code set, the part these answers supply.
         */
        private static BillingResult result(int code) {
            return BillingResult.newBuilder().setResponseCode(code).build();
        }

        /**
         * Records the token and answers OK on the calling thread, so the store's consume callback
         * runs before onPurchasesUpdated returns.
         */
        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            consumed = params.getPurchaseToken();
            listener.onConsumeResponse(result(BillingResponseCode.OK), consumed);
        }

        /**
         * Always answers OK so an acknowledgement step cannot block the grant.
         */
        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }

        /**
         * Reports a connected, ready client so the store goes on to consume instead of trying to
         * connect.
         */
        @Override
        public int getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        /**
         * Every call below that this test does not need reports an unsupported feature or an
         * unavailable service, with empty lists or null where a listener takes results.
         */
        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        @Override
        public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
            return result(BillingResponseCode.BILLING_UNAVAILABLE);
        }

        @Override
        public BillingResult showInAppMessages(android.app.Activity activity, InAppMessageParams params,
                InAppMessageResponseListener listener) {
            return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }

        /**
         * Does nothing, so closing the store does not fail.
         */
        @Override
        public void endConnection() {
        }

        @Override
        public void launchPriceChangeConfirmationFlow(android.app.Activity activity, PriceChangeFlowParams params,
                PriceChangeConfirmationListener listener) {
            listener.onPriceChangeConfirmationResult(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            listener.onProductDetailsResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), Collections.emptyList());
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
            listener.onPurchaseHistoryResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), null);
        }

        @Override
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
            listener.onPurchaseHistoryResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), null);
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), Collections.emptyList());
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), Collections.emptyList());
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            listener.onSkuDetailsResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), null);
        }

        /**
         * Reports setup as unavailable; connection state and readiness are already reported by the
         * two methods above.
         */
        @Override
        public void startConnection(BillingClientStateListener listener) {
            listener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE));
        }
    }
}
