/*
 * Wraps the Play Billing client in static state shared by all methods. init builds one client and
 * connects it. The query methods fetch subscription and one-time product details, and
 * subscribeSku40 opens the purchase screen. Results reach the listener set in init, which either
 * acknowledges subscriptions or reports one-time purchases to the server through HttpUtils and
 * then consumes them, depending on the mIsSubs flag stored by the last subscribeSku40 call.
 * Success goes to the SubscribeCallback given to init; the failure paths post a CancelSubsEvent.
 * Methods that check mConnectSuccess need init to have connected first.
 */
package com.l231116.aicalorie.googlesubs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.l231116.aicalorie.callback.InsGoogleOrderCallback;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

import java.util.ArrayList;
import java.util.List;

public class BillingUtil {
    private final static String TAG = "BillingUtil";
    /**
     * Created by the first init call and reused afterwards, so the purchase listener is attached
     * only once; that listener reads the static fields, so later callbacks still take effect.
     */
    private static BillingClient mBillingClient;
    /**
     * Subscription product ids; queryAllSku50 reads its first two entries by index.
     */
    private static List<String> mProductIds;
    /**
     * One-time (INAPP) product ids, queried by queryAllGoods40.
     */
    private static List<String> mCommodityId;   // 商品id
    /**
     * Receives acknowledged subscriptions with true and consumed one-time purchases with false.
     */
    private static SubscribeCallback mSubsCallback;
    /**
     * True only after setup finishes with OK; reset by a failed setup or a disconnect. Several
     * public methods refuse to run while it is false.
     */
    private static boolean mConnectSuccess;

    /** 返回是否 订阅 */
    private static boolean mIsSubs;

    /** 初始化订阅功能 */
    public static void init(Context context,
                            List<String> productIds,
                            List<String> commodity,
                            SubscribeCallback subsCallback,
                            ConnectGoogleCallback connectCallback) {
        // Ids and callback are replaced on every call, even when the client already exists.
        mProductIds = productIds;
        mCommodityId = commodity;
        mSubsCallback = subsCallback;
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context)
                    .setListener((billingResult, purchasesList) -> {
                        L.i(TAG, "ResponseCode: " + billingResult.getResponseCode() + "; message: " + billingResult.getDebugMessage());
                        // Only an OK result with at least one purchase is processed; an OK with a
                        // null or empty list falls to the last else and is reported as a cancel.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                purchasesList != null &&
                                purchasesList.size() > 0) {
                            // mIsSubs is set by subscribeSku40, so this branch follows the kind of
                            // purchase that call launched.
                            if (mIsSubs) {  //是订阅类型，需要进行订阅验证
                                for (Purchase purchase : purchasesList) {
                                    // Pending or already acknowledged purchases are skipped and
                                    // produce no callback here.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                            !purchase.isAcknowledged()) {//验证
                                        acknowledgePurchase(purchase);
                                    }
                                }
                            } else {     //购买 《 一次性订阅商品 》业务逻辑：后台验证成功后，掉消耗接口
                                for (Purchase purchase : purchasesList) {
                                    // Each one-time purchase is first reported to the server;
                                    // consuming waits for that report to succeed.
                                    insGoogleOrder(purchase);
                                }
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            L.d(TAG, ".. 用户取消 ..");
                            // Posts a cancel event so screens waiting on the purchase can reset.
                            cancelSubs();
                        } else {
                            // Handle any other error codes.
                            cancelSubs();
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }

        // Runs on every init call, also for an existing client, so calling init again is the way
        // to reconnect after a disconnect.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                L.d(TAG, "onBillingSetupFinished responseCode == " + billingResult.getResponseCode());
                L.d(TAG, "onBillingSetupFinished debugMessage == " + billingResult.getDebugMessage());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Set before queryConfirm and the callback, so code run from onSuccess passes
                    // the connection checks.
                    mConnectSuccess = true;
                    // Acknowledges subscriptions left purchased but unacknowledged from an earlier
                    // session.
                    queryConfirm();
                    if (connectCallback!= null){
                        connectCallback.onSuccess();
                    }
                } else {
                    mConnectSuccess = false;
                    // Failure gives only a toast; connectCallback is told only about success.
                    T.showShort("Google mall connect failed");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted; guarded methods fail their check until init runs
                // again.
                mConnectSuccess = false;
            }
        });
    }



    /** 查询所有 订阅 SKU */
    public static void queryAllSku40(QuerySku40Callback skuCallback) {
        // When not connected only a toast is shown and the callback never fires.
        if (!mConnectSuccess) {
            T.showShort("Google mall connect failed");
            return;
        }
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(mProductIds).setType(BillingClient.ProductType.SUBS);

        mBillingClient.querySkuDetailsAsync(builder.build(),
                (billingResult, skuDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();
                    L.d(TAG, "queryAllSku40 responseCode: " + responseCode);
                    L.d(TAG, "queryAllSku40 result: " + billingResult);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        L.d(TAG, "queryAllSku40 list: " + skuDetailsList);
                        // The callback fires only for an OK result with a non-empty list;
                        // otherwise the caller hears nothing. It is posted to the main looper so
                        // the caller can update UI directly.
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (skuCallback != null) {
                                    skuCallback.queryOk(skuDetailsList);
                                }
                            });
                        }
                    }
                });

    }

    /** 查询所有 单日订阅 Sku */
    public static void queryAllGoods40(QuerySku40Callback queryCallback){  // google 查询商品
        if (!mConnectSuccess) {
            T.showShort("Google mall connect failed");
            return;
        }
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // Same flow as queryAllSku40, but for the one-time product ids with type INAPP.
        builder.setSkusList(mCommodityId).setType(BillingClient.ProductType.INAPP);

        mBillingClient.querySkuDetailsAsync(builder.build(),
                (billingResult, skuDetailsList) -> {
                    int responseCode = billingResult.getResponseCode();
                    L.d(TAG, "queryAllGoods40 responseCode: " + responseCode);
                    L.d(TAG, "queryAllGoods40 result: " + billingResult);
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        L.d(TAG, "queryAllSku40 list: " + skuDetailsList);
                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (queryCallback != null) {
                                    queryCallback.queryOk(skuDetailsList);
                                }
                            });
                        }
                    }
                });

    }

    /** 查询所有 订阅 SKU 50 接口 */
    public static void queryAllSku50(QuerySku50Callback queryCallback) {
        if (!mConnectSuccess) {
            T.showShort("Google mall connect failed");
            return;
        }

        // Only the first two subscription ids are queried; a list with fewer than two throws
        // IndexOutOfBoundsException, and ids after the second are ignored.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(mProductIds.get(0))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(mProductIds.get(1))
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        // The list is handed on directly, whatever the response code, on the listener's thread
        // rather than posted to the main looper.
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) ->
                queryCallback.queryOk(productDetailsList));
    }


    /**
     * 订阅功能，需要skudetail参数
     * @param activity 弹出支付页面的activity
     * @param skuDetails 要购买的商品信息
     * @param isSubs 是否是 ‘订阅’ 模式 （true：代表订阅，false：代表一次性购买）
     */
    public static void subscribeSku40(Activity activity, SkuDetails skuDetails,boolean isSubs) {
        // Stored before the connection check so the purchase listener in init knows whether to
        // acknowledge or consume the next result.
        mIsSubs = isSubs;
        if (!mConnectSuccess) {
            T.showShort("Google mall connect failed");
            cancelSubs();   // 页面回调
            return;
        }
        if (activity != null && skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // OK here only means the purchase screen opened; the outcome arrives later at the
            // listener built in init.
            BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);
            int code = result.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                L.i(TAG, "拉起订阅弹窗");
            } else {
                T.showShort("Failed to open Google subscription page");
                cancelSubs();
            }
        } else {
            L.i(TAG, "activity is null or Sku is null");
            T.showShort("Parameter error");
            // Missing activity or product details is reported as a cancel, the same as a failed
            // launch.
            cancelSubs();
        }
    }

    /** 认购流程查询确认，在上一次 的认购流程中，由于程序一些原因可能丢失 确认步骤 */
    private static void queryConfirm() {
        // Called from the connection listener after a successful setup.
        if (mBillingClient == null) {
            return;
        }
        //启动异步查询订阅。结果将通过使用传递的监听器报告。
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.SUBS, (billingResult, purchasesList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            if (purchasesList != null) {
                for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {
                    try {
                        // A record whose JSON fails to parse is logged and skipped without ending
                        // the loop.
                        Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//验证态
                            if (!purchase.isAcknowledged()) {
                                // Success here also calls mSubsCallback with true, even though no
                                // purchase screen was opened in this session.
                                acknowledgePurchase(purchase);
                            }
                        }
                        L.i(TAG, "1 queryConfirm: --->> " + purchaseHistoryRecord);
                    } catch (Exception e) {
                        L.i(TAG, "1 purchase --->> Exception");
                    }
                }
            }
        });
    }

    /** 查询订阅 */
    public static void queryPurchasesAsync(QueryPurchasesCallback purchasesCallback) {
        // Before init there is no client, so the callback gets queryFail at once.
        if (mBillingClient == null) {
            if (purchasesCallback!= null){
                purchasesCallback.queryFail();
            }
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        mBillingClient.queryPurchasesAsync(params, (billingResult, list) -> {
        //获取当前有效的订阅会员
            if (list.size() > 0){
                List<Purchase> purchasesList = null;
                for (int i = 0; i < list.size(); i++) {
                    try{
                        L.d(TAG, " ------------ >>> "+list.get(i).toString());
                        //getPurchaseState: 0 未知, 1 已购买, 2 待处理
                        if (list.get(i).getPurchaseState() != 0 && list.get(i).getPackageName().equals("com.nutrition.ai.caloriecounter")){
                            // Created lazily, so it stays null when nothing matches, and that null
                            // sends control on to queryFail.
                            if (purchasesList == null){
                                purchasesList = new ArrayList<>();
                            }
                            purchasesList.add(list.get(i));
                        }
                    }catch (Exception ignore){
                        ignore.printStackTrace();
                    }
                }

                if (purchasesList!= null){
                            if (purchasesCallback != null){
                                purchasesCallback.querySubs(purchasesList);
                            }
                    return;
                }
            }

            // Reached when the result is empty or no entry matched.
            if (purchasesCallback!= null){
                purchasesCallback.queryFail();
            }
        });
    }

    /** 取消订阅事件回调 */
    private static void cancelSubs() {
        // Goes through EventBus so any registered screen hears of the failure without holding a
        // callback.
        CancelSubsEvent.post();
    }

    /** 查找 google 商品历史订单 */
    public static void queryPurchaseHistory(QueryHistoryCallback historyCallback) {
        // Uses mBillingClient without a connection check, so init must have created it.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.SUBS, (responseCode, purchasesList) -> {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {

                Purchase effPurchase = null;            // 有效订单
                for (PurchaseHistoryRecord purchaseHistoryRecord : purchasesList) {

                    try {
                        L.d(TAG, "purchaseHistoryRecord.getOriginalJson()00: " + purchaseHistoryRecord.getOriginalJson());
                        Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());

                        //getPurchaseState: 0 未知, 1 已购买, 2 待处理
                        if (purchase.getPurchaseState() == 1 || purchase.getPurchaseState() == 2) {
                            // Keeps the newest qualifying record by purchase time; for example
                            // records at times 100 and 250, both in state 1, leave the one at 250.
                            if (effPurchase == null || purchase.getPurchaseTime() > effPurchase.getPurchaseTime()){
                                effPurchase = purchase;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.i(TAG, "purchase --->> Exception");
                    }
                }

                if (historyCallback != null) {
                    // effPurchase is null when no record qualifies, the same value a failed query
                    // delivers.
                    historyCallback.onQueryResult(effPurchase);
                }
            } else {
                if (historyCallback != null) {
                    historyCallback.onQueryResult(null);
                }
            }
        });
    }

    /**
     * Shared by the purchase listener and queryConfirm; success calls mSubsCallback with true,
     * failure posts a cancel event.
     */
    private static void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener listener = result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                L.i(TAG, "Acknowledge purchase success");
                if (mSubsCallback != null) {
                    mSubsCallback.subscribeSuccess(purchase, true);
                }
            } else {
                L.i(TAG, "Acknowledge purchase failed,code=" + result.getResponseCode()
                        + ",\nerrorMsg=" + result.getDebugMessage());
                cancelSubs();
            }
        };
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /** 针对 《 一次性 》商品（一次性订阅）的
     *  消耗接口 */
    private static void consumePurchase(final Purchase purchase) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        // Only a successful consume reports success, with false marking a one-time purchase; a
        // failed consume triggers neither the callback nor a cancel event.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            L.i(TAG, "onConsumeResponse, code=" + billingResult.getResponseCode());
            //支付成功
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                L.i(TAG, "onConsumeResponse,code = BillingResponseCode.OK");
                if (mSubsCallback != null) {
                    mSubsCallback.subscribeSuccess(purchase, false);
                }
            }
        };

        //通知服务器消耗
        mBillingClient.consumeAsync(builder.build(), listener);
    }


    /**
     * Chooses the server endpoint by product id, then consumes the purchase only after the server
     * accepts it.
     */
    private static void insGoogleOrder(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        List<String> skuList = purchase.getProducts();
        // The empty default sends a purchase with no products to the per-day branch.
        String sku = "";
        if (skuList.size() > 0) {
            sku = skuList.get(0);
        }
        L.v(TAG, "insGoogleOrder  --- >>> \ntoken:" + purchaseToken + "\nproductId: " + sku);

        // The lifetime product goes to insGoogleOrder; every other product id goes to
        // insConsumeOrder.
        if (sku.equals(SubsUtil.getLifetimeGoodsId())) {        // 购买的 终身会员商品

            /** 插入谷歌订单 */
            HttpUtils.insGoogleOrder(purchaseToken, sku, new InsGoogleOrderCallback() {
                @Override
                public void onSuccess() {
                    L.i(TAG, "insGoogleOrder onSuccess");
                    // Consuming only after the server records the order means a failed server call
                    // leaves the purchase unconsumed.
                    consumePurchase(purchase);
                }

                @Override
                public void onFail() {
                    L.i(TAG, "insGoogleOrder onFail");
                    // A server failure is reported as a cancel, and the purchase stays unconsumed.
                    cancelSubs();
                }
            });

        } else {                                        // 按天 购买为插入 购买记录接口

            /** 插入购买记录订单 */
            HttpUtils.insConsumeOrder(purchaseToken, sku, new InsGoogleOrderCallback() {
                @Override
                public void onSuccess() {
                    L.i(TAG, "insConsumeOrder onSuccess");
                    // Same order as the lifetime branch: the server record comes first, then the
                    // consume.
                    consumePurchase(purchase);
                }

                @Override
                public void onFail() {
                    L.i(TAG, "insConsumeOrder onFail");
                    cancelSubs();
                }
            });
        }
    }
}
