/*
 * Shows a time-limited discount offer for an annual subscription. It reports the view, queries
 * store prices to fill the original, discounted and per-month labels, and runs a countdown whose
 * start time is kept in shared preferences, so the offer window keeps running across visits.
 * Tapping continue launches the billing flow with the discounted SKU and sets a flag, so onResume
 * shows a loading state. EventBus cancel or success events clear that state, and success also
 * reports the purchase and closes the screen. EventBus registration happens in init and is undone
 * in onDestroy, which also stops the countdown.
 */
package com.l231116.aicalorie.ui.subs;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.googlesubs.BillingUtil;
import com.l231116.aicalorie.googlesubs.CancelSubsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.activity_subs_discount)
public class SubsDiscountActivity extends BaseActivity {

    private TextView mTvOriginalPrice;
    private TextView mTvDiscountPrice;
    private TextView mTvPreMonthPrice;
    private TextView mTvAnnualPrice;
    private TextView mTvHour;
    private TextView mTvMinute;
    private TextView mTvSecond;
    /**
     * Seconds left in the offer window; can be negative when the window ended before the screen
     * opened, which showCountdown treats as zero.
     */
    private long mDiscountSubsTime;   // 折扣计时器时间 秒为单位
    /**
     * The discount annual SKU found by obtainSubs; stays null until the price query returns a
     * match, and is what subsPull buys and the success handler reports.
     */
    private SkuDetails dSku;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each tick decrements first and then reschedules itself one second later while the value is
     * zero or more, so a start of 10800 first shows 02:59:59, the tick reaching 0 shows 00:00:00,
     * and the following tick stops the loop.
     */
    private Runnable mCountdownRunnable = new Runnable() { // 折扣计时器
        public void run() {
            mDiscountSubsTime--;
            if (mDiscountSubsTime >= 0) {
                mHandler.postDelayed(mCountdownRunnable, 1000);
                showCountdown();
            } else {
                mHandler.removeCallbacks(mCountdownRunnable);
            }
        }
    };
    /**
     * Set when the billing flow is launched and cleared by either billing event; volatile because
     * it is written from click and event handlers and read in onResume.
     */
    private volatile boolean mToSubscribe;   // 控制 谷歌google订阅支付回跳刷新

    @Override
    protected void init() {
        SubsUtil.setBecome("TimeOfferModal");
        ReportUtil.reportTimeOfferModal();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findViewById(R.id.mImageClose).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.mBtnContinue).setOnClickListener(v -> {
            subsPull();
        });
        mTvOriginalPrice = findViewById(R.id.mTvOriginalPrice);
        // Adds the strike-through flag on top of the existing paint flags, so the full price
        // appears crossed out.
        mTvOriginalPrice.setPaintFlags(mTvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTvDiscountPrice = findViewById(R.id.mTvDiscountPrice);
        mTvPreMonthPrice = findViewById(R.id.mTvPreMonthPrice);
        mTvAnnualPrice = findViewById(R.id.mTvAnnualPrice);
        mTvHour = findViewById(R.id.mTvHour);
        mTvMinute = findViewById(R.id.mTvMinute);
        mTvSecond = findViewById(R.id.mTvSecond);
        // 查询 # 价格
        obtainSubs();
        // The saved value is when the offer was first shown; 0 means never, so the full three-hour
        // window (10800 s) starts now and its start is saved.
        long discountSubsTime = (long) SPUtils.get(BaseApp.mContext, "DISCOUNT_SUBS_TIME", 0L);
        if (discountSubsTime == 0) {
            discountSubsTime = System.currentTimeMillis();
            mDiscountSubsTime = 10800L;
            SPUtils.put(BaseApp.mContext, "DISCOUNT_SUBS_TIME", discountSubsTime);
        } else {
            // Remaining seconds are the window minus elapsed whole seconds, e.g. first shown 3600
            // s ago gives 7200, shown as about 02:00:00.
            mDiscountSubsTime = 10800L - (System.currentTimeMillis() - discountSubsTime) / 1000;
        }
        // Only a positive remainder starts the ticking; an expired window just shows 00:00:00
        // once.
        if (mDiscountSubsTime > 0) {
            mHandler.post(mCountdownRunnable);
        } else {
            showCountdown();
        }
    }

    private void obtainSubs() {
        // Walks every returned SKU: the discount annual one fills the discounted price, the annual
        // label and the per-month figure, while the three-day-free annual one supplies the
        // struck-through original price; a null or empty list leaves all labels untouched.
        BillingUtil.queryAllSku40(SKUList -> {
            if (null != SKUList && SKUList.size() > 0) {
                for (int i = 0; i < SKUList.size(); i++) {
                    SkuDetails details = SKUList.get(i);
                    if (details.getSku().equals(SubsUtil.getDiscountAnnualId())) {
                        dSku = details;
                        String price = details.getPrice();
                        mTvDiscountPrice.setText(price);
                        mTvAnnualPrice.setText(price);
                        try {
                            // Splits the currency prefix from the digits, strips thousands
                            // separators, divides by 12 and truncates to two decimals, e.g.
                            // "$59.99" gives 59.99 / 12 = 4.999… and shows "$4.99"; any parse
                            // failure is caught and the plain prices stay.
                            String[] symbol = obtainSymbol(dSku.getPrice());
                            if (symbol != null) {
                                String preMonth = symbol[0];
                                symbol[1] = formatSymbol(symbol[1]);
                                float preMonthPrice = Float.parseFloat(symbol[1]) / 12;
                                preMonth = preMonth + (new BigDecimal(preMonthPrice).setScale(2, RoundingMode.DOWN)).floatValue();
                                mTvPreMonthPrice.setText(preMonth);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else if (details.getSku().equals(SubsUtil.get3FreeAnnualId())) {
                        String price = details.getPrice();
                        mTvOriginalPrice.setText(price);
                    }
                }
            }
        });
    }

    private void subsPull() {
        // Taps repeated within ClickUtil's interval are ignored, so only one billing flow starts.
        if (ClickUtil.isTooFast()) return;
        // The flag is set before launching so that onResume, which runs when the billing screen
        // closes, shows loading until an event arrives.
        mToSubscribe = true;
        BillingUtil.subscribeSku40(this, dSku, true);
    }

    // 解析符号
    private String[] obtainSymbol(String price) {
        // Returns the text before the first character StringUtil.isNumeric accepts and the rest
        // from there; for an empty price, or one with no such character, both entries stay null
        // while the array itself is still returned.
        try {
            String[] symbol = new String[2];
            if (StringUtil.isNotEmpty(price)) {
                int index = -1;
                for (int i = 0; i < price.length(); ++i) {
                    if (StringUtil.isNumeric(price.charAt(i))) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    symbol[0] = price.substring(0, index);
                    symbol[1] = price.substring(index);
                }
            }
            return symbol;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 格式化符号
    private String formatSymbol(String symbolNum) {
        // Only one separator kind is removed: the ASCII comma is checked first, and the full-width
        // comma only when no ASCII comma is present.
        if (symbolNum.contains(",")) {
            return symbolNum.replace(",", "");  // 3,199   ->>  3199
        } else if (symbolNum.contains("，")) {
            return symbolNum.replace("，", ""); // 3，199   ->>  3199
        }
        return symbolNum;
    }

    @Override
    protected void onResume() {
        // Returning from the billing flow with the flag still set means no result event has
        // arrived yet, so loading covers the screen until one does.
        if (mToSubscribe) {
            showLoading();
        }
        super.onResume();
    }

    // google 订阅支付 关闭回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerCancelSubsEvent(CancelSubsEvent event) {
        mToSubscribe = false;
        // Loading is hidden after a one-second delay, not immediately.
        mHandler.postDelayed(() -> {
            hideLoading();
        }, 1000);
    }

    // google 订阅支付 成功回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event) {
        L.i("XXX", "handlerSubsSuccessEvent");
        // The purchase is reported with the SKU bought and the order id carried by the event
        // before the screen closes one second later.
        ReportUtil.reportPurchaseKochava(dSku, event.mOrderId);
        mToSubscribe = false;
        mHandler.postDelayed(() -> {
            hideLoading();
            finish();
        }, 1000);
    }

    private void showCountdown() {
        String hour = "00", minute = "00", sec = "00";
        if (mDiscountSubsTime > 0) {
            // Splits the remaining seconds into hours, minutes and seconds, each padded to two
            // digits, e.g. 7265 s gives 02:01:05.
            int temp = (int) (mDiscountSubsTime / 60 / 60);
            hour = temp >= 10 ? String.valueOf(temp) : "0" + temp;
            minute = ((int) ((mDiscountSubsTime - temp * 60 * 60) / 60)) >= 10 ? String.valueOf(((int) ((mDiscountSubsTime - temp * 60 * 60) / 60))) : "0" + ((int) ((mDiscountSubsTime - temp * 60 * 60) / 60));
            sec = ((int) (mDiscountSubsTime % 60)) >= 10 ? String.valueOf(((int) (mDiscountSubsTime % 60))) : "0" + ((int) (mDiscountSubsTime % 60));
        }
        mTvHour.setText(hour);
        mTvMinute.setText(minute);
        mTvSecond.setText(sec);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removing the pending tick keeps the countdown from touching views after destruction; the
        // handler and runnable are then dropped.
        if (mHandler != null) {
            if (mCountdownRunnable != null) {
                mHandler.removeCallbacks(mCountdownRunnable);
                mCountdownRunnable = null;
            }
            mHandler = null;
        }
        super.onDestroy();
    }
}
