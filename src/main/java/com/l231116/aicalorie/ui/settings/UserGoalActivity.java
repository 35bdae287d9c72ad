/*
 * Shows today's weight and the weight goal: maintain, lose or gain, the weekly rate, and the goal
 * weight converted to the current unit. The goal comes from the SPUtils keys USER_GOAL,
 * PER_WEEKLY_GOAL and GOAL_WEIGHT, and the weight comes from WeightHelper. The activity registers
 * with EventBus in init and unregisters in onDestroy. In between, weight or goal update events
 * redraw the screen and show a notice 300 ms later that hides after 5 s. Goal status events for
 * page type 3 open either GoalReachDialog or LoseEfficacyDialog. Tapping the goal row, or
 * launching with OPEN_GOAL_SETTING set, opens GoalSettingActivity.
 */
package com.l231116.aicalorie.ui.settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.GoalReachDialog;
import com.l231116.aicalorie.dialog.LoseEfficacyDialog;
import com.l231116.aicalorie.dialog.SelectWeightDialog;
import com.l231116.aicalorie.event.UpdateDiaryEvent;
import com.l231116.aicalorie.event.UpdateGoalEvent;
import com.l231116.aicalorie.event.UpdateGoalStatusEvent;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.activity_user_goal)
public class UserGoalActivity extends BaseActivity {

    /** 体重 */
    private TextView mTvWeight;

    /** 目标 ： WEIGHT_GOALS */
    private TextView mTvWeightGoal;
    private TextView mTvPerWeeklyGoal, mTvGoalWeight;
    private ImageView mIvPerWeeklyGoal, mIvGoalWeight;

    /** 提示信息 */
    private TextView mTvGoalUpdateText;


    @Override
    protected void init() {

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        findViewById(R.id.mImageBack).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.mWeightLayout).setOnClickListener(v -> {
            showWeightDialog();
        });

        findViewById(R.id.mWeightGoalsLayout).setOnClickListener(v -> {
            startActivity(GoalSettingActivity.class);
        });

        mTvGoalUpdateText = findViewById(R.id.mTvGoalUpdateText);

        mTvWeight = findViewById(R.id.mTvWeight);
        mTvWeightGoal = findViewById(R.id.mTvWeightGoal);
        mTvPerWeeklyGoal = findViewById(R.id.mTvPerWeeklyGoal);
        mIvPerWeeklyGoal = findViewById(R.id.mIvPerWeeklyGoal);
        mTvGoalWeight = findViewById(R.id.mTvGoalWeight);
        mIvGoalWeight = findViewById(R.id.mIvGoalWeight);

        // mHandler and mGoalUpdateRunnable are field initialisers, so they exist from
        // construction, before any event can arrive.
        showWeightData();
        showWeightGoalData();

    }

    @Override
    protected void handlerIntent(Intent intent) {

        // A launch with OPEN_GOAL_SETTING true goes straight on to goal settings. onNewIntent
        // below does the same when an existing instance is reused.
        boolean isOpenGoalSetting = intent.getBooleanExtra("OPEN_GOAL_SETTING", false);
        if (isOpenGoalSetting) {
            startActivity(GoalSettingActivity.class);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isOpenGoalSetting = intent.getBooleanExtra("OPEN_GOAL_SETTING", false);
        if (isOpenGoalSetting) {
            startActivity(GoalSettingActivity.class);
        }
    }

    /**
     * 显示体重数据
     */
    private void showWeightData() {
        // Text is set only when a record exists for today; otherwise the label keeps whatever it
        // already shows.
        WeightLite bean = WeightHelper.getWeight(DateUtil.getTodayDateLong());
        if (bean != null) {
            String value = StringUtil.formatFloat1(bean.mValue);
            // mType 1 means pounds; any other type is shown as kilograms.
            value = (bean.mType == 1 ? (value + getString(R.string.lbs)) : (value + getString(R.string.kg)));

            mTvWeight.setText(value);
        }
    }

    /**
     * 显示体重目标数据
     */
    private void showWeightGoalData() {

        // USER_GOAL defaults to 2 (maintain); 1 is lose and any other value is gain.
        // PER_WEEKLY_GOAL holds codes 257 to 262, and the default 0 matches none of them.
        int userGoal = (int) SPUtils.get(mContext, "USER_GOAL", 2);
        int perWeeklyGoal = (int) SPUtils.get(mContext, "PER_WEEKLY_GOAL", 0);
        // Maintain hides the weekly text and the goal weight, and shows the weekly icon in their
        // place.
        if (userGoal == 2) {
            // 保持体重 - MAINTAIN
            mTvWeightGoal.setText(getString(R.string.MaintainWeight));
            mTvPerWeeklyGoal.setVisibility(View.GONE);
            mIvPerWeeklyGoal.setVisibility(View.VISIBLE);
            mTvGoalWeight.setVisibility(View.GONE);
            mIvGoalWeight.setVisibility(View.GONE);
        } else {
            if (userGoal == 1) { // 减重 - LOSE
                mTvWeightGoal.setText(getString(R.string.LoseWeight));
            } else { // 增重 - GAIN
                mTvWeightGoal.setText(getString(R.string.GainWeight));
            }
            mTvPerWeeklyGoal.setVisibility(View.VISIBLE);
            mIvPerWeeklyGoal.setVisibility(View.GONE);
            mTvGoalWeight.setVisibility(View.VISIBLE);
            mIvGoalWeight.setVisibility(View.VISIBLE);
            // 每周目标 - （减重或增重）每周目标
            String perWeeklyGoalStr = getPerWeeklyGoalStr(userGoal, perWeeklyGoal);
            mTvPerWeeklyGoal.setText(perWeeklyGoalStr);
            // 目标体重 - 换算为当前体重单位显示
            String goalWeightStr = (String) SPUtils.get(mContext, "GOAL_WEIGHT", "");
            // GOAL_WEIGHT must hold "type|value" whenever the goal is lose or gain. For example,
            // "0|65.0" parses to type 0 and 65.0, which WeightHelper.formatValue converts to the
            // unit now in use. An empty value would make parseInt fail.
            String[] split = goalWeightStr.split("\\|");
            int goalWeightType = Integer.parseInt(split[0]);
            float goalWeightValue = Float.parseFloat(split[1]);
            int curWeightType = WeightHelper.getWeightUnit();
            float curWeightValue = WeightHelper.formatValue(goalWeightType, curWeightType, goalWeightValue);
            String value = StringUtil.formatFloat1(curWeightValue);
            if (curWeightType == 1) {
                value += getString(R.string.lbs);
            } else {
                value += getString(R.string.kg);
            }
            mTvGoalWeight.setText(value);
        }

    }

    /**
     * Maps the stored code to a rate in the current unit. Lose codes are 257 to 260 (0.5 to 2.0
     * lbs, or 0.2 to 1.0 kg), and gain codes are 261 and 262. Any other code, or a lose code used
     * with a gain goal, leaves value at 0. For example, pounds, lose and code 258 give Lose + " "
     * + formatFloat0(1.0) + lbs + " " + PerWeek.
     */
    private String getPerWeeklyGoalStr(int userGoal, int goal) {
        if (userGoal == 2) {
            return getString(R.string.MaintainWeight);
        }
        // 0.2/0.5/0.8/1.0               公斤
        // 0.5/1.0/1.5/2.0               磅
        int type = WeightHelper.getWeightUnit();
        String countText;
        float value = 0f;
        if (userGoal == 1) {
            countText = getString(R.string.Lose);
        } else {
            countText = getString(R.string.Gain);
        }
        String weightText;
        if (type == 1) {
            // 磅
            weightText = getString(R.string.lbs);
            if (userGoal == 1) {
                if (goal == 257) {
                    value = 0.5f;
                } else if (goal == 258) {
                    value = 1.0f;
                } else if (goal == 259) {
                    value = 1.5f;
                } else if (goal == 260) {
                    value = 2.0f;
                }
            } else {
                if (goal == 261) {
                    value = 0.5f;
                } else if (goal == 262) {
                    value = 1.0f;
                }
            }
        } else {
            // 公斤
            weightText = getString(R.string.kg);
            if (userGoal == 1) {
                if (goal == 257) {
                    value = 0.2f;
                } else if (goal == 258) {
                    value = 0.5f;
                } else if (goal == 259) {
                    value = 0.8f;
                } else if (goal == 260) {
                    value = 1.f;
                }
            } else {
                if (goal == 261) {
                    value = 0.2f;
                } else if (goal == 262) {
                    value = 0.5f;
                }
            }
        }
        return countText + " " + StringUtil.formatFloat0(value) + weightText + " " + getString(R.string.PerWeek);
    }

    /**
     * 显示体重选择器
     */
    private void showWeightDialog() {
        SelectWeightDialog dialog = SelectWeightDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "SelectWeight");
    }


    /**
     * Type 4 marks a weight change. After redrawing, the notice is shown 300 ms later and a hide
     * is queued 5000 ms after that. Each event queues its own hide, so a second event 2 s after
     * the first shows the notice for only about 3 s, because the first hide fires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateDiaryEvent(UpdateDiaryEvent event) {
        if (event.mType == 4) { // 体重
            showWeightData();
            showWeightGoalData();
            mHandler.postDelayed(() -> {
                mTvGoalUpdateText.setVisibility(View.VISIBLE);
                mHandler.postDelayed(mGoalUpdateRunnable, 5000);
            }, 300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateGoalEvent(UpdateGoalEvent event) {
        showWeightGoalData();
        mHandler.postDelayed(() -> {
            mTvGoalUpdateText.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mGoalUpdateRunnable, 5000);
        }, 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdateGoalStatusEvent(UpdateGoalStatusEvent event) {
        // Only page type 3 belongs to this screen. Status 1 is a reached goal, 2 an expired goal,
        // and any other status is ignored.
        if (event.mPageType != 3) return;
        if (event.mStatus == 1) {
            // 达成目标
            GoalReachDialog dialog = GoalReachDialog.newInstance(event.mGoal, event.mPerWeeklyGoal);
            dialog.show(getSupportFragmentManager(), "GoalReach");
        } else if (event.mStatus == 2) {
            // 失效 - 失效目标
            LoseEfficacyDialog dialog = LoseEfficacyDialog.newInstance();
            dialog.show(getSupportFragmentManager(), "LoseEfficacy");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from redrawing a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mHandler != null) {
            if (mGoalUpdateRunnable != null) {
                mHandler.removeCallbacks(mGoalUpdateRunnable);
                mGoalUpdateRunnable = null;
            }
            // Removes the queued show lambdas as well, which would otherwise read mHandler after
            // it is set to null below.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mGoalUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against running before the view lookup in init.
            if (mTvGoalUpdateText != null) {
                mTvGoalUpdateText.setVisibility(View.GONE);
            }
        }
    };

}
