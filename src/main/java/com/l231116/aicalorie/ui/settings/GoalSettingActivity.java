/*
 * Runs a goal wizard: the user picks lose, no target (2) or gain weight, then a target weight,
 * then a weekly rate, and the choices are saved to preferences before the screen closes. Steps are
 * fragments added into one frame; mFragments mirrors them in order and mIndex points at the
 * visible one, so the Next handler, addFragment and onBackPress must update both together.
 * calBMIWeight derives the weights at BMI 18.6 and 17.1 from the stored height; isReasonable
 * checks the target against today's weight and those bounds, and its dialogs can send the user
 * back a step with the old goal prefilled.
 */
package com.l231116.aicalorie.ui.settings;

import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.BMILower171Dialog;
import com.l231116.aicalorie.dialog.BMILower186Dialog;
import com.l231116.aicalorie.dialog.ChooseOptionDialog;
import com.l231116.aicalorie.dialog.GoalReasonableDialog;
import com.l231116.aicalorie.helper.GoalHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.ui.guide.GuideGoalFragment;
import com.l231116.aicalorie.ui.guide.WeeklyGoalsFragment;
import com.l231116.aicalorie.ui.guide.WeightGoalFragment;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.activity_goal_setting)
public class GoalSettingActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Index of the visible step in mFragments; -1 until the first fragment is added.
     */
    private int mIndex = -1;

    private int mSelectGoal;
    private int mSelectUnit;
    /**
     * Today's logged weight as "unit|value"; stays null when nothing was logged today.
     */
    private String mWeightValue;
    /**
     * Kilogram weights at BMI 18.6 (index 0) and 17.1 (index 1), filled by calBMIWeight.
     */
    private float[] mBMIWeight = new float[2];

    private Button mBtnNext;
    private String mGoalValue;
    /**
     * Counts Next presses on the same target inside the 17.1–18.6 band; the warning shows only on
     * the first, so pressing Next again with the same value goes through. Reset when the value
     * changes or the user goes back.
     */
    private int mShouldShowFlag;
    /**
     * Set when a dialog sends the user back to the goal choice, so getGoalValue reuses the
     * previous target instead of today's weight ±1.
     */
    private boolean mBackSelectGoal;

    @Override
    protected void init() {
        mFragmentManager = getSupportFragmentManager();

        findViewById(R.id.mImageBack).setOnClickListener(v -> onBackPress());

        WeightLite mWeightLite = WeightHelper.getWeight(DateUtil.getTodayDateLong());
        if (mWeightLite != null) {
            mSelectUnit = mWeightLite.mType;
            mWeightValue = mSelectUnit + "|" + mWeightLite.mValue;
        }

        mBtnNext = findViewById(R.id.mBtnNext);
        mBtnNext.setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;

            if (mIndex == 0) {
                mSelectGoal = ((GuideGoalFragment) mFragments.get(mIndex)).getSelectGoal();
                // Zero or less means no goal was picked yet.
                if (mSelectGoal <= 0) {
                    ChooseOptionDialog.newInstance().show(getSupportFragmentManager(), "ChooseOption");
                    return;
                }
                // Goal 2 has no target weight, so the weight and weekly steps are skipped and only
                // the goal choice is saved.
                if (mSelectGoal == 2) {
                    saveAndCal();
                    return;
                }
                WeightGoalFragment weightGoalFragment = WeightGoalFragment.newInstance(getGoalValue());
                // The fragment gets the BMI limits in the selected unit from getCriticalWeight.
                weightGoalFragment.setCriticalWeight(getCriticalWeight());
                addFragment(weightGoalFragment);
            } else if (mIndex == 1) {
                Fragment mFragment = mFragments.get(mIndex);
                if (mFragment instanceof WeightGoalFragment) {
                    WeightGoalFragment mWeightGoalFragment = (WeightGoalFragment) mFragment;
                    String mSelectValue = mWeightGoalFragment.getGoalValue();
                    // A new value re-arms the BMI 18.6 warning for this target.
                    if (!mSelectValue.equals(mGoalValue)) {
                        mShouldShowFlag = 0;
                    }
                    mGoalValue = mSelectValue;
                    if (!isReasonable()) return;

                    // For a loss goal, a target the fragment reports as below its minimum opens
                    // the BMI 17.1 dialog, whose callback steps back to the goal choice.
                    if (mSelectGoal == 1 && mWeightGoalFragment.isBelowMin()) {
                        BMILower171Dialog dialog = BMILower171Dialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "BMILower171");
                        dialog.setCallback(this::backSelectGoal);
                        return;
                    }

                    addFragment(WeeklyGoalsFragment.newInstance());
                }
            } else if (mIndex == 2) {
                Fragment mFragment = mFragments.get(mIndex);
                if (mFragment instanceof WeeklyGoalsFragment) {
                    saveAndCal();
                }
            }
        });

        // Must run before the first Next press, because getCriticalWeight and isReasonable read
        // mBMIWeight.
        calBMIWeight();

        addFragment(GuideGoalFragment.newInstance(0));
    }

    private void saveAndCal() {
        showLoading();
        // Preference writes run on the io scheduler; the screen closes only when onComplete
        // arrives on the main thread, so hideLoading and finish run on the UI thread.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                    int mSelectPerWeekly = 0;

                    if (mFragments != null && mFragments.size() > 0) {
                        for (int i = 0; i < mFragments.size(); i++) {
                            Fragment fragment = mFragments.get(i);
                            if (fragment instanceof GuideGoalFragment) {
                                int select = ((GuideGoalFragment) fragment).getSelectGoal();
                                SPUtils.put(mContext, "USER_GOAL", select);
                                SPUtils.put(mContext, "GOAL_DATE", DateUtil.getTodayDateLong());
                                GoalHelper.resetValue(select);
                            } else if (fragment instanceof WeightGoalFragment) {
                                String selected = ((WeightGoalFragment) fragment).getSelected();
                                SPUtils.put(mContext, "GOAL_WEIGHT", selected);
                            } else if (fragment instanceof WeeklyGoalsFragment) {
                                mSelectPerWeekly = ((WeeklyGoalsFragment) fragment).getSelected();
                                GoalHelper.resetAdditional(mSelectPerWeekly);
                            }
                        }
                    }
                    // PER_WEEKLY_GOAL is written even without a weekly step, as 0 when goal 2
                    // skipped it.
                    SPUtils.put(mContext, "PER_WEEKLY_GOAL", mSelectPerWeekly);
                    GoalHelper.updateGoal(mSelectPerWeekly);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onComplete() {
                        hideLoading();
                        finish();
                    }
                });
    }

    /**
     * Expects USER_HEIGHT saved as "unit|value", with unit 1 meaning feet.inches. Example: "1|5.7"
     * gives 5×30.48 + 7×2.54 = 170.18 cm, so 1.7018 m; "0|170" gives 1.7 m, so 1.7² × 18.6 =
     * 53.754 kg and 1.7² × 17.1 = 49.419 kg.
     */
    private void calBMIWeight() {
        String heightValue = (String) SPUtils.get(mContext, "USER_HEIGHT", "");
        String[] heightValues = heightValue.split("\\|");

        int unit = Integer.parseInt(heightValues[0]);
        float value = Float.parseFloat(heightValues[1]);
        if (unit == 1) {
            String[] cmp = heightValues[1].split("\\.");
            int[] inch = new int[]{Integer.parseInt(cmp[0]), Integer.parseInt(cmp[1])};
            value = inch[0] * 30.48f + inch[1] * 2.54f;
        }
        value = value / 100;

        mBMIWeight[0] = value * value * 18.6f;
        mBMIWeight[1] = value * value * 17.1f;
    }

    private boolean isReasonable() {
        float value = 0f;
        if (mWeightValue != null) {
            String[] cmp = mWeightValue.split("\\|");
            String valueStr = cmp[1];
            // Cuts today's weight to one decimal without rounding, so "72.38" compares as 72.3.
            if (valueStr.contains(".")) {
                String[] s = valueStr.split("\\.");
                valueStr = s[0] + "." + s[1].charAt(0);
            }
            value = Float.parseFloat(valueStr);
        }
        float goalValue = Float.parseFloat(mGoalValue);

        if (mSelectGoal == 1) {
            if (mWeightValue != null && value <= goalValue) {
                //Losing weight but target <= current weight
                GoalReasonableDialog dialog = GoalReasonableDialog.newInstance(mSelectGoal);
                dialog.show(getSupportFragmentManager(), "GoalReasonable");
                dialog.setCallback(this::backSelectGoal);
                return false;
            } else {
                if (mSelectUnit == 1) { //lb
                    // Pound targets are parsed as whole numbers and turned into kg to compare with
                    // mBMIWeight.
                    goalValue = Integer.parseInt(mGoalValue) / 2.20462f;
                }
                // Only a target strictly between the BMI 17.1 and 18.6 weights warns here; targets
                // at or below the 17.1 weight pass and meet the isBelowMin check in the Next
                // handler.
                if (goalValue < mBMIWeight[0] && goalValue > mBMIWeight[1]) {
                    mShouldShowFlag += 1;
                    if (mShouldShowFlag == 1) {
                        float minValue = mBMIWeight[0];
                        float unitGap = 0.1f;
                        if (mSelectUnit == 1) {
                            minValue = (int) (minValue * 2.20462f);
                            unitGap = 1;
                        }

                        // The suggested target sits one step above the BMI 18.6 weight: with
                        // 53.754 kg it is 53.854 kg, and in pounds (int)(53.754 × 2.20462) = 118,
                        // plus 1 gives 119.
                        float finalGoal = minValue + unitGap;
                        BMILower186Dialog dialog = BMILower186Dialog.newInstance(finalGoal, mSelectUnit);
                        dialog.show(getSupportFragmentManager(), "BMILower186");
                        // After the dialog closes, the weight step shows the suggested minimum as
                        // its red tip.
                        dialog.setDismissCallback(() -> {
                            WeightGoalFragment mWeightGoalFragment = (WeightGoalFragment) mFragments.get(mIndex);
                            mWeightGoalFragment.setBomRedTipText(finalGoal, mSelectUnit);
                        });
                        return false;
                    }
                }
            }
        } else {
            //Gain weight but target >= current weight
            if (mWeightValue != null && value >= goalValue) {
                GoalReasonableDialog dialog = GoalReasonableDialog.newInstance(mSelectGoal);
                dialog.show(getSupportFragmentManager(), "GoalReasonable");
                dialog.setCallback(this::backSelectGoal);
                return false;
            }
        }
        return true;
    }

    public void addFragment(Fragment fragment) {
        // The first step has nothing to hide; later steps hide the current fragment but keep it in
        // the manager, so going back can show it again with its state.
        if (mIndex >= 0) {
            mFragmentManager.beginTransaction()
                    .add(R.id.mFrameLayout, fragment)
                    .show(fragment)
                    .hide(mFragments.get(mIndex))
                    .commitAllowingStateLoss();
        } else {
            mFragmentManager.beginTransaction()
                    .add(R.id.mFrameLayout, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
        // Appending and incrementing together keep mIndex on the newest fragment.
        mFragments.add(fragment);
        mIndex++;

        if (fragment instanceof WeeklyGoalsFragment) {
            mBtnNext.setText(getString(R.string.Save));
        }
    }

    private void onBackPress() {
        // Only steps after the first are popped: the top fragment leaves both the manager and the
        // list, and the previous one is shown; on the first step the screen closes.
        if (mFragments != null &&
                mFragments.size() > mIndex &&
                mIndex >= 1) {
            // Resetting the flag makes the BMI 18.6 warning show again when the weight step is
            // confirmed next time.
            mShouldShowFlag = 0;
            mFragmentManager.beginTransaction()
                    .remove(mFragments.get(mIndex))
                    .show(mFragments.get(mIndex - 1))
                    .commitAllowingStateLoss();
            mFragments.remove(mIndex);
            mIndex--;
        } else {
            finish();
        }
    }

    /**
     * Returns the starting "unit|value" for the weight step.
     */
    private String getGoalValue() {
        if (mBackSelectGoal && StringUtil.isNotEmpty(mGoalValue)) {
            mBackSelectGoal = false;
            String[] value = mWeightValue.split("\\|");
            String goalValue = "";
            String unit = String.valueOf(mSelectUnit);
            String mResultValue = "";
            // When the stored weight's unit matches the selected unit, the previous goal is reused
            // as is; otherwise a pound goal is divided by 2.20462 and a metric goal is rebuilt
            // from its integer and fractional parts.
            if (value[0].equals(unit)) {
                mResultValue = unit + "|" + mGoalValue;
            } else {
                mResultValue = unit + "|";

                if (mSelectUnit == 1) { //lb
                    mResultValue += Integer.parseInt(mGoalValue) / 2.20462f;
                } else {
                    String[] goals = mGoalValue.split("\\.");
                    goalValue = Integer.parseInt(goals[0]) + ".";

                    if (goals.length > 1 && !StringUtil.isEmpty(goals[1])) {
                        goalValue += Integer.parseInt(goals[1]);
                    } else {
                        goalValue += 0;
                    }
                    mResultValue += goalValue;
                }
            }
            return mResultValue;
        } else {
            try {
                String[] value = mWeightValue.split("\\|");
                int unit = Integer.parseInt(value[0]);
                float goal = Float.parseFloat(value[1]);
                // By default the start is one unit past today's weight in the goal's direction:
                // "0|70.0" becomes "0|69.0" for a loss goal and "0|71.0" otherwise. With no weight
                // logged today the split throws, the catch logs it and null is returned.
                if (mSelectGoal == 1) { //lose weight goal
                    goal -= 1f;
                } else {
                    goal += 1f;
                }
                return unit + "|" + goal;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mWeightValue;
        }
    }

    private float[] getCriticalWeight() {
        float[] result = new float[2];
        if (mBMIWeight == null || mBMIWeight.length <= 1) return result;

        if (mSelectUnit == 1) { //lb
            // Pound limits are truncated and raised by 1, so 53.754 kg gives 119 lb and 49.419 kg
            // gives 109 lb; kilogram limits are raised by 0.1.
            result[0] = (int) (mBMIWeight[0] * 2.20462f) + 1;
            result[1] = (int) (mBMIWeight[1] * 2.20462f) + 1;
        } else {
            result[0] = mBMIWeight[0] + 0.1f;
            result[1] = mBMIWeight[1] + 0.1f;
        }

        return result;
    }

    public void setBtnNextText(int flag) {
        if (flag == 2) {
            mBtnNext.setText(getString(R.string.Save));
        } else {
            mBtnNext.setText(getString(R.string.Next));
        }
    }

    /**
     * The flag is set after going back so the next pass through the goal step starts the weight
     * step from the rejected target.
     */
    private void backSelectGoal() {
        onBackPress();
        mBackSelectGoal = true;
    }

    /* get current select goal
     * @return 1 for lose weight
     *         2 for no target weight
     *         other values for gain weight */
    public int getSelectGoal() {
        return mSelectGoal;
    }

    public int getSelectUnit() {
        return mSelectUnit;
    }

    public String getWeightValue() {
        return mWeightValue;
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    @Override
    protected void onDestroy() {
        // Drops the manager and fragment references so they are not held past destruction.
        mFragmentManager = null;
        if (mFragments != null) {
            mFragments.clear();
            mFragments = null;
        }
        super.onDestroy();
    }
}
