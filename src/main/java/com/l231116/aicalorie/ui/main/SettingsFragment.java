/*
 * Builds the settings screen: it fills profile rows (gender, height, age, today's weight, activity
 * level, weekly goal) from SPUtils preferences and WeightHelper, and toggles the subscribed or
 * unsubscribed panel from SubsUtil state. Row clicks open selection dialogs, other activities,
 * purchase restore, store rating or a feedback email. The fragment registers on the default
 * EventBus in setViewData and unregisters in onDestroy. While registered, main-thread subscribers
 * refresh single rows, the goal text or the subscription panel, and show goal-status dialogs. The
 * view fields are assigned in setViewData before any refresh method writes to them.
 */
package com.l231116.aicalorie.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.GoalReachDialog;
import com.l231116.aicalorie.dialog.LoseEfficacyDialog;
import com.l231116.aicalorie.dialog.SelectAgeDialog;
import com.l231116.aicalorie.dialog.SelectGenderDialog;
import com.l231116.aicalorie.dialog.SelectHeightDialog;
import com.l231116.aicalorie.dialog.SelectLevelDialog;
import com.l231116.aicalorie.dialog.SelectWeightDialog;
import com.l231116.aicalorie.event.UpdateDiaryEvent;
import com.l231116.aicalorie.event.UpdateGoalEvent;
import com.l231116.aicalorie.event.UpdateGoalStatusEvent;
import com.l231116.aicalorie.googlesubs.BillingUtil;
import com.l231116.aicalorie.googlesubs.PurchaseGoodsEvent;
import com.l231116.aicalorie.googlesubs.SubsSuccessEvent;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.settings.GemTransferActivity;
import com.l231116.aicalorie.ui.settings.MoreSetActivity;
import com.l231116.aicalorie.ui.settings.ReminderActivity;
import com.l231116.aicalorie.ui.settings.UserGoalActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.DeviceInfoUtils;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The annotation gives the layout resource for this screen, and every ID looked up below must
 * exist in that layout.
 */
@ViewInJect(bindLayoutId = R.layout.fragment_settings)
public class SettingsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Exactly one of these two panels is visible after setSubsView runs: the unsubscribed one when
     * SubsUtil.isSubscribe() is false, the subscribed one otherwise.
     */
    private View mUnsubsLayout;
    private View mSubsLayout;
    private TextView mTvSubsText;
    /**
     * Hidden for lifetime purchases, which have no renewal date.
     */
    private View mRenewalDateLayout;
    private TextView mTvRenewalDate;
    /**
     * Profile rows: showUserData fills them all at once, and handlerUpdateDiaryEvent later reloads
     * them one at a time.
     */
    private TextView mTvGender;
    private TextView mTvHeight;
    private TextView mTvAge;
    private TextView mTvWeight;
    private TextView mTvWorkout;
    private TextView mTvGoals;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void setViewData(View view) {
        // The guard matters because setViewData can run again on the same instance while the
        // registration lasts until onDestroy, and EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // These lookups must come before showUserData and setSubsView, which write into the
        // fields.
        mUnsubsLayout = view.findViewById(R.id.mUnsubsLayout);
        mSubsLayout = view.findViewById(R.id.mSubsLayout);
        mTvSubsText = view.findViewById(R.id.mTvSubsText);
        mRenewalDateLayout = view.findViewById(R.id.mRenewalDateLayout);
        mTvRenewalDate = view.findViewById(R.id.mTvRenewalDate);
        mTvGender = view.findViewById(R.id.mTvGender);
        mTvHeight = view.findViewById(R.id.mTvHeight);
        mTvAge = view.findViewById(R.id.mTvAge);
        mTvWeight = view.findViewById(R.id.mTvWeight);
        mTvWorkout = view.findViewById(R.id.mTvWorkout);
        mTvGoals = view.findViewById(R.id.mTvGoals);

        showUserData();
        setSubsView();
    }

    @Override
    public void setClickEvent(View view) {
        // Every row sends its clicks to this fragment's onClick, which dispatches on the view ID.
        view.findViewById(R.id.mBtnUpgrade).setOnClickListener(this);
        view.findViewById(R.id.mGenderLayout).setOnClickListener(this);
        view.findViewById(R.id.mHeightLayout).setOnClickListener(this);
        view.findViewById(R.id.mAgeLayout).setOnClickListener(this);
        view.findViewById(R.id.mWeightLayout).setOnClickListener(this);
        view.findViewById(R.id.mWorkoutLayout).setOnClickListener(this);
        view.findViewById(R.id.mGoalsLayout).setOnClickListener(this);
        view.findViewById(R.id.mReminderLayout).setOnClickListener(this);
        view.findViewById(R.id.mRestoreLayout).setOnClickListener(this);
        view.findViewById(R.id.mGemTransferLayout).setOnClickListener(this);
        view.findViewById(R.id.mRateUsLayout).setOnClickListener(this);
        view.findViewById(R.id.mFeedbackLayout).setOnClickListener(this);
        view.findViewById(R.id.mMoreLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reports the banner tap and records the source tag before SubsActivity opens with the
            // argument 5.
            case R.id.mBtnUpgrade:
                ReportUtil.reportBannerSubscription();
                SubsUtil.setBecome("BannerSubscription");
                SubsActivity.start(mActivity,5);
                break;
            case R.id.mGenderLayout:
                showGenderDialog();
                break;
            case R.id.mHeightLayout:
                showHeightDialog();
                break;
            case R.id.mAgeLayout:
                showAgeDialog();
                break;
            case R.id.mWeightLayout:
                showWeightDialog();
                break;
            case R.id.mWorkoutLayout:
                showLevelDialog();
                break;
            case R.id.mGoalsLayout:
                startActivity(new Intent(mActivity, UserGoalActivity.class));
                break;
            case R.id.mReminderLayout:
                startActivity(new Intent(mActivity, ReminderActivity.class));
                break;
            case R.id.mRestoreLayout:
                restore();
                break;
            case R.id.mGemTransferLayout:
                startActivity(new Intent(mActivity, GemTransferActivity.class));
                break;
            case R.id.mRateUsLayout:
                rateUs();
                break;
            case R.id.mFeedbackLayout:
                feedback();
                break;
            case R.id.mMoreLayout:
                startActivity(new Intent(mActivity, MoreSetActivity.class));
                break;
            default:
                break;
        }
    }

    private void showUserData() {
        // Gender code 0, which is also the default when unset, shows Male, and any other stored
        // value shows Female.
        int gender = (int) SPUtils.get(mActivity,"USER_GENDER",0);
        if (gender == 0) {
            mTvGender.setText(getString(R.string.Male));
        }else {
            mTvGender.setText(getString(R.string.Female));
        }

        // Height is stored as "unit|value", where unit "1" means feet with the value "feet.inches"
        // and any other unit means centimetres. Both parts must be present for the index 1 read
        // below.
        String height = (String) SPUtils.get(mActivity,"USER_HEIGHT","");
        String[] strHeight = height.split("\\|");
        if (strHeight[0].equals("1")) {
            // The dot separates two integers, not a decimal. "1|5.7" gives 5 ft 7 in, "1|5.10"
            // gives 5 ft 10 in, and "1|6.0" gives only the feet text because inches is 0. "0|170"
            // takes the else branch and shows 170 plus the cm string.
            String[] strFtIn = strHeight[1].split("\\.");
            int ft = Integer.parseInt(strFtIn[0]);
            int in = Integer.parseInt(strFtIn[1]);
            String heightStr;
            if (in > 0) {
                heightStr = ft + getString(R.string.ft) + in + getString(R.string.in);
            }else {
                heightStr = ft + getString(R.string.ft);
            }
            mTvHeight.setText(heightStr);
        }else {
            String heightStr = strHeight[1] + getString(R.string.cm);
            mTvHeight.setText(heightStr);
        }

        // The age is kept as a string and shown unchanged, with "" when unset.
        String age = (String) SPUtils.get(mActivity,"USER_OLD","");
        mTvAge.setText(age);

        String weightStr;
        // Looks up the weight record for today's date. When there is none, the weight row keeps
        // whatever text it already has.
        WeightLite weight = WeightHelper.getWeight(DateUtil.getTodayDateLong());
        if (weight != null) {
            weightStr = StringUtil.formatFloat1(weight.mValue);
            // Record type 1 is pounds and any other type is kilograms. The number goes through the
            // one-decimal helper before the unit string is appended.
            if (weight.mType == 1) {
                weightStr += getString(R.string.lbs);
            }else {
                weightStr += getString(R.string.kg);
            }
            mTvWeight.setText(weightStr);
        }

        // Levels 0, 1 and 2 map to their own strings, and any other value falls through to the
        // extremely-active text.
        int level = (int) SPUtils.get(mActivity,"USER_LEVEL",0);
        String levelStr;
        if (level == 0) {
            levelStr = getString(R.string.NotActive);
        }else if (level == 1) {
            levelStr = getString(R.string.SomewhatActive);
        }else if (level == 2) {
            levelStr = getString(R.string.HighlyActive);
        }else {
            levelStr = getString(R.string.ExtremelyActive);
        }
        mTvWorkout.setText(levelStr);

        // Default goal 2 means maintain, and default rate code 0 matches no rate.
        int goal = (int) SPUtils.get(mActivity,"USER_GOAL",2);
        int perWeeklyGoal = (int) SPUtils.get(mActivity,"PER_WEEKLY_GOAL",0);
        String goalsStr = getPerWeeklyGoalStr(goal,perWeeklyGoal);
        mTvGoals.setText(goalsStr);
    }

    // perWeeklyGoal codes: 257-260 are losing rates, 261-262 are gaining rates
    private String getPerWeeklyGoalStr(int goal,int perWeeklyGoal) {
        // Goal 2 returns the maintain text at once, before any unit lookup. Goal 1 is lose and any
        // other value is gain.
        String goalType;
        if (goal == 2) {
            return getString(R.string.MaintainWeight);
        }else if (goal == 1) {
            goalType = getString(R.string.Lose);
        }else {
            goalType = getString(R.string.Gain);
        }

        // The unit comes from WeightHelper.getWeightUnit(), separately from the unit of today's
        // weight record shown in the weight row.
        int weightUnit = WeightHelper.getWeightUnit();
        String unitStr;
        // perGoal stays 0 when the code does not fit the goal's range, for example the default 0
        // or a gain code with goal 1.
        float perGoal = 0f;
        // In pounds, lose codes 257 to 260 give 0.5, 1, 1.5 and 2, and gain codes 261 and 262 give
        // 0.5 and 1.
        if (weightUnit == 1) {
            unitStr = getString(R.string.lbs);
            if (goal == 1) {
                if (perWeeklyGoal == 257) {
                    perGoal = 0.5f;
                }else if (perWeeklyGoal == 258) {
                    perGoal = 1f;
                }else if (perWeeklyGoal == 259) {
                    perGoal = 1.5f;
                }else if (perWeeklyGoal == 260) {
                    perGoal = 2f;
                }
            }else {
                if (perWeeklyGoal == 261) {
                    perGoal = 0.5f;
                }else if (perWeeklyGoal == 262) {
                    perGoal = 1f;
                }
            }
        }else {
            // In kilograms the same codes give 0.2, 0.5, 0.8 and 1 for losing, and 0.2 and 0.5 for
            // gaining.
            unitStr = getString(R.string.kg);
            if (goal == 1) {
                if (perWeeklyGoal == 257) {
                    perGoal = 0.2f;
                }else if (perWeeklyGoal == 258) {
                    perGoal = 0.5f;
                }else if (perWeeklyGoal == 259) {
                    perGoal = 0.8f;
                }else if (perWeeklyGoal == 260) {
                    perGoal = 1f;
                }
            }else {
                if (perWeeklyGoal == 261) {
                    perGoal = 0.2f;
                }else if (perWeeklyGoal == 262) {
                    perGoal = 0.5f;
                }
            }
        }



        // Joins the lose or gain text, a space, the rate formatted by formatFloat0, the unit, a
        // space and the per-week text. For example, lose with code 258 in pounds formats 1f
        // followed by the lbs string.
        return goalType + " " + StringUtil.formatFloat0(perGoal) + unitStr + " " + getString(R.string.PerWeek);
    }

    private void showGenderDialog() {
        // Each selection dialog is shown through the child fragment manager under a fixed tag, so
        // it is tied to this fragment rather than to the activity.
        SelectGenderDialog dialog = SelectGenderDialog.newInstance();
        dialog.show(getChildFragmentManager(),"SelectGender");
    }

    private void showHeightDialog() {
        SelectHeightDialog dialog = SelectHeightDialog.newInstance();
        dialog.show(getChildFragmentManager(),"SelectHeight");
    }

    private void showAgeDialog() {
        SelectAgeDialog dialog = SelectAgeDialog.newInstance();
        dialog.show(getChildFragmentManager(),"SelectAge");
    }

    private void showWeightDialog() {
        SelectWeightDialog dialog = SelectWeightDialog.newInstance();
        dialog.show(getChildFragmentManager(),"SelectWeight");
    }

    private void showLevelDialog() {
        SelectLevelDialog dialog = SelectLevelDialog.newInstance();
        dialog.show(getChildFragmentManager(),"SelectLevel");
    }

    private void restore() {
        // Repeated taps that ClickUtil judges too fast are dropped, so only one restore query
        // starts.
        if (ClickUtil.isTooFast()) return;

        // The loading indicator stays up until the queryPurchases callback runs, and the callback
        // hides it before anything else.
        showLoading();

        SubsUtil.queryPurchases(() -> {
            hideLoading();

            // When a subscription is found, posting SubsSuccessEvent reaches this fragment's own
            // handlerSubsSuccessEvent, which redraws the panel through setSubsView.
            if (SubsUtil.isSubscribe()) {
                SubsSuccessEvent.post("");
            }else {
                T.showLong(getString(R.string.NoSubscriptionFound));
            }
        });
    }

    private void rateUs() {
        // Uses the same tap debounce as restore.
        if (ClickUtil.isTooFast()) return;

        try {
            // setPackage limits the market URI to the store app. If that app is missing,
            // startActivity throws, and the catch only prints the stack trace, so the tap does
            // nothing visible.
            Uri uri = Uri.parse("market://details?id=" + "com.nutrition.ai.caloriecounter");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            // NEW_TASK starts the store in its own task instead of on this activity's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void feedback() {

        // The body lists device brand and model, the ID from HttpUtils, Android version, app
        // version name and code, the country, and the short display name of the default time zone
        // with daylight time.
        String content = "Android info: \n" +
                DeviceInfoUtils.getDeviceBrand() + " - " + DeviceInfoUtils.getDeviceModel() + "\nID: " + HttpUtils.getAndroidId() +
                "\nAndroid " + DeviceInfoUtils.getDeviceAndroidVersion() + " - " + DeviceInfoUtils.getAppVersionName() + " - "
                + DeviceInfoUtils.getAppVersionCode() + "\n" + Locale.getDefault().getCountry() + " " + TimeZone.getDefault().
                getDisplayName(true, TimeZone.SHORT) + "\nFor better assistance, we will provide the above information to our developers, please do not delete.\n";

        // ACTION_SENDTO with a mailto URI narrows the handlers to email apps, and the chooser lets
        // the user pick one.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "「CaloScanAI」 Feedback");
        intent.putExtra(Intent.EXTRA_TEXT,content);
        startActivity(Intent.createChooser(intent, "CaloScanAI"));
    }

    /**
     * The event's mType picks the row to reload: 1 gender, 2 height, 3 age, 4 weight, 5 activity
     * level. Any other value changes nothing. The parsing rules match showUserData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateDiaryEvent(UpdateDiaryEvent event) {
        if (event.mType == 1) {
            int gender = (int) SPUtils.get(mActivity,"USER_GENDER",0);
            if (gender == 0) {
                mTvGender.setText(getString(R.string.Male));
            }else {
                mTvGender.setText(getString(R.string.Female));
            }
        }else if (event.mType == 2) {
            String height = (String) SPUtils.get(mActivity,"USER_HEIGHT","");
            String[] strHeight = height.split("\\|");
            if (strHeight[0].equals("1")) {
                String[] strFtIn = strHeight[1].split("\\.");
                int ft = Integer.parseInt(strFtIn[0]);
                int in = Integer.parseInt(strFtIn[1]);
                String heightStr;
                if (in > 0) {
                    heightStr = ft + getString(R.string.ft) + in + getString(R.string.in);
                }else {
                    heightStr = ft + getString(R.string.ft);
                }
                mTvHeight.setText(heightStr);
            }else {
                String heightStr = strHeight[1] + getString(R.string.cm);
                mTvHeight.setText(heightStr);
            }
        }else if (event.mType == 3) {
            String age = (String) SPUtils.get(mActivity,"USER_OLD","");
            mTvAge.setText(age);
        }else if (event.mType == 4) {
            // The weight update also rebuilds the goal text, but only when today's weight record
            // exists.
            WeightLite weight = WeightHelper.getWeight(DateUtil.getTodayDateLong());
            if (weight != null) {
                String weightStr = StringUtil.formatFloat1(weight.mValue);
                if (weight.mType == 1) {
                    weightStr += getString(R.string.lbs);
                }else {
                    weightStr += getString(R.string.kg);
                }
                mTvWeight.setText(weightStr);

                int goal = (int) SPUtils.get(mActivity,"USER_GOAL",2);
                int perWeeklyGoal = (int) SPUtils.get(mActivity,"PER_WEEKLY_GOAL",0);
                String goalsStr = getPerWeeklyGoalStr(goal,perWeeklyGoal);
                mTvGoals.setText(goalsStr);
            }
        }else if (event.mType == 5) {
            int level = (int) SPUtils.get(mActivity,"USER_LEVEL",0);
            String levelStr;
            if (level == 0) {
                levelStr = getString(R.string.NotActive);
            }else if (level == 1) {
                levelStr = getString(R.string.SomewhatActive);
            }else if (level == 2) {
                levelStr = getString(R.string.HighlyActive);
            }else {
                levelStr = getString(R.string.ExtremelyActive);
            }
            mTvWorkout.setText(levelStr);
        }
    }

    /**
     * A successful subscription redraws the panel from the current SubsUtil state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerSubsSuccessEvent(SubsSuccessEvent event) {
        setSubsView();
    }

    /**
     * A goods purchase redraws the subscription panel the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerPurchaseGoodsEvent(PurchaseGoodsEvent event) {
        setSubsView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateGoalStatusEvent(UpdateGoalStatusEvent event) {
        // Only events with page type 2 are handled here, and other page types return at once.
        if (event.mPageType != 2) return;

        // Status 1 shows the goal-reached dialog with the event's goal and rate, status 2 shows
        // the lose-efficacy dialog, and other statuses show nothing.
        if (event.mStatus == 1) {
            GoalReachDialog goalReachDialog = GoalReachDialog.newInstance(event.mGoal,event.mPerWeeklyGoal);
            goalReachDialog.show(getChildFragmentManager(),"GoalReach");
        }else if (event.mStatus == 2) {
            LoseEfficacyDialog loseEfficacyDialog = LoseEfficacyDialog.newInstance();
            loseEfficacyDialog.show(getChildFragmentManager(),"LoseEfficacy");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateGoalEvent(UpdateGoalEvent event) {
        // Any goal change rereads both preferences and rebuilds the text through
        // getPerWeeklyGoalStr.
        int goal = (int) SPUtils.get(mActivity,"USER_GOAL",2);
        int perWeeklyGoal = (int) SPUtils.get(mActivity,"PER_WEEKLY_GOAL",0);
        String goalsStr = getPerWeeklyGoalStr(goal,perWeeklyGoal);
        mTvGoals.setText(goalsStr);
    }

    private void setSubsView() {
        // Runs on view setup and on the subscription and purchase events, so it sets both panels'
        // visibility each time instead of assuming an earlier state.
        if (SubsUtil.isSubscribe()) {
            mUnsubsLayout.setVisibility(View.GONE);
            mSubsLayout.setVisibility(View.VISIBLE);

            if (SubsUtil.isLifetime()) {
                mRenewalDateLayout.setVisibility(View.GONE);
                mTvSubsText.setText(getString(R.string.SettingLifetimeText));
            }else {
                mRenewalDateLayout.setVisibility(View.VISIBLE);
                mTvSubsText.setText(getString(R.string.SettingSubsText));
                // The cached PURCHASE_TIME already holds the computed renewal time, so it can be
                // shown at once when positive. The history query below then replaces it with a
                // fresh value.
                long time = (long) SPUtils.get(BaseApp.mContext, "PURCHASE_TIME", 0L);
                if (time > 0) {
                    String timeStr = "[" + formatTime(time) + "]";
                    mTvRenewalDate.setText(timeStr);
                }
                // The callback is re-posted to the main looper, so the TextView and preference
                // writes run on the UI thread whatever thread delivers the purchase. A null
                // purchase leaves the cached date in place.
                BillingUtil.queryPurchaseHistory(purchase -> new Handler(Looper.getMainLooper()).post(() -> {
                    if (purchase != null) {
                        // renewal date: purchase time plus 30 days for monthly, 365 days otherwise
                        long purchaseTime = purchase.getPurchaseTime();
                        // Only the first product ID is compared with the monthly ID. Thirty days
                        // is 2,592,000 seconds, computed as an int, and becomes 2,592,000,000 ms
                        // once multiplied by 1000L as a long.
                        if (purchase.getProducts().get(0).equals(SubsUtil.getMonthlyId())) {
                            purchaseTime += 60 * 60 * 24 * 30 * 1000L;
                        }else {
                            // A year is 31,536,000,000 ms, which is beyond the int range, so the
                            // long literal comes first.
                            purchaseTime += 60L * 60 * 24 * 365 * 1000L;
                        }

                        // Caches the renewal time so the next setSubsView can show it before the
                        // query returns.
                        SPUtils.put(BaseApp.mContext, "PURCHASE_TIME", purchaseTime);
                        String timeStr = "[" + formatTime(purchaseTime) + "]";
                        mTvRenewalDate.setText(timeStr);
                    }
                }));
            }
        }else {
            mUnsubsLayout.setVisibility(View.VISIBLE);
            mSubsLayout.setVisibility(View.GONE);
        }
    }

    private String formatTime(long timestamps) {
        // A new formatter is made on each call in the default locale and time zone.
        // DateFormat.format(Object) takes the boxed long as epoch milliseconds, so 0 would print
        // the epoch date, which the time > 0 check above avoids.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return simpleDateFormat.format(timestamps);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in setViewData. Until this runs, subscribers can still write
        // into the view fields.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
