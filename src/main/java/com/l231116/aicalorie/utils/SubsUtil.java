/*
 * Holds the app's subscription and purchase state in static fields shared across the process:
 * subscription and lifetime flags, the store token, product ID lists, one-shot UI flags and the
 * gem balance. queryPurchases asks BillingUtil for purchases asynchronously, then updates the
 * token and subscription flag before calling back. refreshSubsStatus builds on it to post
 * UnsubscribedEvent when a previously active subscription is no longer found. The prompt helpers
 * keep their counters in SPUtils under OPEN_APP_COUNT and SHOW_SUBS_COUNT, so the counts persist
 * across launches, and both prompt checks advance the same open count.
 */
package com.l231116.aicalorie.utils;

import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.callback.QuerySubsCallback;
import com.l231116.aicalorie.event.RefreshGemEvent;
import com.l231116.aicalorie.event.UnsubscribedEvent;
import com.l231116.aicalorie.googlesubs.BillingUtil;
import com.l231116.aicalorie.googlesubs.QueryPurchasesCallback;
import com.l231116.aicalorie.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅管理器
 */
public class SubsUtil {

    private static String mGemCode;

    /**
     * 订阅商品列表
     */
    private static final List<String> mProductIds = new ArrayList<>();

    static {
        //月订阅
        mProductIds.add("aicalorie_subs_monthly_fee");
        //年订阅
        mProductIds.add("aicalorie_subs_annual_fee");
        //年订阅 3天免费
        mProductIds.add("aicalorie_subs_annual_3free_fee");
        //年订阅 打折
        mProductIds.add("aicalorie_subs_annual_discount_fee");
    }

    /**
     * 购买商品列表
     */
    private static final List<String> mCommodityIds = new ArrayList<>();

    static {
        //终身订阅
        mCommodityIds.add("aicalorie_goods_lifetime_fee");

        //gems
        mCommodityIds.add("aicalorie_goods_gem600");
        // Position matters: getLifetimeGoodsId and the gem getters below read this list at fixed
        // indexes 0 to 5, so inserting or reordering entries changes what they return.
        mCommodityIds.add("aicalorie_goods_gem1300");
        mCommodityIds.add("aicalorie_goods_gem3000");
        mCommodityIds.add("aicalorie_goods_gem8500");
        mCommodityIds.add("aicalorie_goods_gem18000");
    }

    /**
     * 订阅状态
     */
    private static volatile boolean mSubscribe;

    public static void setSubsStatus(boolean subscribe) {
        // Touches only the store-subscription flag; mLifetime is kept, so isSubscribe stays true
        // for a lifetime purchase even after setSubsStatus(false).
        mSubscribe = subscribe;
    }

    public static boolean isSubscribe() {
        return mSubscribe || mLifetime;
    }

    /**
     * 终身订阅
     */
    private static volatile boolean mLifetime;

    public static void setSubsLifetime() {
        // Sets both flags, so code that reads mSubscribe directly, such as refreshSubsStatus, also
        // sees the user as subscribed.
        mSubscribe = true;
        mLifetime = true;
    }

    public static boolean isLifetime() {
        return mLifetime;
    }

    /**
     * 引导订阅
     */
    private static boolean mGuideSubs;

    public static void setGuideSubs(boolean guideSubs) {
        mGuideSubs = guideSubs;
    }

    public static boolean isGuideSubs() {
        // A guide request is ignored while the user is subscribed in either way.
        return !isSubscribe() && mGuideSubs;
    }

    /**
     * 付费成功弹框类型
     */
    private static int mSubsFreeType;

    public static void setSubsFreeType(int type) {
        mSubsFreeType = type;
    }

    // 固定返回1，不使用已设置的值
    public static int getSubsFreeType() {
        return 1;
    }

    /**
     * 扫描引导
     */
    private static boolean mScanGuid;

    public static void setScanGuid(boolean scan) {
        mScanGuid = scan;
    }

    public static boolean isScanGuid() {
        return mScanGuid;
    }

    /**
     * 每日免费次数
     */
    private static int mDayFreeCount = 1;

    public static void setDayFreeCount(int count) {
        mDayFreeCount = count;
    }

    public static int getDayFreeCount() {
        return mDayFreeCount;
    }

    /**
     * 订阅免费天数
     */
    private static int mSubsFreeDay = 7;

    public static void setSubsFreeDay(int day) {
        mSubsFreeDay = day;
    }

    public static int getSubsFreeDay() {
        return mSubsFreeDay;
    }

    /**
     * 首页引导动作，读取一次后复位
     */

    private static boolean mHomeGuide;

    public static void setHomeGuide(boolean homeGuide) {
        mHomeGuide = homeGuide;
    }

    public static boolean getHomeGuide() {
        if (mHomeGuide){
            mHomeGuide = false;
            return true;
        }
        return false;
    }

    /**
     * 首页引导动作，读取一次后复位
     */

    private static boolean mHomeGuide1;

    public static void setHomeGuide1(boolean homeGuide) {
        mHomeGuide1 = homeGuide;
    }

    public static boolean getHomeGuide1() {
        if (mHomeGuide1){
            mHomeGuide1 = false;
            return true;
        }
        return false;
    }


    /**
     * 食物入口
     */

    private static int mFoodEnter = 1;

    public static void setFoodEnter(int enter) {
        mFoodEnter = enter;
    }

    // 固定返回1，不使用已设置的值
    public static int getFoodEnter() {
        return 1;
    }

    /**
     * 查询订阅，回调订阅状态
     */
    public static void queryPurchases(QuerySubsCallback callback) {
        BillingUtil.queryPurchasesAsync(new QueryPurchasesCallback() {
            @Override
            public void querySubs(List<Purchase> purchaseList) {
                // Only the first purchase's token is kept; a null or empty list, like a failed
                // query, clears the stored token to "" and marks the user unsubscribed.
                if (purchaseList != null && purchaseList.size() > 0) {
                    String receipt = purchaseList.get(0).getPurchaseToken();
                    saveSubsToken(receipt);
                    setSubsStatus(true);
                } else {
                    saveSubsToken("");
                    setSubsStatus(false);
                }

                // The callback runs after the state is updated, so it can read isSubscribe and
                // getSubsToken for the new result.
                if (callback != null) {
                    callback.queryFinish();
                }
            }

            @Override
            public void queryFail() {
                saveSubsToken("");
                setSubsStatus(false);

                if (callback != null) {
                    callback.queryFinish();
                }
            }
        });
    }

    /**
     * 刷新订阅状态
     */
    public static void refreshSubsStatus() {
        // Only re-checks when the store flag is already set, so the event can only report a change
        // from subscribed to not subscribed.
        if (!mSubscribe) {
            return;
        }

        queryPurchases(() -> {
            // queryPurchases has updated mSubscribe before this runs, so false here means the
            // query found no purchase or failed.
            if (!mSubscribe) {
                UnsubscribedEvent.post();
            }
        });
    }

    /**
     * 获取订阅商品列表
     */
    public static List<String> obtainProductIds() {
        // Returns the list itself, not a copy, so changes made by a caller also change what the ID
        // getters return.
        return mProductIds;
    }

    /**
     * 获取购买商品列表
     */
    public static List<String> obtainCommodityIds() {
        return mCommodityIds;
    }

    public static String getMonthlyId() {
        try {
            // The catch covers an index beyond the list and returns "0" instead of throwing; every
            // ID getter below follows the same pattern.
            return mProductIds.get(0);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getAnnualId() {
        try {
            return mProductIds.get(1);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String get3FreeAnnualId() {
        try {
            return mProductIds.get(2);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getDiscountAnnualId() {
        try {
            return mProductIds.get(3);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getLifetimeGoodsId() {
        try {
            return mCommodityIds.get(0);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getGem600GoodsId() {
        try {
            return mCommodityIds.get(1);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getGem1300GoodsId() {
        try {
            return mCommodityIds.get(2);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getGem3000GoodsId() {
        try {
            return mCommodityIds.get(3);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getGem8500GoodsId() {
        try {
            return mCommodityIds.get(4);
        } catch (Exception e) {
        }

        return "0";
    }

    public static String getGem18000GoodsId() {
        try {
            return mCommodityIds.get(5);
        } catch (Exception e) {
        }

        return "0";
    }

    /**
     * 订阅token
     */
    private static String mSubsToken = "";

    public static void saveSubsToken(String receipt) {
        mSubsToken = receipt;
        // The token is kept in memory and also persisted under SUBS_TOKEN, so it survives a
        // restart.
        SPUtils.put(BaseApp.mContext, "SUBS_TOKEN", receipt);
    }

    /**
     * 获取订阅Token
     */
    public static String getSubsToken() {
        // Falls back to the persisted value only while the in-memory token is empty, as it is
        // after a cold start.
        if (StringUtil.isEmpty(mSubsToken)) {
            mSubsToken = (String) SPUtils.get(BaseApp.mContext, "SUBS_TOKEN", "");
        }
        return mSubsToken;
    }

    /**
     * 按打开app次数展示订阅：次数等于 展示计数*3-2 时展示，
     * 即默认在第7、10、13…次打开时展示
     */
    public static boolean showSubs() {
        if (isSubscribe()) {
            return false;
        }

        // When never stored, the counts start from their defaults: open count 1 and show count 3.
        int openAppCount = (int) SPUtils.get(BaseApp.mContext, "OPEN_APP_COUNT", 1);
        int showSubsCount = (int) SPUtils.get(BaseApp.mContext, "SHOW_SUBS_COUNT", 3);

        // With show count 3 the prompt appears when the open count is 7; both counters then
        // advance, so the next threshold is 4*3-2 = 10. On any other launch only the open count
        // advances.
        if (openAppCount == (showSubsCount * 3 - 2)) {
            SPUtils.put(BaseApp.mContext, "SHOW_SUBS_COUNT", showSubsCount + 1);
            SPUtils.put(BaseApp.mContext, "OPEN_APP_COUNT", openAppCount + 1);
        } else {
            SPUtils.put(BaseApp.mContext, "OPEN_APP_COUNT", openAppCount + 1);
            return false;
        }

        return true;
    }

    /**
     * 展示购买赠送特价机会
     */
    public static boolean showDiscountSubs() {
        if (isSubscribe()) {
            return false;
        }

        int openAppCount = (int) SPUtils.get(BaseApp.mContext, "OPEN_APP_COUNT", 1);
        // Fires only when the open count is exactly 3, then advances it, so the offer shows at
        // most once. showSubs also advances this count on every call that does not match, so on a
        // launch where the count is 3, calling showSubs first moves it to 4 and this check no
        // longer matches.
        if(openAppCount == 3) {
            SPUtils.put(BaseApp.mContext, "OPEN_APP_COUNT", openAppCount + 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 限制弹框标记
     */
    private static boolean mShowLimit;
    public static void setShowLimit(boolean showLimit) {
        mShowLimit = showLimit;
    }

    /**
     * 限制弹框，读取一次后复位
     */
    public static boolean showLimitDialog() {
        if (mShowLimit) {
            mShowLimit = false;
            return true;
        }

        return false;
    }

    private static String mBecome;
    public static void setBecome(String become) {
        mBecome = become;
    }

    public static String getBecome() {
        return mBecome;
    }

    /**
     * 订阅即可解锁
     */
    private static boolean mSubscribeToUnlock;
    public static void setSubscribeToUnlock(boolean subsUnlock) {
        mSubscribeToUnlock = subsUnlock;
    }

    public static boolean getSubscribeToUnlock() {
        return mSubscribeToUnlock;
    }

    /**
     * 宝石数量
     */
    private static int mGemNumber;

    public static int getGemNumber() {
        return mGemNumber;
    }

    public static void setGemNumber(int number) {
        mGemNumber= number;
        // The event is posted after the field is updated, so listeners reading getGemNumber see
        // the new count.
        RefreshGemEvent.post();
    }

    public static String getGemCode() {
        return mGemCode;
    }

    public static void setGemCode(String code) {
        mGemCode = code;
    }

    /**
     * 延迟1秒刷新宝石数量
     */
    public static void refreshGem() {
        // new Handler() uses the calling thread's Looper, so call this on a thread that has one;
        // HttpUtils.getGemNum() runs one second later on that thread.
        new Handler().postDelayed(() -> {
            HttpUtils.getGemNum();
        }, 1000);
    }

    public static boolean isNewUser() {
        // Reads the same SHOW_SUBS_COUNT that showSubs raises by one per prompt. With no stored
        // value the default 0 counts as new. Prompts at opens 7 and 10 raise it from 3 to 5, which
        // is still new; the third prompt makes it 6 and the result false.
        int count = (int) SPUtils.get(BaseApp.mContext, "SHOW_SUBS_COUNT", 0);
        return count <= 5;
    }
}
