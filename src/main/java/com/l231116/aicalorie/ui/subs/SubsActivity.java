/*
 * Shows a paywall that sells a monthly subscription, a yearly subscription and a one-time lifetime
 * purchase through Google Play Billing, over a looping background video. init reads the page type,
 * picks which yearly product id to match, builds the styled feature text, preselects the yearly
 * plan and starts two async queries. Their callbacks fill in the prices, the yearly per-month
 * price and the savings percentage. The selection index set by the three select methods decides
 * which SkuDetails subsPull hands to BillingUtil. mToSubscribe is set before billing launches and
 * keeps a loading view shown on resume until an EventBus handler for cancel, subscription success
 * or lifetime purchase clears it; the two success handlers close the page after one second.
 */
package com.l231116.aicalorie.ui.subs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.VideoView;

import com.android.billingclient.api.SkuDetails;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.dialog.SubsLimitDialog;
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

/**
 * @ClassName: SubsActivity
 * @Description: 调用谷歌支付的页面.
 */
@ViewInJect(bindLayoutId = R.layout.activity_subs)
public class SubsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts at 0 even though nothing is marked yet; init calls selectYearly, which sets the index
     * and the layouts together. Each select method returns early when its own index is already
     * set.
     */
    private int mSelectIndex; // 0表示选中月订阅, 1表示选中年订阅, 2表示选中终身订阅

    /**
     * Fixed once in init, before obtainSubs runs, because the subscription query callback matches
     * yearly SKU ids against this value.
     */
    private String mAnnualId; // 选年订阅时的id, 是带不带试用期的Id
    /**
     * Written by subsPull and read again by the purchase handlers for reporting, so it holds the
     * product of the most recent purchase attempt.
     */
    private SkuDetails mSelectSku; // 选中的商品, 分为月订阅, 年订阅, 终身订阅

    /**
     * These three stay null until a query callback finds a SKU whose id matches.
     */
    private SkuDetails mSku; // 从谷歌后台获取到的月订阅
    private SkuDetails ySku; // 从谷歌后台获取到的年订阅
    private SkuDetails _LifetimeSku; // 从谷歌后台获取到的终身订阅

    /**
     * Set just before billing launches and cleared by each EventBus result handler; onResume reads
     * it to decide whether to show the loading view. volatile makes writes from one thread visible
     * to reads on another.
     */
    private volatile boolean mToSubscribe; // 标记是否去订阅了

    /**
     * Main-looper handler for the delayed toast and the delayed hide-and-finish after billing
     * results; onDestroy sets it to null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Read from the PAGE_TYPE extra. Values 1 and 11 fix the yearly id, 10 switches the feature
     * text, and any other value follows the free-trial type setting.
     */
    private int mPageType; // 页面类型

    private VideoView mVideoView; // 视频播放组件
    private TextView mTvSubsLine1;
    private View mMonthlyLayout; // 月订阅父布局
    private TextView mTvMonthlyPrice;
    private View mYearlyLayout; // 年订阅父布局
    private TextView mTvYearlyPrice;
    private TextView mTvPreMonthPrice; // 年订阅每月价格
    private TextView mTvSaveValue;
    private View mLifetimeLayout; // 终身订阅父布局
    private TextView mTvLifetimePrice;
    private TextView mTvFreeTrial;
    private TextView mTvGiftsGem;
    private Button mBtnSubs;
    private TextView mTvSubsLine3;

    /**
     * 跳转订阅界面
     *
     * @param context  上下文
     * @param pageType 当前页面类型,
     */
    public static void start(Context context, int pageType) {
        // Only the page type travels in the intent; init reads it back with 0 as the default.
        Intent intent = new Intent(context, SubsActivity.class);
        intent.putExtra("PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;//设置非全面屏
    }

    @Override
    protected void init() {
        // Registering an already registered subscriber makes EventBus throw, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        playSubsYopVideo();
        // Without an intent, mPageType keeps 0 and takes the else branch below.
        if (getIntent() != null) {
            mPageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        }

        // 获取带试用期的年订阅Id还是不带的订阅Id
        if (mPageType == 1 || mPageType == 11) {
            if (mPageType == 1) {
                mAnnualId = SubsUtil.getAnnualId();
            } else {
                mAnnualId = SubsUtil.get3FreeAnnualId();
            }

            // KOCHAVA 上报: 引导页Toggle开关(试用期)点击上报
            ReportUtil.reportGuideToggleSubscription();
        } else {
            // Every other page type follows the free-trial type: type 1 takes get3FreeAnnualId,
            // any other value the plain annual id.
            if (SubsUtil.getSubsFreeType() == 1) {
                mAnnualId = SubsUtil.get3FreeAnnualId();
            } else {
                mAnnualId = SubsUtil.getAnnualId();
            }
        }

        findViewById(R.id.mImageClose).setOnClickListener(this);

        findViewById(R.id.mTvTermsOfUse).setOnClickListener(this);
        findViewById(R.id.mTvPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.mTvRestore).setOnClickListener(this);

        mTvSubsLine1 = (TextView) findViewById(R.id.mTvSubsLine1);
        mTvSubsLine3 = (TextView) findViewById(R.id.mTvSubsLine3);
        mTvGiftsGem = (TextView) findViewById(R.id.mTvGiftsGem);

        if (mPageType == 10) {
            setSubsText10();
        } else {
            setSubsText();
        }

        mMonthlyLayout = findViewById(R.id.mMonthlyLayout);
        mMonthlyLayout.setOnClickListener(this);
        mTvMonthlyPrice = (TextView) findViewById(R.id.mTvMonthlyPrice);

        mYearlyLayout = findViewById(R.id.mYearlyLayout);
        mYearlyLayout.setOnClickListener(this);
        mTvYearlyPrice = (TextView) findViewById(R.id.mTvYearlyPrice);
        mTvPreMonthPrice = (TextView) findViewById(R.id.mTvPreMonthPrice);

        mLifetimeLayout = findViewById(R.id.mLifetimeLayout);
        mLifetimeLayout.setOnClickListener(this);
        mTvLifetimePrice = (TextView) findViewById(R.id.mTvLifetimePrice);
        mTvFreeTrial = (TextView) findViewById(R.id.mTvFreeTrial);
        mTvSaveValue = (TextView) findViewById(R.id.mTvSaveValue);
        mBtnSubs = (Button) findViewById(R.id.mBtnSubs);
        mBtnSubs.setOnClickListener(this);

        // 设置试用期天数
        int day = SubsUtil.getSubsFreeDay();
        // This first text only carries the day count; once the yearly SKU arrives, obtainSubs
        // replaces it with a version that also includes the yearly price.
        String freeTrialStr = String.format(getString(R.string.SubsCustomFreeDayText2), day);
        mTvFreeTrial.setText(freeTrialStr);
        // selectYearly touches mTvFreeTrial, mBtnSubs, mTvGiftsGem and all three layouts, so it
        // has to come after the findViewById calls above.
        selectYearly();
        // Both queries answer through BillingUtil callbacks, so prices and the savings text appear
        // only when those callbacks run.
        obtainSubs();
        obtainGoods();
        if (SubsUtil.showLimitDialog()) {
            SubsLimitDialog.newInstance().show(getSupportFragmentManager(), "SubsLimit");
        }
    }

    /**
     * 播放订阅界面的视频
     */
    private void playSubsYopVideo() {
        mVideoView = (VideoView) findViewById(R.id.mVideoView);
        String path = "android.resource://" + getResources().getResourcePackageName(R.raw.video_subs_desc) + "/"
                + getResources().getResourceTypeName(R.raw.video_subs_desc) + "/" + getResources().getResourceEntryName(R.raw.video_subs_desc);
        Uri uri = Uri.parse(path);
        mVideoView.setVideoURI(uri);

        // Playback starts only after preparation; the scaling mode scales the video to fit the
        // view's surface.
        mVideoView.setOnPreparedListener(mp -> {
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            mVideoView.start();
        });

        // 循环播放
        mVideoView.setOnCompletionListener(mp -> mVideoView.start());
    }

    /**
     * 获取月订阅和年订阅
     */
    private void obtainSubs() {
        // Each returned SKU is matched by id: the monthly id fills the monthly price, and
        // mAnnualId fills the yearly price, the trial text and the per-month price. Other ids are
        // ignored, and a null or empty list leaves everything untouched.
        BillingUtil.queryAllSku40(list -> {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    SkuDetails details = list.get(i);
                    String priceText;
                    if (details.getSku().equals(SubsUtil.getMonthlyId())) {
                        mSku = details;
                        priceText = details.getPrice();
                        mTvMonthlyPrice.setText(priceText);
                    } else if (details.getSku().equals(mAnnualId)) {
                        ySku = details;
                        priceText = details.getPrice();
                        mTvYearlyPrice.setText(priceText);

                        // 显示试用期文字
                        int day = SubsUtil.getSubsFreeDay();
                        // SubsCustomFreeDayText3 takes the trial day count followed by the yearly
                        // price string.
                        String freeTrialStr = String.format(getString(R.string.SubsCustomFreeDayText3), day, priceText);
                        mTvFreeTrial.setText(freeTrialStr);

                        // 年订阅平均每月价格
                        try {
                            // Example: "$59.99" splits into "$" and "59.99"; 59.99 / 12 =
                            // 4.9991..., which rounds down to 4.99 and displays as "$4.99".
                            String[] results = obtainSymbol(ySku.getPrice());
                            if (results != null) {
                                String symbolStr = results[0];
                                String dataStr = results[1];
                                dataStr = formatSymbol(dataStr);
                                float temp = Float.parseFloat(dataStr) / 12;
                                // RoundingMode.DOWN truncates to two decimals, and floatValue
                                // drops trailing zeros, so 4.90 is shown as 4.9.
                                String priceMonth = symbolStr + new BigDecimal(temp).setScale(2, RoundingMode.DOWN).floatValue();
                                mTvPreMonthPrice.setText(priceMonth);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 年订阅相对月订阅节省比例的显示
                if (mSku != null && ySku != null) {
                    long ySubsPriceAmountMicros = ySku.getPriceAmountMicros();
                    float monthPriceAmountMicros = mSku.getPriceAmountMicros();
                    float preMonthPriceAmountMicros = ySubsPriceAmountMicros / 12f;
                    // Example: monthly 9,990,000 micros and yearly 59,990,000 give 4,999,166.7 per
                    // month, so (9,990,000 - 4,999,166.7) / 9,990,000 * 100 = 49.96, and the int
                    // cast truncates it to 49.
                    int saveValueInt = (int) ((monthPriceAmountMicros - preMonthPriceAmountMicros) / monthPriceAmountMicros * 100);
                    String saveValue = String.format(getString(R.string.SaveValue), saveValueInt) + "%";
                    mTvSaveValue.setText(saveValue);
                }
            }
        });
    }

    /**
     * 获取一次性商品
     */
    private void obtainGoods() {
        // Only the SKU whose id equals the lifetime goods id is kept; the rest of the list is
        // ignored.
        BillingUtil.queryAllGoods40(list -> {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    SkuDetails details = list.get(i);
                    String priceText;
                    if (details.getSku().equals(SubsUtil.getLifetimeGoodsId())) {
                        _LifetimeSku = details;
                        priceText = details.getPrice();
                        mTvLifetimePrice.setText(priceText);
                    }
                }
            }
        });
    }

    /**
     * 设置订阅页面文字(正常流程)
     */
    private void setSubsText() {
        // 文字部分
        String resultStr = getString(R.string.AIMealTracker) + " ";
        // aiMealStr is the heading plus its trailing space, so its length is the index where the
        // description starts.
        String aiMealStr = resultStr;
        String str = getString(R.string.AIMealTrackerText1);
        resultStr += str;

        SpannableString spannableStr = new SpannableString(resultStr);
        // The true argument makes the size dip-based: 15 for the heading, 12 for the description.
        spannableStr.setSpan(new AbsoluteSizeSpan(15, true), 0, aiMealStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, aiMealStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new AbsoluteSizeSpan(12, true), aiMealStr.length(), aiMealStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.NORMAL), aiMealStr.length(), aiMealStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), aiMealStr.length(), aiMealStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSubsLine1.setText(spannableStr);
        // 按系统语言确定高亮文字的位置
        String language = HttpUtils.getSystemLanguage();
        int start = 0, end = 0;
        if (language.equals("zh")) {
            start = aiMealStr.length() + 15;
            end = start + 3;
        } else if (language.equals("de")) {
            start = aiMealStr.length() + 64;
            end = start + 14;
        } else if (language.equals("es")) {
            start = aiMealStr.length() + 53;
            end = start + 19;
        } else if (language.equals("fr")) {
            start = aiMealStr.length() + 65;
            end = start + 11;
        } else if (language.equals("ja")) {
            start = aiMealStr.length() + 18;
            end = start + 3;
        } else if (language.equals("pt")) {
            start = aiMealStr.length() + 51;
            end = start + 19;
        } else {
            // Default branch example: the highlight covers 8 characters beginning 56 characters
            // into the description.
            start = aiMealStr.length() + 56;
            end = start + 8;
        }
        // setText keeps the spans present at call time, so the text is set again after these
        // highlight spans are added.
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#34B176")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSubsLine1.setText(spannableStr);

        // The second line uses the same heading-plus-description layout with the goal-tracking
        // strings and has no highlight.
        resultStr = getString(R.string.GoalTracking) + " ";
        String goalTakingStr = resultStr;
        str = getString(R.string.GoalTrackingText);
        resultStr += str;

        spannableStr = new SpannableString(resultStr);
        spannableStr.setSpan(new AbsoluteSizeSpan(15, true), 0, goalTakingStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, goalTakingStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new AbsoluteSizeSpan(12, true), goalTakingStr.length(), goalTakingStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.NORMAL), goalTakingStr.length(), goalTakingStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), goalTakingStr.length(), goalTakingStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSubsLine3.setText(spannableStr);

    }

    /**
     * 设置订阅页面文字(页面类型10)
     */
    private void setSubsText10() {
        // 文字部分
        String resultStr = getString(R.string.AIMealTracker) + " ";
        String aiMealStr = resultStr;
        // The page type 10 variant uses a different description, and its first line sets no gray
        // color on the description.
        String str = getString(R.string.AIMealTrackerText2);
        resultStr += str;

        SpannableString spannableStr = new SpannableString(resultStr);
        spannableStr.setSpan(new AbsoluteSizeSpan(15, true), 0, aiMealStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, aiMealStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new AbsoluteSizeSpan(12, true), aiMealStr.length(), aiMealStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.NORMAL), aiMealStr.length(), aiMealStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 按系统语言确定高亮文字的位置
        String language = HttpUtils.getSystemLanguage();
        int start = 0, end = 0;
        if (language.equals("zh")) {
            start = aiMealStr.length() + 21;
            end = start + 5;
        } else if (language.equals("de")) {
            start = aiMealStr.length() + 65;
            end = start + 15;
        } else if (language.equals("es")) {
            start = aiMealStr.length() + 77;
            end = start + 15;
        } else if (language.equals("fr")) {
            start = aiMealStr.length() + 86;
            end = start + 16;
        } else if (language.equals("ja")) {
            start = aiMealStr.length() + 26;
            end = start + 5;
        } else if (language.equals("pt")) {
            start = aiMealStr.length() + 87;
            end = start + 16;
        } else {
            start = aiMealStr.length() + 57;
            end = start + 14;
        }
        // Here the highlight is color only, with no bold span as in setSubsText.
        spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#34B176")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSubsLine1.setText(spannableStr);

        // Unlike setSubsText, the second line uses the analysis strings and gets its own
        // highlight.
        resultStr = getString(R.string.AIAnalysis) + " ";
        String goalTakingStr = resultStr;
        str = getString(R.string.AIAnalysisText);
        resultStr += str;

        spannableStr = new SpannableString(resultStr);
        spannableStr.setSpan(new AbsoluteSizeSpan(15, true), 0, goalTakingStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, goalTakingStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new AbsoluteSizeSpan(12, true), goalTakingStr.length(), goalTakingStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new StyleSpan(Typeface.NORMAL), goalTakingStr.length(), goalTakingStr.length() + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // zh gets start and end both 0, an empty range, so its analysis text has no highlighted
        // words.
        if (language.equals("zh")) {
            start = 0;
            end = 0;
        } else if (language.equals("de")) {
            start = goalTakingStr.length() + 65;
            end = start + 14;
        } else if (language.equals("es")) {
            start = goalTakingStr.length() + 43;
            end = start + 20;
        } else if (language.equals("fr")) {
            start = goalTakingStr.length() + 53;
            end = start + 16;
        } else if (language.equals("ja")) {
            start = goalTakingStr.length() + 8;
            end = start + 5;
        } else if (language.equals("pt")) {
            start = goalTakingStr.length() + 63;
            end = start + 16;
        } else {
            start = goalTakingStr.length() + 38;
            end = start + 14;
        }
        spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor("#34B176")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSubsLine3.setText(spannableStr);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too fast are dropped before the switch on the view id.
        if (ClickUtil.isTooFast()) {
            return;
        }

        switch (v.getId()) {
            case R.id.mImageClose: {
                finish();
                break;
            }
            case R.id.mTvRestore: {
                restore();
                break;
            }

            case R.id.mMonthlyLayout: // 月订阅
                selectMonthly();
                break;
            case R.id.mYearlyLayout: // 年订阅
                selectYearly();
                break;
            case R.id.mLifetimeLayout: // 终身订阅
                selectLifetime();
                break;
            case R.id.mBtnSubs: // 订阅或免费试用按钮
                subsPull();
                break;
            case R.id.mTvTermsOfUse: {
                // Terms and privacy pages open in LoadWebContentActivity rather than in an
                // external browser.
                LoadWebContentActivity.load(mContext, "http://api.app.example/static/terms.html");
                break;
            }
            case R.id.mTvPrivacyPolicy: {
                LoadWebContentActivity.load(mContext, "http://api.app.example/static/privacy.html");
                break;
            }
        }
    }

    /**
     * 点击恢复订阅
     */
    private void restore() {
        // 点击过快
        if (ClickUtil.isTooFast()) {
            return;
        }

        // The loading view stays up until the queryPurchases callback runs. On success it posts
        // SubsSuccessEvent with an empty string, and this activity's own handler then closes the
        // page.
        showLoading();
        SubsUtil.queryPurchases(() -> {
            hideLoading();
            if (SubsUtil.isSubscribe()) {
                SubsSuccessEvent.post("");
            } else { // 未找到有效订阅
                showRestoreFailToast();
            }
        });
    }

    /**
     * 恢复订阅失败
     */
    private void showRestoreFailToast() {
        // The toast is posted 300 ms later on the main-looper handler, after hideLoading has run.
        mHandler.postDelayed(() -> T.showLong(getString(R.string.NoSubscriptionFound)), 300);
    }


    /**
     * 选中月订阅
     */
    private void selectMonthly() {
        // The guard keeps repeated taps on the selected plan from redoing the view updates.
        if (mSelectIndex == 0) {
            return;
        }

        mSelectIndex = 0;
        mMonthlyLayout.setSelected(true);
        mYearlyLayout.setSelected(false);
        mLifetimeLayout.setSelected(false);
        // Monthly never shows the trial line, and the button always reads Continue.
        mTvFreeTrial.setVisibility(View.INVISIBLE);
        mBtnSubs.setText(getText(R.string.Continue));
        mTvGiftsGem.setText(getString(R.string._600Gems));

    }

    /**
     * 选中年订阅
     */
    private void selectYearly() {
        if (mSelectIndex == 1) {
            return;
        }

        mSelectIndex = 1;
        mMonthlyLayout.setSelected(false);
        mYearlyLayout.setSelected(true);
        mLifetimeLayout.setSelected(false);
        // Only page type 1 forces plain Continue. Every other type, 11 included, shows the trial
        // line and a day-count button label when the free type is 1.
        if (mPageType == 1) {
            mTvFreeTrial.setVisibility(View.INVISIBLE);
            mBtnSubs.setText(getText(R.string.Continue));
        } else {
            if (SubsUtil.getSubsFreeType() == 1) {
                mTvFreeTrial.setVisibility(View.VISIBLE);
                int day = SubsUtil.getSubsFreeDay();
                String freeTrialStr = String.format(getString(R.string.SubsCustomFreeDayText4), day);
                mBtnSubs.setText(freeTrialStr);
            } else {
                mTvFreeTrial.setVisibility(View.INVISIBLE);
                mBtnSubs.setText(getText(R.string.Continue));
            }
        }

        // Each plan sets its own gems label: 600 for monthly, 1300 for yearly, 3000 for lifetime.
        mTvGiftsGem.setText(getString(R.string._1300Gems));
    }

    /**
     * 选中终身订阅
     */
    private void selectLifetime() {
        if (mSelectIndex == 2) {
            return;
        }

        mSelectIndex = 2;
        mMonthlyLayout.setSelected(false);
        mYearlyLayout.setSelected(false);
        mLifetimeLayout.setSelected(true);
        mTvFreeTrial.setVisibility(View.INVISIBLE);
        mBtnSubs.setText(getText(R.string.Continue));
        mTvGiftsGem.setText(getString(R.string._3000Gems));
    }

    private void subsPull() {
        // 点击过快
        if (ClickUtil.isTooFast()) {
            return;
        }

        // isSubs tells BillingUtil whether the product is a subscription or a one-time item; index
        // 2 or any other value maps to the lifetime product.
        boolean isSubs;
        if (mSelectIndex == 0) { // 月订阅
            mSelectSku = mSku;
            isSubs = true; // 是订阅
        } else if (mSelectIndex == 1) { // 年订阅
            mSelectSku = ySku;
            isSubs = true;
        } else {
            mSelectSku = _LifetimeSku;
            isSubs = false; // 不是订阅
        }
        // Set before launching so that onResume, which runs when the activity returns to the
        // foreground, shows loading until a result event clears the flag.
        mToSubscribe = true;
        BillingUtil.subscribeSku40(this, mSelectSku, isSubs);
    }

    /**
     * 获取货币符号和数字字符串. 异常时返回null，找不到数字时数组元素为空，成功时下标0,1分别表示货币符号和钱的数字字符串
     *
     * @param price 商品显示价格
     * @return 货币符号和钱的数字字符串数组
     */
    private String[] obtainSymbol(String price) {
        try {
            // Commas become dots first, so "59,99" becomes "59.99". The first character accepted
            // by StringUtil.isNumeric splits the symbol prefix from the number. With no such
            // character both elements stay null, and only a thrown exception returns null.
            String[] results = new String[2];
            if (StringUtil.isNotEmpty(price)) {
                if (price.contains(",")) {
                    price = price.replace(",", ".");
                }

                // 获取开头数字的下标
                int subPosition = -1;
                for (int i = 0; i < price.length(); i++) {
                    if (StringUtil.isNumeric(price.charAt(i))) {
                        subPosition = i;
                        break;
                    }
                }
                if (subPosition != -1) {
                    // 获取货币符号
                    results[0] = price.substring(0, subPosition);

                    // 获取价格数字
                    results[1] = price.substring(subPosition);
                }
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 去掉字符串的逗号(,), 没有时去掉全角逗号(，)
     *
     * @param text 待处理字符串
     * @return 处理完字符串
     */
    private String formatSymbol(String text) {
        // Removes every ASCII comma; the full-width comma is checked only when the text has no
        // ASCII comma.
        if (text.contains(",")) {
            text = text.replace(",", "");
        } else if (text.contains("\uff0c")) {
            text = text.replace("\uff0c", "");
        }
        return text;
    }

    @Override
    protected void onResume() {
        // Still waiting on a billing result when the screen comes back, so loading is shown; a
        // result handler later clears the flag and hides it.
        if (mToSubscribe) {
            showLoading();
        }
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCancelSubsEvent(CancelSubsEvent event) {
        // Hiding is delayed one second; the page stays open so another plan can be chosen.
        mToSubscribe = false;
        mHandler.postDelayed(this::hideLoading, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event) {
        L.i("XXX", "handlerSubsSuccessEvent");
        // KOCHAVA 上报: 谷歌应用内支付成功回调上报
        if (StringUtil.isNotEmpty(event.mOrderId)) {
            ReportUtil.reportPurchaseKochava(mSelectSku, event.mOrderId);
        }

        mToSubscribe = false;
        // After one second the runnable hides loading and finishes the activity.
        mHandler.postDelayed(() -> {
            hideLoading();
            finish();
        }, 1000);
    }

    // 处理一次性商品购买成功事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerPurchaseGoodsEvent(PurchaseGoodsEvent event) {
        L.i("XXX", "handlerPurchaseGoodsEvent");
        // Unlike the subscription handler, this one reports without checking the order id.
        ReportUtil.reportPurchaseKochava(mSelectSku, event.mOrderId);
        mToSubscribe = false;
        mHandler.postDelayed(() -> {
            hideLoading();
            finish();
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to this destroyed instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mHandler = null;

        if (mVideoView != null) {
            // stopPlayback releases the media player after pausing, before the view reference is
            // dropped.
            mVideoView.pause();
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        super.onDestroy();
    }
}
