/*
 * Lets the user turn four reminders on or off and pick their times: breakfast, lunch, dinner and
 * weight logging. Each reminder's value is read from SPUtils under its own key, where an empty
 * value or "-1" means off and anything else is the value shown. Flipping a switch or picking a
 * value in SelectTimeDialog writes it back under the same key and then calls
 * NotifyUtil.updateNotify(). mSelectedData remembers the last chosen value per reminder, or a
 * default when it is stored as off, so turning a switch back on restores it. A banner pointing to
 * the system settings is shown when notifications are not enabled.
 */
package com.l231116.aicalorie.ui.settings;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.dialog.SelectTimeDialog;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.NotifyUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;
import com.suke.widget.SwitchButton;

@ViewInJect(bindLayoutId = R.layout.activity_reminder)
public class ReminderActivity extends BaseActivity {

    /** 提示信息查看权限设置 */
    private TextView mTvNotifyTip;
    /** 无通知权限时显示的布局 */
    private View mNoPermissionLayout;

    // 早餐
    private SwitchButton mSwitchBreakfast;
    private TextView mTvBreakfast;
    // 午餐
    private SwitchButton mSwitchLunch;
    private TextView mTvLunch;
    // 晚餐
    private SwitchButton mSwitchDinner;
    private TextView mTvDinner;
    // 记体重
    private SwitchButton mSwitchWeight;
    private TextView mTvWeight;

    /**
     * Current value per reminder, in the same form as stored: "-1" when off, otherwise a time, or
     * for the weight reminder a day code and a time joined by '|'.
     */
    private String mNotify1Time, mNotify2Time, mNotify3Time, mNotify4Time;
    /**
     * Indexes 0 to 3 are breakfast, lunch, dinner and weight, i.e. dialog type minus one. A switch
     * turned on takes its value from here, and the dialog opens on it, so it never holds "-1".
     */
    private String[] mSelectedData = new String[4];


    @Override
    protected void init() {

        findViewById(R.id.mImageBack).setOnClickListener(v -> {
            finish();
        });

        mNoPermissionLayout = findViewById(R.id.mNoPermissionLayout);
        mTvNotifyTip = findViewById(R.id.mTvNotifyTip);
        findViewById(R.id.mBtnToSettings).setOnClickListener(v -> {
            toSettings();
        });
        // Must run after the two lookups above, because showViews writes to both views.
        showViews();

        findViewById(R.id.mBreakfastLayout).setOnClickListener(v -> {
            // Taps that ClickUtil.isTooFast flags are dropped, so rapid taps do not open a second
            // dialog.
            if (ClickUtil.isTooFast()) return;
            // Types 1 to 4 choose both the mSelectedData slot (type - 1) and the branch in the
            // dialog callback.
            showSelectTimeDialog(1);
        });
        findViewById(R.id.mLunchLayout).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            showSelectTimeDialog(2);
        });
        findViewById(R.id.mDinnerLayout).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            showSelectTimeDialog(3);
        });
        findViewById(R.id.mWeightLayout).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            showSelectTimeDialog(4);
        });

        mTvBreakfast = findViewById(R.id.mTvBreakfast);
        mSwitchBreakfast = findViewById(R.id.mSwitchBreakfast);
        mTvLunch = findViewById(R.id.mTvLunch);
        mSwitchLunch = findViewById(R.id.mSwitchLunch);
        mTvDinner = findViewById(R.id.mTvDinner);
        mSwitchDinner = findViewById(R.id.mSwitchDinner);
        mTvWeight = findViewById(R.id.mTvWeight);
        mSwitchWeight = findViewById(R.id.mSwitchWeight);

        // Has to come after the view lookups above, because it sets every switch and label.
        setSwitchButton();

    }

    private void setSwitchButton() {

        // A missing key yields the default "", which getSwitchStatus treats as off.
        mNotify1Time = (String) SPUtils.get(mContext, "NOTIFY_BREAKFAST", "");
        boolean isBreakfast = getSwitchStatus(mNotify1Time);
        // The switch is set before its listener is attached below, so restoring the saved state
        // does not save again or reschedule.
        mSwitchBreakfast.setChecked(isBreakfast);
        if (isBreakfast) {
            mSelectedData[0] = mNotify1Time;
            mTvBreakfast.setText(String.format(getString(R.string.OnEveryDayAt), mNotify1Time));
        } else {
            // Off: remember a default time, so turning the switch on starts from 09:00.
            mSelectedData[0] = "09:00";
            mTvBreakfast.setText(getString(R.string.off));
        }
        // 开关切换监听
        mSwitchBreakfast.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                mNotify1Time = mSelectedData[0];
                mTvBreakfast.setText(String.format(getString(R.string.OnEveryDayAt), mNotify1Time));
            } else {
                // Off is stored as "-1" rather than removed, and getSwitchStatus reads "-1" as
                // off.
                mNotify1Time = "-1";
                mTvBreakfast.setText(getString(R.string.off));
            }
            // Each toggle saves the new value first and then asks NotifyUtil to refresh the
            // notifications.
            SPUtils.put(mContext, "NOTIFY_BREAKFAST", mNotify1Time);
            NotifyUtil.updateNotify();
        });

        mNotify2Time = (String) SPUtils.get(mContext, "NOTIFY_LUNCH", "");
        boolean isLunch = getSwitchStatus(mNotify2Time);
        mSwitchLunch.setChecked(isLunch);
        if (isLunch) {
            mSelectedData[1] = mNotify2Time;
            mTvLunch.setText(String.format(getString(R.string.OnEveryDayAt), mNotify2Time));
        } else {
            mSelectedData[1] = "12:30";
            mTvLunch.setText(getString(R.string.off));
        }
        // 开关切换监听
        mSwitchLunch.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                mNotify2Time = mSelectedData[1];
                mTvLunch.setText(String.format(getString(R.string.OnEveryDayAt), mNotify2Time));
            } else {
                mNotify2Time = "-1";
                mTvLunch.setText(getString(R.string.off));
            }
            SPUtils.put(mContext, "NOTIFY_LUNCH", mNotify2Time);
            NotifyUtil.updateNotify();
        });

        mNotify3Time = (String) SPUtils.get(mContext, "NOTIFY_DINNER", "");
        boolean isDinner = getSwitchStatus(mNotify3Time);
        mSwitchDinner.setChecked(isDinner);
        if (isDinner) {
            mSelectedData[2] = mNotify3Time;
            mTvDinner.setText(String.format(getString(R.string.OnEveryDayAt), mNotify3Time));
        } else {
            mSelectedData[2] = "18:30";
            mTvDinner.setText(getString(R.string.off));
        }
        // 开关切换监听
        mSwitchDinner.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                mNotify3Time = mSelectedData[2];
                mTvDinner.setText(String.format(getString(R.string.OnEveryDayAt), mNotify3Time));
            } else {
                mNotify3Time = "-1";
                mTvDinner.setText(getString(R.string.off));
            }
            SPUtils.put(mContext, "NOTIFY_DINNER", mNotify3Time);
            NotifyUtil.updateNotify();
        });

        // 记录体重提醒
        mNotify4Time = (String) SPUtils.get(mContext, "NOTIFY_WEIGHT", "");
        // The weight value carries a day code before the '|'. The default "1|10:00" reads as
        // Monday at 10:00 in getWeightText.
        boolean isWeight = getSwitchStatus(mNotify4Time);
        if (isWeight) {
            mSelectedData[3] = mNotify4Time;
        } else {
            mSelectedData[3] = "1|10:00";
        }
        // As with the meals, the state is set before the listener exists. The label is built
        // afterwards from mNotify4Time.
        mSwitchWeight.setChecked(isWeight);
        mTvWeight.setText(getWeightText());
        // 开关切换监听
        mSwitchWeight.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked) {
                // mNotify4Time must be assigned before getWeightText runs below, since that method
                // reads the field, not the switch.
                mNotify4Time = mSelectedData[3];
            } else {
                mNotify4Time = "-1";
            }
            mTvWeight.setText(getWeightText());
            SPUtils.put(mContext, "NOTIFY_WEIGHT", mNotify4Time);
            NotifyUtil.updateNotify();
        });

    }

    private void showViews() {
        // Only called from init, so the banner reflects the permission as it was when the screen
        // opened.
        if (NotifyUtil.isNotificationEnabled()) {
            mNoPermissionLayout.setVisibility(View.GONE);
        } else {
            mNoPermissionLayout.setVisibility(View.VISIBLE);

            String notificationsText = getString(R.string.NotificationsSettingsText);
            String settingsText = " " + getString(R.string.Settings);
            SpannableString spannableString = new SpannableString(notificationsText + settingsText);
            // 设置 Spannable 对象中的范围和样式
            int start = notificationsText.length();
            int end = notificationsText.length() + settingsText.length();
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range uncoloured.
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#007AFF")), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置 TextView 的文本
            mTvNotifyTip.setText(spannableString);
        }
    }

    private void toSettings() {
        NotifyUtil.toOpenNotify(mContext);
    }

    /**
     * A value counts as on unless StringUtil.isNotEmpty rejects it or it equals the off marker
     * "-1".
     */
    private boolean getSwitchStatus(String data) {
        return StringUtil.isNotEmpty(data) && !data.equals("-1");
    }


    private void showSelectTimeDialog(int type) {
        // type must be 1 to 4, because mSelectedData[type - 1] is read. In the callback, any type
        // other than 1 to 3 falls into the weight branch.
        SelectTimeDialog dialog = SelectTimeDialog.newInstance(type, mSelectedData[type - 1]);
        dialog.show(getSupportFragmentManager(), "SelectTime");
        // A picked value replaces both the current and the remembered value and turns its switch
        // on, then it is saved and rescheduled.
        dialog.setCallback((data) -> {
            if (type == 1) {
                mNotify1Time = data;
                mSelectedData[0] = data;
                mTvBreakfast.setText(String.format(getString(R.string.OnEveryDayAt), mNotify1Time));
                // mSelectedData is updated before setChecked, so if the switch's listener runs, it
                // picks up the new value and not the old one.
                mSwitchBreakfast.setChecked(true);
                SPUtils.put(mContext, "NOTIFY_BREAKFAST", mNotify1Time);
                NotifyUtil.updateNotify();
            } else if (type == 2) {
                mNotify2Time = data;
                mSelectedData[1] = data;
                mTvLunch.setText(String.format(getString(R.string.OnEveryDayAt), mNotify2Time));
                mSwitchLunch.setChecked(true);
                SPUtils.put(mContext, "NOTIFY_LUNCH", mNotify2Time);
                NotifyUtil.updateNotify();
            } else if (type == 3) {
                mNotify3Time = data;
                mSelectedData[2] = data;
                mTvDinner.setText(String.format(getString(R.string.OnEveryDayAt), mNotify3Time));
                mSwitchDinner.setChecked(true);
                SPUtils.put(mContext, "NOTIFY_DINNER", mNotify3Time);
                NotifyUtil.updateNotify();
            } else {
                mNotify4Time = data;
                mSelectedData[3] = data;
                // Reads mNotify4Time, so the field is assigned first.
                mTvWeight.setText(getWeightText());
                mSwitchWeight.setChecked(true);
                SPUtils.put(mContext, "NOTIFY_WEIGHT", mNotify4Time);
                NotifyUtil.updateNotify();
            }
        });
    }

    /**
     * Builds the weight label from "day|time". For "1|10:00" the split gives ["1", "10:00"], day 1
     * picks Monday, and the result is _On + " " + "10:00" + on + " " + Monday. Day 0 means every
     * day and 2 to 7 mean Tuesday to Sunday; any other code falls back to Monday. An on value must
     * contain '|', since split[1] is read.
     */
    private String getWeightText() {
        if (getSwitchStatus(mNotify4Time)) {
            String prefix = getString(R.string._On) + " ";
            String[] split = mNotify4Time.split("\\|");
            String date;
            switch (split[0]) {
                case "0":
                    date = getString(R.string.EveryDay);
                    break;
                case "2":
                    date = getString(R.string.Tuesday);
                    break;
                case "3":
                    date = getString(R.string.Wednesday);
                    break;
                case "4":
                    date = getString(R.string.Thursday);
                    break;
                case "5":
                    date = getString(R.string.Friday);
                    break;
                case "6":
                    date = getString(R.string.Saturday);
                    break;
                case "7":
                    date = getString(R.string.Sunday);
                    break;
                case "1":
                default:
                    date = getString(R.string.Monday);
                    break;
            }

            return prefix + split[1] + getString(R.string.on) + " " + date;
        } else {
            return getString(R.string.off);
        }
    }

    @Override
    protected void onDestroy() {
        if (mSelectedData != null) {
            mSelectedData = null;
        }
        super.onDestroy();
    }
}
