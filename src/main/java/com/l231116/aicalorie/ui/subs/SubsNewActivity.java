/*
 * Shows a paywall that either sells only gem packs or offers two tabs: duration plans (monthly,
 * yearly, lifetime) and gem packs. The PAGE_TYPE extra chooses which. On creation it queries
 * subscription and one-time product details through BillingUtil, then fills in the localized
 * prices, a yearly per-month price and a savings percent. Taps only change the selection state
 * (which tab, which index) and the labels. The buy button turns that state into one SkuDetails and
 * passes it to BillingUtil.subscribeSku40. The result comes back as EventBus events, which clear
 * mToSubscribe, hide the loading overlay and, after a successful purchase, close the screen one
 * second later.
 */
package com.l231116.aicalorie.ui.subs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.googlesubs.BillingUtil;
import com.l231116.aicalorie.googlesubs.CancelSubsEvent;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.http.HttpUtils;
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

@ViewInJect(bindLayoutId = R.layout.activity_subs_new)
public class SubsNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Main-thread handler for the delayed restore toast and the delayed hide-and-finish after
     * billing events; onDestroy sets it to null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private View mRootLayout;
    private TextView mTvGemTitle;
    private View mGemLayout;
    private TextView mTvGem;
    private View mTopTabLayout;
    private TextView mTvDurationPlans;
    private TextView mTvUsagePlans;
    private View mSubsOldLayout;
    private TextView mTvSubsLine1;
    private TextView mTvSubsLine3;
    private TextView mTvGiftsGem;
    private View mMonthlyLayout;
    private TextView mTvMonthlyPrice;
    private View mYearlyLayout;
    private TextView mTvYearlyPrice;
    private TextView mTvPreMonthPrice;
    private View mLifetimeLayout;
    private TextView mTvLifetimePrice;
    private TextView mTvFreeTrial;
    private TextView mTvSaveValue;
    private View mSubsGemLayout;
    private View mGemTopEmptyView;
    private TextView mTvGemSubsText1;
    private View mGem600Layout;
    private TextView mTvGem600Price;
    private View mGem1300Layout;
    private TextView mTvGem1300Price;
    private View mGem3000Layout;
    private TextView mTvGem3000Price;
    private View mGem8500Layout;
    private TextView mTvGem8500Price;
    private View mGem18000Layout;
    private TextView mTvGem18000Price;
    private View mGemBomEmptyView;
    private Button mBtnSubs;
    private View mBomExplainLayout;

    /**
     * Monthly subscription details, set by obtainSubs when the queried list holds
     * SubsUtil.getMonthlyId(); null until then.
     */
    private SkuDetails mSku;
    /**
     * Details of the subscription whose id equals mAnnualId, shown as the yearly plan.
     */
    private SkuDetails ySku;
    /**
     * Yearly product id, chosen in init from SubsUtil.getSubsFreeType(); type 1 selects the id
     * from get3FreeAnnualId.
     */
    private String mAnnualId;

    /**
     * The SkuDetails last handed to the billing flow; the purchase events report against it, so
     * subsPull must set it before they arrive.
     */
    private SkuDetails mSelectSku;
    /**
     * One-time products filled by obtainGoods; any id missing from the query result leaves its
     * field null.
     */
    private SkuDetails _LifetimeSku;
    private SkuDetails _Gem600Sku;
    private SkuDetails _Gem1300Sku;
    private SkuDetails _Gem3000Sku;
    private SkuDetails _Gem8500Sku;
    private SkuDetails _Gem18000Sku;
    /**
     * True when a purchase should read mSelectGemsIndex, false when it should read
     * mSelectSubsIndex.
     */
    private boolean mSelectedTabGem;

    /**
     * 0 is monthly, 1 is yearly and 2 is lifetime; subsPull treats any value other than 0 and 1 as
     * lifetime.
     */
    private int mSelectSubsIndex;
    /**
     * 0 to 4 stand for the 600, 1300, 3000, 8500 and 18000 gem packs, in that order.
     */
    private int mSelectGemsIndex;

    /**
     * Read from the PAGE_TYPE extra; 1, which is also the default, gives the gem-only page, and
     * any other value gives the tabbed page.
     */
    private int mPageType;

    /**
     * Set just before the billing flow starts and cleared by each result event; while it is set,
     * onResume shows the loading overlay, so returning from the purchase sheet shows progress
     * until an event arrives.
     */
    private volatile boolean mToSubscribe;

    /**
     * Pass 1 for the gem-only layout and any other value for the tabbed plans layout.
     */
    public static void start(Context context, int pageType) {
        Intent intent = new Intent(context, SubsNewActivity.class);
        intent.putExtra("PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;
    }

    /**
     * Registering with EventBus first makes sure the purchase events are received, and the
     * isRegistered check avoids a second registration, which EventBus rejects. mAnnualId has to be
     * set before initViews, because initViews starts obtainSubs, which matches the yearly SKU
     * against it.
     */
    @Override
    protected void init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (SubsUtil.getSubsFreeType() == 1) {
            mAnnualId = SubsUtil.get3FreeAnnualId();
        } else {
            mAnnualId = SubsUtil.getAnnualId();
        }
        initViews();
        setViewLis();
    }

    /**
     * Uses the views bound in initViews, so it must run after init; the page type decides the
     * layout variant and the default selections.
     */
    @Override
    protected void handlerIntent(Intent intent) {
        mPageType = intent.getIntExtra("PAGE_TYPE", 1);
        if (mPageType == 1) {
            showGemSubs();
        } else {
            showChangeSubs();
        }
    }

    /**
     * Binds every view first and starts both price queries last, because the query callbacks write
     * into these TextView fields.
     */
    private void initViews() {
        mRootLayout = findViewById(R.id.mRootLayout);
        mTvGemTitle = findViewById(R.id.mTvGemTitle);
        mGemLayout = findViewById(R.id.mGemLayout);
        mTvGem = findViewById(R.id.mTvGem);
        mTopTabLayout = findViewById(R.id.mTopTabLayout);
        mTvDurationPlans = findViewById(R.id.mTvDurationPlans);
        mTvUsagePlans = findViewById(R.id.mTvUsagePlans);
        mSubsOldLayout = findViewById(R.id.mSubsOldLayout);
        mTvSubsLine1 = findViewById(R.id.mTvSubsLine1);
        mTvSubsLine3 = findViewById(R.id.mTvSubsLine3);
        mTvGiftsGem = findViewById(R.id.mTvGiftsGem);
        mMonthlyLayout = findViewById(R.id.mMonthlyLayout);
        mTvMonthlyPrice = findViewById(R.id.mTvMonthlyPrice);
        mYearlyLayout = findViewById(R.id.mYearlyLayout);
        mTvYearlyPrice = findViewById(R.id.mTvYearlyPrice);
        mTvPreMonthPrice = findViewById(R.id.mTvPreMonthPrice);
        mLifetimeLayout = findViewById(R.id.mLifetimeLayout);
        mTvLifetimePrice = findViewById(R.id.mTvLifetimePrice);
        mTvFreeTrial = findViewById(R.id.mTvFreeTrial);
        mTvSaveValue = findViewById(R.id.mTvSaveValue);
        mSubsGemLayout = findViewById(R.id.mSubsGemLayout);
        mGemTopEmptyView = findViewById(R.id.mGemTopEmptyView);
        mTvGemSubsText1 = findViewById(R.id.mTvGemSubsText1);
        mGem600Layout = findViewById(R.id.mGem600Layout);
        mTvGem600Price = findViewById(R.id.mTvGem600Price);
        mGem1300Layout = findViewById(R.id.mGem1300Layout);
        mTvGem1300Price = findViewById(R.id.mTvGem1300Price);
        mGem3000Layout = findViewById(R.id.mGem3000Layout);
        mTvGem3000Price = findViewById(R.id.mTvGem3000Price);
        mGem8500Layout = findViewById(R.id.mGem8500Layout);
        mTvGem8500Price = findViewById(R.id.mTvGem8500Price);
        mGem18000Layout = findViewById(R.id.mGem18000Layout);
        mTvGem18000Price = findViewById(R.id.mTvGem18000Price);
        mGemBomEmptyView = findViewById(R.id.mGemBomEmptyView);
        mBtnSubs = findViewById(R.id.mBtnSubs);
        mBomExplainLayout = findViewById(R.id.mBomExplainLayout);
        obtainSubs();
        obtainGoods();
    }

    private void setViewLis() {
        findViewById(R.id.mImageClose).setOnClickListener(this);
        mTvDurationPlans.setOnClickListener(this);
        mTvUsagePlans.setOnClickListener(this);
        mMonthlyLayout.setOnClickListener(this);
        mYearlyLayout.setOnClickListener(this);
        mLifetimeLayout.setOnClickListener(this);
        mGem600Layout.setOnClickListener(this);
        mGem1300Layout.setOnClickListener(this);
        mGem3000Layout.setOnClickListener(this);
        mGem8500Layout.setOnClickListener(this);
        mGem18000Layout.setOnClickListener(this);
        mBtnSubs.setOnClickListener(this);

        findViewById(R.id.mTvTermsOfUse).setOnClickListener(this);

        findViewById(R.id.mTvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.mTvRestore).setOnClickListener(this);
    }

    /**
     * A tap is dropped when ClickUtil.isTooFast reports it as too soon after the last one; only
     * the buy and restore cases start billing work, and the others change selection or open pages.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isTooFast()) {
            return;
        }

        switch (v.getId()) {
            case R.id.mImageClose:// 关闭
                this.finish();
                break;

            case R.id.mTvDurationPlans:// 选择时长使用计划
                selectedSubs();
                break;

            case R.id.mTvUsagePlans:// 选择使用宝石计划
                selectedGems();
                break;

            case R.id.mMonthlyLayout:// 选择 Monthly
                selectMonthly();
                break;

            case R.id.mYearlyLayout:// 选择 Yearly
                selectYearly();
                break;

            case R.id.mLifetimeLayout:// 选择 Lifetime
                selectLifetime();
                break;

            case R.id.mGem600Layout://选择 600 Gems
                selectedGem600();
                break;

            case R.id.mGem1300Layout://选择 1300 Gems
                selectedGem1300();
                break;

            case R.id.mGem3000Layout://选择 3000 Gems
                selectedGem3000();
                break;

            case R.id.mGem8500Layout://选择 8500 Gems
                selectedGem8500();
                break;

            case R.id.mGem18000Layout://选择 18000 Gems
                selectedGem18000();
                break;

            case R.id.mBtnSubs:// 购买
                subsPull();
                break;

            case R.id.mTvTermsOfUse:// 跳转Terms Of Use
                // Opens the terms page in the in-app web view.
                LoadWebContentActivity.load(mContext, "http://api.app-site.example/static/app_terms.html");
                break;

            case R.id.mTvPrivacyPolicy:// 跳转Privacy Policy
                LoadWebContentActivity.load(mContext, "http://api.app-site.example/static/app_privacy.html");
                break;

            case R.id.mTvRestore:
                restore();
                break;
        }
    }

    /**
     * 恢复购买，仅需针对订阅项
     */
    private void restore() {
        if (ClickUtil.isTooFast()) {
            return;
        }
        showLoading();
        // After the purchase query, SubsUtil.isSubscribe() decides the result. On success an empty
        // order id is posted, which handlerSubsSuccessEvent treats as having nothing to report, so
        // it only closes the screen.
        SubsUtil.queryPurchases(() -> {
            hideLoading();
            if (SubsUtil.isSubscribe()) {
                SubsSuccessEvent.post("");
            } else {
                showRestoreFailToast();
            }
        });
    }

    private void showRestoreFailToast() {
        // The toast waits 300 ms after hideLoading.
        mHandler.postDelayed(() -> {
            T.showLong(getString(R.string.NoSubscriptionFound));
        }, 300);
    }

    /**
     * 获取 订阅数据
     */
    private void obtainSubs() {
        // Each returned SKU id is compared with the monthly id and with mAnnualId, and unmatched
        // ids are ignored; a null or empty list leaves every price view untouched.
        BillingUtil.queryAllSku40(list -> {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    SkuDetails skuDetails = list.get(i);
                    if (skuDetails.getSku().equals(SubsUtil.getMonthlyId())) {
                        mSku = skuDetails;
                        String price = mSku.getPrice();
                        mTvMonthlyPrice.setText(price);
                    } else if (skuDetails.getSku().equals(mAnnualId)) {
                        ySku = skuDetails;
                        String price = ySku.getPrice();
                        mTvYearlyPrice.setText(price);
                        int freeDay = SubsUtil.getSubsFreeDay();
                        // The trial line is formatted with the trial day count and the yearly
                        // price exactly as billing formats it.
                        String freeText = String.format(getString(R.string.SubsCustomFreeDayText3), freeDay, price);
                        mTvFreeTrial.setText(freeText);

                        // Splits the yearly price into symbol and number, divides by 12 and
                        // truncates to two decimals. Example: "$59.99" gives "$" and "59.99";
                        // 59.99 / 12 = 4.99916…, which is cut to 4.99 and shown as "$4.99".
                        // Failures are caught and leave the per-month view as it was: a price with
                        // no digit leaves a null number part, and text after the number is
                        // rejected by Float.parseFloat.
                        try {
                            String[] priceCons = obtainSymbol(ySku.getPrice());
                            if (priceCons != null) {
                                String symbol = priceCons[0];
                                String priceText = formatSymbol(priceCons[1]);

                                float mMonthPrice = Float.parseFloat(priceText) / 12;
                                // floatValue drops trailing zeros, so a yearly "$60.00" gives 5.0
                                // and the text "$5.0".
                                String digit = new BigDecimal(mMonthPrice).setScale(2, RoundingMode.DOWN).floatValue() + "";
                                String perMonthPrice = symbol + digit;
                                mTvPreMonthPrice.setText(perMonthPrice);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The savings needs both SKUs, so it is worked out once, after the loop. The local
                // monthlyPrice holds the yearly SKU's micros and yearlyPrice holds the monthly
                // SKU's micros, so the result is (monthly − yearly/12) / monthly × 100, truncated
                // by the int cast. Example: monthly 9,990,000 and yearly 59,990,000 micros give
                // 59,990,000 / 12 ≈ 4,999,167, then (9,990,000 − 4,999,167) / 9,990,000 ≈ 0.4996,
                // so 49 is shown.
                if (mSku != null && ySku != null) {
                    long monthlyPrice = ySku.getPriceAmountMicros();
                    float yearlyPrice = mSku.getPriceAmountMicros();
                    int prompt = (int) ((yearlyPrice - (monthlyPrice / 12f)) / yearlyPrice * 100);
                    // The percent sign is added after formatting, outside the SaveValue string.
                    String promptText = String.format(getString(R.string.SaveValue), prompt) + "%";
                    mTvSaveValue.setText(promptText);
                }
            }
        });
    }

    /**
     * 获取 独立商品数据
     */
    private void obtainGoods() {
        // Each one-time product is matched by id to the lifetime purchase or to one of five gem
        // packs, and its price goes to the matching view; a product missing from the list keeps a
        // null field, and subsPull then passes that null to BillingUtil.
        BillingUtil.queryAllGoods40(list -> {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    SkuDetails skuDetails = list.get(i);
                    if (skuDetails.getSku().equals(SubsUtil.getLifetimeGoodsId())) {
                        _LifetimeSku = skuDetails;
                        String price = _LifetimeSku.getPrice();
                        mTvLifetimePrice.setText(price);
                    } else if (skuDetails.getSku().equals(SubsUtil.getGem600GoodsId())) {
                        _Gem600Sku = skuDetails;
                        String price = _Gem600Sku.getPrice();
                        mTvGem600Price.setText(price);
                    } else if (skuDetails.getSku().equals(SubsUtil.getGem1300GoodsId())) {
                        _Gem1300Sku = skuDetails;
                        String price = _Gem1300Sku.getPrice();
                        mTvGem1300Price.setText(price);
                    } else if (skuDetails.getSku().equals(SubsUtil.getGem3000GoodsId())) {
                        _Gem3000Sku = skuDetails;
                        String price = _Gem3000Sku.getPrice();
                        mTvGem3000Price.setText(price);
                    } else if (skuDetails.getSku().equals(SubsUtil.getGem8500GoodsId())) {
                        _Gem8500Sku = skuDetails;
                        String price = _Gem8500Sku.getPrice();
                        mTvGem8500Price.setText(price);
                    } else if (skuDetails.getSku().equals(SubsUtil.getGem18000GoodsId())) {
                        _Gem18000Sku = skuDetails;
                        String price = _Gem18000Sku.getPrice();
                        mTvGem18000Price.setText(price);
                    }
                }
            }
        });
    }

    /**
     * 显示使用宝石购买
     */
    private void showGemSubs() {
        // Passes the same page name to SubsUtil.setBecome as selectedGems does.
        SubsUtil.setBecome("GemPaymentPageView");
        // The tab bar is hidden on this page, so subsPull always reads the gem index here.
        mSelectedTabGem = true;
        mRootLayout.setBackgroundResource(R.mipmap.icon_subs_new_bg);
        mTvGemTitle.setVisibility(View.VISIBLE);
        mGemLayout.setVisibility(View.VISIBLE);
        mTvGem.setText(String.valueOf(SubsUtil.getGemNumber()));
        mTopTabLayout.setVisibility(View.GONE);

        mGemTopEmptyView.setVisibility(View.VISIBLE);
        mGemBomEmptyView.setVisibility(View.VISIBLE);
        mBomExplainLayout.setVisibility(View.GONE);

        setGemsText();
        // The 8500 pack is preselected.
        selectedGem8500();
        ReportUtil.reportUsagePlansView();
    }

    /**
     * 显示时长使用计划
     */
    private void showChangeSubs() {
        // Tabbed layout: tabs and the explanation block are shown, and the gem spacers are hidden.
        mRootLayout.setBackgroundResource(R.mipmap.icon_subs_bg);
        mTvGemTitle.setVisibility(View.GONE);
        mGemLayout.setVisibility(View.GONE);
        mTopTabLayout.setVisibility(View.VISIBLE);

        mGemTopEmptyView.setVisibility(View.GONE);
        mGemBomEmptyView.setVisibility(View.GONE);
        mBomExplainLayout.setVisibility(View.VISIBLE);

        setSubsText();
        setGemsText();

        // Defaults for both tabs are set before selectedSubs runs, so the yearly plan and the 8500
        // pack are already chosen whichever tab the user opens. selectedSubs runs last so the
        // duration tab is shown and the button fits the yearly choice.
        selectYearly();
        selectedGem8500();
        selectedSubs();
    }

    /**
     * 选择时长使用计划
     */
    private void selectedSubs() {
        // Also runs when the user returns from the gem tab, so it has to restore the duration-side
        // button label.
        SubsUtil.setBecome("DurationPlansView");
        mSelectedTabGem = false;

        mTvDurationPlans.setSelected(true);
        mTvUsagePlans.setSelected(false);

        mSubsOldLayout.setVisibility(View.VISIBLE);
        mSubsGemLayout.setVisibility(View.GONE);
        // Only the yearly choice needs its label restored, because selectedGems sets Continue,
        // which is already the right text for monthly and lifetime. With free type 1 the trial-day
        // text replaces it.
        if (mSelectSubsIndex == 1) {
            if (SubsUtil.getSubsFreeType() == 1) {
                mTvFreeTrial.setVisibility(View.VISIBLE);
                int freeDay = SubsUtil.getSubsFreeDay();
                String freeText = String.format(getString(R.string.SubsCustomFreeDayText4), freeDay);
                mBtnSubs.setText(freeText);
            } else {
                mTvFreeTrial.setVisibility(View.INVISIBLE);
                mBtnSubs.setText(getText(R.string.Continue));
            }
        }
        ReportUtil.reportDurationPlansView();
    }

    /**
     * 选择使用宝石计划
     */
    private void selectedGems() {
        SubsUtil.setBecome("GemPaymentPageView");
        mSelectedTabGem = true;

        mTvDurationPlans.setSelected(false);
        mTvUsagePlans.setSelected(true);

        mSubsOldLayout.setVisibility(View.GONE);
        mSubsGemLayout.setVisibility(View.VISIBLE);

        // Every gem pack uses the plain Continue label.
        mBtnSubs.setText(getText(R.string.Continue));
        ReportUtil.reportUsagePlansView();
    }

    /**
     * 设置宝石文字说明
     */
    private void setGemsText() {
        // Builds one styled string: the title and its trailing space in bold 15 dp, and the body
        // in normal grey 12 dp.
        String tittle = getString(R.string.HowToUse) + " ";
        String content = getString(R.string.HowToUseText);

        SpannableString builder = new SpannableString(tittle + content);
        // 标题
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(15, true);
        // Title spans cover [0, title length) and body spans cover [title length, total length);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing when text is inserted at their edges.
        builder.setSpan(span1, 0, tittle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span2 = new StyleSpan(Typeface.BOLD);
        builder.setSpan(span2, 0, tittle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 内容
        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(12, true);
        builder.setSpan(span3, tittle.length(), tittle.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span4 = new StyleSpan(Typeface.NORMAL);
        builder.setSpan(span4, tittle.length(), tittle.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span5 = new ForegroundColorSpan(Color.parseColor("#666666"));
        builder.setSpan(span5, tittle.length(), tittle.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvGemSubsText1.setText(builder);
    }

    /**
     * 设置订阅详情
     */
    private void setSubsText() {
        // Uses the same title and body styling as setGemsText for two feature lines; the first
        // line also gets a green bold highlight inside its body.
        String tittle = getString(R.string.AIMealTracker) + " ";
        String content = getString(R.string.AIMealTrackerText1);

        SpannableString builder = new SpannableString(tittle + content);
        // 标题
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(15, true);
        builder.setSpan(span1, 0, tittle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span2 = new StyleSpan(Typeface.BOLD);
        builder.setSpan(span2, 0, tittle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 内容
        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan(12, true);
        builder.setSpan(span3, tittle.length(), tittle.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span4 = new StyleSpan(Typeface.NORMAL);
        builder.setSpan(span4, tittle.length(), tittle.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 字的颜色
        ForegroundColorSpan span5 = new ForegroundColorSpan(Color.parseColor("#666666"));
        builder.setSpan(span5, tittle.length(), tittle.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSubsLine1.setText(builder);

        // 当前语言Free标的初始化位置
        int start, end;
        // The highlight range is a fixed offset and length for each system language code, counted
        // from the end of the title, so it has to be kept in step with every translation of
        // AIMealTrackerText1. A range past the end of the text makes setSpan throw
        // IndexOutOfBoundsException, and unlisted languages use the last branch.
        String lang = HttpUtils.getSystemLanguage();
        if (lang.equals("zh")) {
            start = tittle.length() + 15;
            end = start + 3;
        } else if (lang.equals("fr")) {
            start = tittle.length() + 65;
            end = start + 11;
        } else if (lang.equals("de")) {
            start = tittle.length() + 64;
            end = start + 14;
        } else if (lang.equals("ja")) {
            start = tittle.length() + 18;
            end = start + 3;
        } else if (lang.equals("es")) {
            start = tittle.length() + 53;
            end = start + 19;
        } else if (lang.equals("pt")) {
            start = tittle.length() + 51;
            end = start + 19;
        } else {
            start = tittle.length() + 56;
            end = start + 8;
        }
        // FREE
        StyleSpan span6 = new StyleSpan(Typeface.BOLD);
        builder.setSpan(span6, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span7 = new ForegroundColorSpan(Color.parseColor("#34B176"));
        builder.setSpan(span7, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSubsLine1.setText(builder);


        // The second line gets the same styling without a highlight.
        String tittle2 = getString(R.string.GoalTracking) + " ";
        String content2 = getString(R.string.GoalTrackingText);
        SpannableString builder2 = new SpannableString(tittle2 + content2);
        // 标题
        AbsoluteSizeSpan span2_1 = new AbsoluteSizeSpan(15, true);
        builder2.setSpan(span2_1, 0, tittle2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span2_2 = new StyleSpan(Typeface.BOLD);
        builder2.setSpan(span2_2, 0, tittle2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 内容
        AbsoluteSizeSpan span2_3 = new AbsoluteSizeSpan(12, true);
        builder2.setSpan(span2_3, tittle2.length(), tittle2.length() + content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan span2_4 = new StyleSpan(Typeface.NORMAL);
        builder2.setSpan(span2_4, tittle2.length(), tittle2.length() + content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2_5 = new ForegroundColorSpan(Color.parseColor("#666666"));
        builder2.setSpan(span2_5, tittle2.length(), tittle2.length() + content2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvSubsLine3.setText(builder2);
    }

    /**
     * 选择 600 Gems
     */
    private void selectedGem600() {
        // Clears the other four packs so that exactly one is selected, and stores index 0 for
        // subsPull.
        mGem600Layout.setSelected(true);
        mGem1300Layout.setSelected(false);
        mGem3000Layout.setSelected(false);
        mGem8500Layout.setSelected(false);
        mGem18000Layout.setSelected(false);
        mSelectGemsIndex = 0;
    }

    /**
     * 选择 1300 Gems
     */
    private void selectedGem1300() {
        mGem600Layout.setSelected(false);
        mGem1300Layout.setSelected(true);
        mGem3000Layout.setSelected(false);
        mGem8500Layout.setSelected(false);
        mGem18000Layout.setSelected(false);
        mSelectGemsIndex = 1;
    }

    /**
     * 选择 3000 Gems
     */
    private void selectedGem3000() {
        mGem600Layout.setSelected(false);
        mGem1300Layout.setSelected(false);
        mGem3000Layout.setSelected(true);
        mGem8500Layout.setSelected(false);
        mGem18000Layout.setSelected(false);
        mSelectGemsIndex = 2;
    }

    /**
     * 选择 8500 Gems
     */
    private void selectedGem8500() {
        mGem600Layout.setSelected(false);
        mGem1300Layout.setSelected(false);
        mGem3000Layout.setSelected(false);
        mGem8500Layout.setSelected(true);
        mGem18000Layout.setSelected(false);
        mSelectGemsIndex = 3;
    }

    /**
     * 选择 18000 Gems
     */
    private void selectedGem18000() {
        mGem600Layout.setSelected(false);
        mGem1300Layout.setSelected(false);
        mGem3000Layout.setSelected(false);
        mGem8500Layout.setSelected(false);
        mGem18000Layout.setSelected(true);
        // Index 4 is the last value subsPull checks; any other value would leave mSelectSku
        // unchanged.
        mSelectGemsIndex = 4;
    }

    /**
     * 选择 每月
     */
    private void selectMonthly() {
        // Monthly means index 0, no trial line, the Continue label and the _600Gems gift text.
        mSelectSubsIndex = 0;
        mMonthlyLayout.setSelected(true);
        mYearlyLayout.setSelected(false);
        mLifetimeLayout.setSelected(false);
        mTvFreeTrial.setVisibility(View.INVISIBLE);
        mBtnSubs.setText(getText(R.string.Continue));
        mTvGiftsGem.setText(getString(R.string._600Gems));
    }

    /**
     * 选择 每年
     */
    private void selectYearly() {
        // Yearly means index 1; with free type 1 it shows the trial line and the trial-day label
        // instead of Continue.
        mSelectSubsIndex = 1;
        mMonthlyLayout.setSelected(false);
        mYearlyLayout.setSelected(true);
        mLifetimeLayout.setSelected(false);
        if (SubsUtil.getSubsFreeType() == 1) {
            mTvFreeTrial.setVisibility(View.VISIBLE);
            int freeDay = SubsUtil.getSubsFreeDay();
            String freeText = String.format(getString(R.string.SubsCustomFreeDayText4), freeDay);
            mBtnSubs.setText(freeText);
        } else {
            mTvFreeTrial.setVisibility(View.INVISIBLE);
            mBtnSubs.setText(getText(R.string.Continue));
        }
        mTvGiftsGem.setText(getString(R.string._1300Gems));
    }

    /**
     * 选择 永久
     */
    private void selectLifetime() {
        // Index 2 is handled by the final else in subsPull, which buys it as a one-time product.
        mSelectSubsIndex = 2;
        mMonthlyLayout.setSelected(false);
        mYearlyLayout.setSelected(false);
        mLifetimeLayout.setSelected(true);
        mTvFreeTrial.setVisibility(View.INVISIBLE);
        mBtnSubs.setText(getText(R.string.Continue));
        mTvGiftsGem.setText(getString(R.string._3000Gems));
    }

    /**
     * 点击购买
     */
    private void subsPull() {
        if (ClickUtil.isTooFast()) {
            return;
        }
        // isSubsId is true only for the monthly and yearly subscriptions; lifetime and gem packs
        // go to the billing flow as one-time products.
        boolean isSubsId = false;
        if (mSelectedTabGem) {
            if (mSelectGemsIndex == 0) {
                mSelectSku = _Gem600Sku;
            } else if (mSelectGemsIndex == 1) {
                mSelectSku = _Gem1300Sku;
            } else if (mSelectGemsIndex == 2) {
                mSelectSku = _Gem3000Sku;
            } else if (mSelectGemsIndex == 3) {
                mSelectSku = _Gem8500Sku;
            } else if (mSelectGemsIndex == 4) {
                mSelectSku = _Gem18000Sku;
            }
            // The gem payment view is reported when Buy is pressed on the gem side.
            ReportUtil.reportGemPaymentPageView();
        } else {
            if (mSelectSubsIndex == 0) {
                mSelectSku = mSku;
                isSubsId = true;
            } else if (mSelectSubsIndex == 1) {
                mSelectSku = ySku;
                isSubsId = true;
            } else {
                mSelectSku = _LifetimeSku;
            }
        }
        // The flag is set before the flow starts, so the onResume that follows the billing UI
        // shows the overlay.
        mToSubscribe = true;
        BillingUtil.subscribeSku40(SubsNewActivity.this, mSelectSku, isSubsId);
    }

    /**
     * 获取货币符号
     *
     * @return 货币符号与数值部分
     */
    private String[] obtainSymbol(String priceHow) {
        // Returns two parts: the text before the first character that StringUtil.isNumeric
        // accepts, and the rest starting from that character. Example: "US$1,299.00" gives "US$"
        // and "1,299.00". For an empty price, or one with no accepted character, both entries stay
        // null, but the array itself is still returned.
        try {
            String[] priceCon = new String[2];
            if (StringUtil.isNotEmpty(priceHow)) {
                int r = -1;
                for (int i = 0; i < priceHow.length(); i++) {
                    boolean boo = StringUtil.isNumeric(priceHow.charAt(i));
                    if (boo) {
                        r = i;
                        break;
                    }
                }
                if (r != -1) {
                    priceCon[0] = priceHow.substring(0, r);
                    priceCon[1] = priceHow.substring(r);
                }
            }
            return priceCon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 格式化符号
     *
     * @param priceHow 原字符
     * @return 格式化后的字符
     */
    private String formatSymbol(String priceHow) {
        // Removes one kind of comma only: ASCII commas if any are present, otherwise full-width
        // ones. For example, "1,299.00" becomes "1299.00" for Float.parseFloat.
        if (priceHow.contains(",")) {
            return priceHow.replace(",", "");
        } else if (priceHow.contains("，")) {
            return priceHow.replace("，", "");
        }
        return priceHow;
    }

    @Override
    protected void onResume() {
        // The overlay stays up until one of the result events hides it.
        if (mToSubscribe) {
            showLoading();
        }
        super.onResume();
    }

    /**
     * 取消订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCancelSubsEvent(CancelSubsEvent event) {
        // A cancelled purchase only clears the flag and hides the overlay one second later; the
        // screen stays open.
        mToSubscribe = false;
        mHandler.postDelayed(() -> hideLoading(), 1000);
    }

    /**
     * 处理 订阅成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event) {
        L.i("XXX", "handlerSubsSuccessEvent");
        // Restore posts an empty order id, so the purchase report runs only for real orders; in
        // both cases the screen closes one second later.
        if (StringUtil.isNotEmpty(event.mOrderId)) {
            ReportUtil.reportPurchaseKochava(mSelectSku, event.mOrderId);
        }
        mToSubscribe = false;
        mHandler.postDelayed(() -> {
            hideLoading();
            finish();
        }, 1000);
    }

    /**
     * 处理 购买商品事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerPurchaseGoodsEvent(PurchaseGoodsEvent event) {
        L.i("XXX", "handlerPurchaseGoodsEvent");
        // Reports without checking the order id, unlike the subscription handler.
        ReportUtil.reportPurchaseKochava(mSelectSku, event.mOrderId);
        mToSubscribe = false;
        mHandler.postDelayed(() -> {
            hideLoading();
            finish();
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in init, so events stop reaching this instance once it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mHandler = null;
        super.onDestroy();
    }
}
