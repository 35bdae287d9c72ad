/*
 * Sets up app-wide state when the process starts and then starts background work. It publishes the
 * Application as a static context that adapters and helpers read, registers app-status tracking,
 * starts a tracker SDK and the LitePal database, and wires billing to a purchase-success callback.
 * That callback re-queries purchases, then sorts the result into subscription or one-time purchase
 * handling, posts the matching event and refreshes gems. Leftover share images are deleted on an
 * IO thread.
 */
package com.l231116.aicalorie;

import android.app.Application;
import android.content.Context;

import com.kochava.tracker.Tracker;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.googlesubs.BillingUtil;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.utils.AppStatusManager;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SubsUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import org.json.JSONObject;
import org.litepal.LitePal;

public class BaseApp extends Application {

    /**
     * Static application context shared across the app; it is null until onCreate assigns it, so
     * code that runs before that must not read it.
     */
    public static Context mContext;

    //http请求的版本
    public static int mHttpVersion = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        initLifecycleCallbacks();
        // The static field keeps its initial 0 until this line runs.
        mHttpVersion = 3;
        mContext = this;
        Tracker.getInstance().startWithAppGuid(getApplicationContext(), "YOUR_KOCHAVA_APP_GUID");
        // Must come after mContext is assigned on the line above, because it receives that field.
        LitePal.initialize(mContext);
        initUMeng();
        initGoogleSubs();
        clearTempPic();
    }

    protected void initUMeng() {

    }

    private void initGoogleSubs() {
        // Passes the product ids, the commodity ids, a success callback taking the purchase and a
        // boolean type, and a second callback that only re-queries purchases with no follow-up
        // action.
        BillingUtil.init(this, SubsUtil.obtainProductIds(), SubsUtil.obtainCommodityIds(),
                (purchase, purchaseType) -> {
                    //购买成功回调
                    SubsUtil.queryPurchases(() -> {
                        try {
                            String json = purchase.getOriginalJson();
                            L.i("XXX", "initGoogleSubs json: " + json);
                            L.i("XXX", "initGoogleSubs PurchaseState: " + purchase.getPurchaseState());
                            JSONObject jsonObject = new JSONObject(json);
                            // The value carried forward as orderId is read from the JSON's
                            // purchaseToken field; getString throws if either key is missing, and
                            // the catch below then skips all saving, events and reports.
                            String orderId = jsonObject.getString("purchaseToken");
                            String productId = jsonObject.getString("productId");
                            L.d("XXX", "initGoogleSubs   ->>>> orderId: " + orderId + ", productId: " + productId);
                            String purchaseToken = purchase.getPurchaseToken();
                            // True takes the subscription path (save token, post
                            // SubsSuccessEvent). False is a one-time product: the lifetime product
                            // id sets the lifetime flag, any other id counts as a gem purchase,
                            // and both post PurchaseGoodsEvent.
                            if (purchaseType) {
                                SubsUtil.saveSubsToken(purchaseToken);
                                SubsSuccessEvent.post(orderId);
                                ReportUtil.reportSubscriptionCompleted(productId);
                            } else {
                                if (productId.equals(SubsUtil.getLifetimeGoodsId())) {
                                    SubsUtil.setSubsLifetime();
                                    ReportUtil.reportSubscriptionCompleted(productId);
                                } else {
                                    ReportUtil.reportGemPurchaseComplete();
                                }
                                PurchaseGoodsEvent.post(orderId);
                            }
                            // Runs after either branch, so gem state is refreshed for
                            // subscriptions and one-time purchases alike.
                            SubsUtil.refreshGem();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }, () -> {
                    SubsUtil.queryPurchases(null);
                });
    }


    private void clearTempPic() {
        // The Observable emits no items, only completion; deletion runs on the IO scheduler and
        // only the completion log is delivered on the main thread.
        Observable.create(emitter -> {
            //删除分享时留下的临时图片文件
            String sharePath = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "SharePic";
            File shareDir = new File(sharePath);
            if (shareDir.exists()) {
                // listFiles returns null when the path cannot be listed, which the null check
                // covers.
                File[] files = shareDir.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = files.length - 1; i >= 0; i--) {
                        File file = files[i];
                        // Only plain files are deleted; subdirectories inside SharePic are left
                        // alone, and a failed delete is logged, not retried.
                        if (file.exists() && file.isFile()) {
                            boolean delete = file.delete();
                            if (!delete) {
                                L.i("XXX", "clearTempPic del fail");
                            }
                        }
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onComplete() {
                        L.i("XXX", "clearTempPic onComplete");
                    }
                });

    }

    private void initLifecycleCallbacks() {
        AppStatusManager.init(this);
    }
}
