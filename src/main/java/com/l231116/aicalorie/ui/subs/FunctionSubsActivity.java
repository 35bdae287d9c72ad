/*
 * Shows a paywall that offers a monthly subscription, a yearly subscription and a lifetime
 * one-time purchase, then starts the chosen billing flow. On init it registers on the EventBus,
 * wires the clicks, selects the yearly plan and runs two asynchronous queries. Their callbacks
 * store the matching SkuDetails and fill in the prices, a per-month figure and a savings
 * percentage. The main button passes the selected SkuDetails to BillingUtil and sets mToSubscribe.
 * That flag keeps a loading indicator up on resume until a cancel, subscription-success or
 * purchase event arrives, and the success events close the screen after one second.
 */
package com.l231116.aicalorie.ui.subs;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.dialog.SubsLimitDialog;
import com.l231116.aicalorie.googlesubs.BillingUtil;
import com.l231116.aicalorie.googlesubs.CancelSubsEvent;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.ui.settings.LoadWebContentActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.activity_function_subs)
public class FunctionSubsActivity extends BaseActivity implements View.OnClickListener {

    private static final String PAGE_TYPE = "PAGE_TYPE";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private View mMonthlyLayout;
    private View mYearlyLayout;
    private View mLifetimeLayout;
    private TextView mTvLifetimePrice;
    private TextView mTvFreeTrial;
    private TextView mTvSaveValue;
    private TextView mTvMonthlyPrice;
    private TextView mTvYearlyPrice;
    private TextView mTvPreMonthPrice;
    private Button mBtnSubs;

    /**
     * Starts at 0, so init must call selectYearly rather than selectMonthly, because selectMonthly
     * would return early without selecting anything.
     */
    private int mSelectIndex;//0：月订阅、1：年订阅、2:终身会员
    private SkuDetails mSelectSku;
    /**
     * mSku, ySku and _LifetimeSku stay null until a query callback finds the matching product ID;
     * subsPull passes whichever one matches mSelectIndex.
     */
    private SkuDetails mSku;
    private SkuDetails ySku;
    private SkuDetails _LifetimeSku;
    /**
     * Set just before the billing flow opens and cleared by each of the three event handlers, so
     * onResume knows a purchase is still pending.
     */
    private volatile boolean mToSubscribe;

    /**
     * Read once in init and reused as the yearly product ID in every comparison made by the query
     * callback.
     */
    private String mAnnualId;


    /**
     * Puts pageType into the Intent extras under PAGE_TYPE, so callers need only a Context to open
     * the screen.
     */
    public static void start(Context context, int pageType) {
        Intent intent = new Intent(context, FunctionSubsActivity.class);
        intent.putExtra(PAGE_TYPE, pageType);
        context.startActivity(intent);
    }

    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;
    }

    @Override
    protected void init() {
        // The guard stops a second registration if init runs again while this instance is still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mAnnualId = SubsUtil.get3FreeAnnualId();
        findViewById(R.id.mImageClose).setOnClickListener(this);
        findViewById(R.id.mTvTermsOfUse).setOnClickListener(this);
        findViewById(R.id.mTvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.mTvRestore).setOnClickListener(this);
        //月订阅
        mMonthlyLayout = findViewById(R.id.mMonthlyLayout);
        mMonthlyLayout.setOnClickListener(this);
        mTvMonthlyPrice = findViewById(R.id.mTvMonthlyPrice);
        //年订阅
        mYearlyLayout = findViewById(R.id.mYearlyLayout);
        mYearlyLayout.setOnClickListener(this);
        mTvYearlyPrice = findViewById(R.id.mTvYearlyPrice);
        mTvPreMonthPrice = findViewById(R.id.mTvPreMonthPrice);
        //终身会员
        mLifetimeLayout = findViewById(R.id.mLifetimeLayout);
        mLifetimeLayout.setOnClickListener(this);
        mTvLifetimePrice = findViewById(R.id.mTvLifetimePrice);
        //自定义天数免费
        mTvFreeTrial = findViewById(R.id.mTvFreeTrial);
        mTvSaveValue = findViewById(R.id.mTvSaveValue);
        mBtnSubs = findViewById(R.id.mBtnSubs);
        mBtnSubs.setOnClickListener(this);

        // Shows the free-day count before any prices arrive; the yearly branch of obtainSubs
        // replaces this text with one that also includes the price.
        int subsFreeDay = SubsUtil.getSubsFreeDay();
        String format = String.format(getString(R.string.SubsCustomFreeDayText2), subsFreeDay);
        mTvFreeTrial.setText(format);
        //默认选择年订阅
        selectYearly();
        obtainSubs();
        obtainGoods();
        // The limit dialog opens on top of the paywall after the queries have started, so prices
        // keep loading behind it.
        if (SubsUtil.showLimitDialog()) {
            SubsLimitDialog.newInstance().show(getSupportFragmentManager(), "SubsLimit");
        }
    }

    /**
     * Scans the returned subscription list and matches each entry against the monthly ID and
     * mAnnualId; entries with other IDs are ignored.
     */
    private void obtainSubs() {
        BillingUtil.queryAllSku40(skuDetails -> {
            if (skuDetails != null && skuDetails.size() > 0) {
                for (int i = 0; i < skuDetails.size(); i++) {
                    SkuDetails sd = skuDetails.get(i);
                    if (sd.getSku().equals(SubsUtil.getMonthlyId())) {
                        mSku = sd;
                        String price = sd.getPrice();
                        mTvMonthlyPrice.setText(price);
                    } else if (sd.getSku().equals(mAnnualId)) {
                        ySku = sd;
                        String price = sd.getPrice();
                        mTvYearlyPrice.setText(price);
                        int subsFreeDay = SubsUtil.getSubsFreeDay();
                        String format = String.format(getString(R.string.SubsCustomFreeDayText3), subsFreeDay, price);
                        mTvFreeTrial.setText(format);
                        try {
                            // Worked example: "$59.99" splits into "$" and "59.99". 59.99 / 12 is
                            // about 4.99917, and rounding down to two decimals gives 4.99, so the
                            // text reads "$4.99". Any parse failure lands in the catch and leaves
                            // the per-month text as it was.
                            String[] pricePair = obtainSymbol(ySku.getPrice());
                            if (pricePair != null) {
                                String symbol = pricePair[0];
                                String pre = pricePair[1];
                                pre = formatSymbol(pre);
                                float p = Float.parseFloat(pre) / 12f;
                                p = new BigDecimal(p).setScale(2, RoundingMode.DOWN).floatValue();
                                //保留2位小数并向下取整
                                String preMonthStr = symbol + p;
                                mTvPreMonthPrice.setText(preMonthStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs only when both plans appeared in this result. Example: monthly 9,990,000
                // micros and yearly 59,990,000 micros. y / 12 is about 4,999,167, so (9,990,000 −
                // 4,999,167) / 9,990,000 × 100 is about 49.96, and the int cast truncates it to
                // 49. The percent sign is appended after formatting.
                if (mSku != null && ySku != null) {
                    long y = ySku.getPriceAmountMicros();
                    float m = mSku.getPriceAmountMicros();
                    int saveValue = (int) ((m - (y / 12f)) / m * 100f);
                    String saveValueFormat = String.format(getString(R.string.SaveValue), saveValue);
                    saveValueFormat += "%";
                    mTvSaveValue.setText(saveValueFormat);
                }
            }
        });
    }

    /**
     * Looks only for the lifetime goods ID among the one-time products and shows its price; other
     * entries are ignored.
     */
    private void obtainGoods() {
        BillingUtil.queryAllGoods40(skuDetails -> {
            if (skuDetails != null && skuDetails.size() > 0) {
                for (int i = 0; i < skuDetails.size(); i++) {
                    SkuDetails sd = skuDetails.get(i);
                    if (sd.getSku().equals(SubsUtil.getLifetimeGoodsId())) {
                        _LifetimeSku = sd;
                        String price = sd.getPrice();
                        mTvLifetimePrice.setText(price);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Debounces all taps before dispatching by view ID.
        if (ClickUtil.isTooFast()) {
            return;
        }
        switch (v.getId()) {
            case R.id.mImageClose:
                finish();
                break;
            case R.id.mTvTermsOfUse:
                LoadWebContentActivity.load(mContext, "http://legal.app.example/static/terms.html");
                break;
            case R.id.mTvPrivacyPolicy:
                LoadWebContentActivity.load(mContext, "http://legal.app.example/static/privacy.html");
                break;
            case R.id.mTvRestore:
                restore();
                break;
            case R.id.mMonthlyLayout:
                selectMonthly();
                break;
            case R.id.mYearlyLayout:
                selectYearly();
                break;
            case R.id.mLifetimeLayout:
                selectLifetime();
                break;
            case R.id.mBtnSubs:
                subsPull();
                break;
        }
    }

    //恢复订阅
    private void restore() {
        if (ClickUtil.isTooFast()) {
            return;
        }
        showLoading();
        SubsUtil.queryPurchases(() -> {
            hideLoading();
            if (SubsUtil.isSubscribe()) {
                SubsSuccessEvent.post("");
            } else {
                showRestoreFailToast();//显示恢复订阅失败Toast
            }
        });

    }

    //显示恢复订阅失败Toast
    private void showRestoreFailToast() {
        // The 300 ms delay lets the loading indicator be hidden before the message appears.
        mHandler.postDelayed(() -> {
            T.showLong(getString(R.string.NoSubscriptionFound));
        }, 300);
    }

    //月订阅
    private void selectMonthly() {
        // Returning when the plan is already selected avoids reapplying selection state and button
        // text on repeated taps.
        if (mSelectIndex == 0) {//0：月订阅、1：年订阅、2:终身会员
            return;
        }
        mSelectIndex = 0;
        mMonthlyLayout.setSelected(true);
        mYearlyLayout.setSelected(false);
        mLifetimeLayout.setSelected(false);
        mTvFreeTrial.setVisibility(View.INVISIBLE);
        mBtnSubs.setText(getText(R.string.Continue));
    }

    //年订阅
    private void selectYearly() {
        if (mSelectIndex == 1) {//0：月订阅、1：年订阅、2:终身会员
            return;
        }
        mSelectIndex = 1;
        mMonthlyLayout.setSelected(false);
        mYearlyLayout.setSelected(true);
        mLifetimeLayout.setSelected(false);
        // Only free type 1 shows the trial line and a button label that includes the free-day
        // count; any other type falls back to the plain Continue label.
        if (SubsUtil.getSubsFreeType() == 1) {//1:自定义天数免费
            mTvFreeTrial.setVisibility(View.VISIBLE);
            int subsFreeDay = SubsUtil.getSubsFreeDay();
            String format = String.format(getString(R.string.SubsCustomFreeDayText4), subsFreeDay);
            mBtnSubs.setText(format);
        } else {//不免费
            mTvFreeTrial.setVisibility(View.INVISIBLE);
            mBtnSubs.setText(getText(R.string.Continue));
        }
    }

    //终身会员
    private void selectLifetime() {
        if (mSelectIndex == 2) {//0：月订阅、1：年订阅、2:终身会员
            return;
        }
        mSelectIndex = 2;
        mMonthlyLayout.setSelected(false);
        mYearlyLayout.setSelected(false);
        mLifetimeLayout.setSelected(true);
        mTvFreeTrial.setVisibility(View.INVISIBLE);
        mBtnSubs.setText(getText(R.string.Continue));

    }

    //请求订阅
    private void subsPull() {
        if (ClickUtil.isTooFast()) {
            return;
        }
        boolean subs;
        // Any index other than 0 or 1 is treated as the lifetime product, and subs=false tells
        // BillingUtil it is a one-time purchase rather than a subscription.
        if (mSelectIndex == 0) {
            mSelectSku = mSku;//月订阅
            subs = true;
        } else if (mSelectIndex == 1) {
            mSelectSku = ySku;//年订阅
            subs = true;
        } else {
            mSelectSku = _LifetimeSku;//购买会员
            subs = false;
        }
        mToSubscribe = true;
        BillingUtil.subscribeSku40(this, mSelectSku, subs);
    }

    //分割货币符号和后续的价格
    private String[] obtainSymbol(String price) {
        try {
            String[] pricePair = new String[2];
            if (StringUtil.isNotEmpty(price)) {
                int index = -1;
                for (int i = 0; i < price.length(); i++) {
                    boolean isNum = StringUtil.isNumeric(price.charAt(i));
                    if (isNum) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    pricePair[0] = price.substring(0, index);
                    pricePair[1] = price.substring(index);
                }
            }
            return pricePair;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对价格金额符号进行替换再进行计算
     */
    private String formatSymbol(String pre) {
        // Removes only one kind of separator. ASCII commas take priority, so the full-width comma
        // is stripped only when no ASCII comma is present. Example: "1,199.00" becomes "1199.00"
        // before parsing.
        if (pre.contains(",")) {
            //11,555.55
            pre = pre.replace(",", "");
        } else if (pre.contains("，")) {
            //11，555.55
            pre = pre.replace("，", "");
        }
        return pre;
    }

    @Override
    protected void onResume() {
        // Called on return from the billing UI. The indicator is shown before super.onResume and
        // stays until an event clears mToSubscribe and hides it.
        if (mToSubscribe) {
            showLoading();
        }
        super.onResume();
    }

    /**
     * 取消订阅
     *
     * @param event CancelSubsEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCancelSubsEvent(CancelSubsEvent event) {
        // The one-second delay before hiding the indicator matches the delay used by the success
        // handlers.
        mToSubscribe = false;
        mHandler.postDelayed(this::hideLoading, 1000);
    }

    /**
     * 处理订阅成功事件
     *
     * @param event SubsSuccessEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event) {
        L.i("XXX", "handlerSubsSuccessEvent");
        // Restores post an empty order ID, so only real purchases reach the report.
        if (StringUtil.isNotEmpty(event.mOrderId)) {
            ReportUtil.reportPurchaseKochava(mSelectSku, event.mOrderId);
        }
        mToSubscribe = false;
        // Hiding the indicator and finishing happen together after one second, so the screen
        // closes only after the success state has been handled.
        mHandler.postDelayed(() -> {
            hideLoading();
            finish();
        }, 1000);
    }

    /**
     * 处理购买终身会员成功事件
     *
     * @param event PurchaseGoodsEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerPurchaseGoodsEvent(PurchaseGoodsEvent event) {
        L.i("XXX", "handlerPurchaseGoodsEvent");
        // Unlike the subscription handler, this reports without checking the order ID, using the
        // SkuDetails that subsPull last selected.
        ReportUtil.reportPurchaseKochava(mSelectSku, event.mOrderId);
        mToSubscribe = false;
        mHandler.postDelayed(() -> {
            hideLoading();
            finish();
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from calling handlers on a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mHandler = null;
        super.onDestroy();
    }
}
