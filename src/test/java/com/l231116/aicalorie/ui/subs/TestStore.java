/*
 * Takes the place of the BillingClient held in BillingUtil's static field and answers the app's
 * billing calls from the PRICES table. open reads the app's own client first and digs out the
 * PurchasesUpdatedListener it was built with; close puts that client back and clears the
 * connected, subscribed and lifetime flags. deliver and cancel call that listener directly with a
 * result, as the library does when a purchase sheet closes, while launchBillingFlow only counts
 * flows. Delivered subscriptions are kept and returned by the purchase and history queries. Every
 * callback runs synchronously on the calling thread and reports OK, except the four calls that
 * throw UnsupportedOperationException.
 */
package com.l231116.aicalorie.ui.subs;

import android.app.Activity;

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
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.l231116.aicalorie.BuildConfig;
import com.l231116.aicalorie.googlesubs.BillingUtil;
import com.l231116.aicalorie.utils.SubsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Test code only: Google Play's side of billing for the purchase tests, as there is no store on
 * this machine. {@link #open()} puts it in place of the app's BillingClient (which could not
 * connect) and lets BillingUtil count as connected; it answers price queries from a small
 * catalogue, opens no sheet but counts each purchase flow, acknowledges and consumes, and lists
 * the subscriptions bought. {@link #deliver} completes a purchase the way the library does when
 * the sheet closes: the library's own Purchase goes to the listener BillingUtil.init registered.
 * {@link #close()} puts the app's client back and leaves the app unpaid for the next test.
 */
final class TestStore extends BillingClient {

    /** Play names the app by the id it is published under. */
    private static final String PACKAGE = BuildConfig.APPLICATION_ID;
    /** id -> price in micros (USD). */
    private static final Map<String, Long> PRICES = Map.of(
            "aicalorie_subs_monthly_fee", 9_990_000L,
            "aicalorie_subs_annual_fee", 59_990_000L,
            "aicalorie_subs_annual_3free_fee", 59_990_000L,
            "aicalorie_subs_annual_discount_fee", 29_990_000L,
            "aicalorie_goods_lifetime_fee", 99_990_000L,
            "aicalorie_goods_gem600", 4_990_000L,
            "aicalorie_goods_gem1300", 9_990_000L,
            "aicalorie_goods_gem3000", 19_990_000L,
            "aicalorie_goods_gem8500", 49_990_000L,
            "aicalorie_goods_gem18000", 99_990_000L);

    /**
     * The client the app built, kept so close can restore it.
     */
    private final BillingClient mAppClient;
    /**
     * The listener the app registered on its own client. Every deliver and cancel reports to it.
     */
    private final PurchasesUpdatedListener mListener;
    /**
     * Holds only purchases whose id starts with aicalorie_subs_. Nothing removes them, including
     * close.
     */
    private final List<Purchase> mSubscriptions = new ArrayList<>();
    /** Purchase flows the app has launched. */
    int mFlows;

    /**
     * The search goes at most four levels into billing-library objects. Failing here stops open at
     * once, instead of failing later at the first deliver.
     */
    private TestStore(BillingClient appClient) throws Exception {
        mAppClient = appClient;
        mListener = find(appClient, PurchasesUpdatedListener.class, 4);
        if (mListener == null) {
            throw new AssertionError("no purchase listener in the app's billing client");
        }
    }

    /**
     * The app's client must be read before the field is overwritten, or the listener search would
     * run on nothing useful. Setting mConnectSuccess lets BillingUtil count as connected without
     * calling startConnection.
     */
    static TestStore open() throws Exception {
        TestStore store = new TestStore((BillingClient) billingUtil("mBillingClient"));
        setBillingUtil("mBillingClient", store);
        setBillingUtil("mConnectSuccess", true);
        return store;
    }

    /**
     * Resets the static state that purchases change, so the next test starts unpaid. mLifetime is
     * cleared by writing SubsUtil's static field through reflection.
     */
    void close() throws Exception {
        setBillingUtil("mBillingClient", mAppClient);
        setBillingUtil("mConnectSuccess", false);
        SubsUtil.setSubsStatus(false);
        Field lifetime = SubsUtil.class.getDeclaredField("mLifetime");
        lifetime.setAccessible(true);
        lifetime.set(null, false);
    }

    /** The sheet closes with the product bought: the library hands its Purchase to the app. */
    Purchase deliver(String productId, String token) throws JSONException {
        // A purchase JSON that Purchase can parse. The orderId is built from the token, e.g.
        // "GPA.buy-yearly-token". acknowledged is false, so the app's acknowledge or consume path
        // runs.
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + token)
                .put("packageName", PACKAGE)
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", token)
                .put("acknowledged", false);
        Purchase purchase = new Purchase(json.toString(), "signature");
        // A subscription is recorded before the listener runs, so a purchase query made while the
        // update is handled already lists it.
        if (productId.startsWith("aicalorie_subs_")) {
            mSubscriptions.add(purchase);
        }
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        mListener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
        return purchase;
    }

    /** The user backs out of the sheet. */
    void cancel() {
        // A cancelled sheet reports USER_CANCELED with a null list.
        mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String id : params.getSkusList()) {
                Long micros = PRICES.get(id);
                boolean subs = id.startsWith("aicalorie_subs_");
                // An id is priced only if it is in PRICES and its kind matches the query:
                // aicalorie_subs_ ids for a SUBS query, all other ids otherwise. So
                // aicalorie_goods_gem600 in a SUBS query is skipped. The price text is micros over
                // a million, e.g. 59_990_000 gives "$59.99"; Locale.US keeps the decimal point.
                if (micros != null && subs == ProductType.SUBS.equals(params.getSkuType())) {
                    list.add(new SkuDetails(new JSONObject().put("productId", id).put("type", params.getSkuType())
                            .put("price", String.format(Locale.US, "$%.2f", micros / 1e6)).put("price_amount_micros", micros)
                            .put("price_currency_code", "USD").put("title", id).toString()));
                }
            }
        } catch (JSONException e) {
            // The override cannot throw JSONException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // Reports OK even when nothing matched and the list is empty.
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No sheet is shown. The test completes the flow itself with deliver or cancel.
        mFlows++;
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Consumption always succeeds and hands back the token from the params.
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // Both overloads return a copy of every recorded subscription, whatever type is asked for,
        // so a later deliver does not change a list already handed out.
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(mSubscriptions));
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(mSubscriptions));
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Purchase purchase : mSubscriptions) {
                // Each history record is built from a subscription's original JSON and signature.
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        // The remaining unsupported calls throw, so an app call to one fails the test at that
        // point.
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Reports setup as finished at once, with OK.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public void endConnection() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params,
                                           InAppMessageResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads a static field of BillingUtil by name, private or not.
     */
    private static Object billingUtil(String name) throws Exception {
        Field field = BillingUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setBillingUtil(String name, Object value) throws Exception {
        Field field = BillingUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The first object of the type reachable through the instance fields of {@code from}. */
    private static <T> T find(Object from, Class<T> type, int depth) throws IllegalAccessException {
        // depth counts the levels still allowed below from. A null object or an exhausted depth
        // ends that branch.
        if (from == null || depth < 0) {
            return null;
        }
        // Walks up the superclass chain, since the field may be declared on a parent class.
        for (Class<?> c = from.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(from);
                // Each field's own value is tested before any descent, so a match directly on from
                // wins over one deeper down.
                if (type.isInstance(value)) {
                    return type.cast(value);
                }
                // Descends only into objects whose class is in the billing library package. The
                // search goes depth-first, in declared-field order.
                if (value != null && value.getClass().getName().startsWith("com.android.billingclient")) {
                    T found = find(value, type, depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }
}
