/*
 * Runs a step-by-step onboarding wizard. Pages are stacked in mFragments, with mIndex pointing at
 * the visible one, and the Next button moves through them. The click handler reads the current
 * page's answer and keeps it in fields (goal, unit, weight, height, goal weight). It then sends a
 * report event and calls addFragment, which hides the old page, pushes the new one and sets the
 * progress bar; onBackPress pops the top page. The height feeds calBMIWeight, whose two BMI bounds
 * drive the goal-weight checks in isReasonable and the limits passed to WeightGoalFragment. On the
 * activity-level page, saveAndCal stores every stacked answer in preferences, and the last page
 * opens MainActivity.
 */
package com.l231116.aicalorie.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.dialog.BMILower171Dialog;
import com.l231116.aicalorie.dialog.BMILower186Dialog;
import com.l231116.aicalorie.dialog.ChooseOptionDialog;
import com.l231116.aicalorie.dialog.GoalReasonableDialog;
import com.l231116.aicalorie.helper.BasicValueHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.GoalHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.GuideReportModel;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    /**
     * Page stack in display order. Each entry stays added (only hidden) until it is popped, so
     * later code can still read answers from earlier pages.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private View mRootView;
    private ImageView mImageBack;
    private ProgressBar mProgressBar;
    private Button mBtnNext;
    /**
     * Position of the visible page in mFragments; it is -1 before the first addFragment call.
     */
    private int mIndex = -1;
    /**
     * One model is reused for every report call. Each step fills in its own field before
     * reporting, so later reports also carry earlier answers.
     */
    private GuideReportModel mReportModel;

    // goal: 1 = lose, 2 = maintain, 3 = gain
    private int mSelectGoal, mSelectUnit;
    private String mWeightValue, mHeight, mGoalValue;
    /**
     * Both are set by backSelectGoal. The first makes the re-added weight page start from the
     * previous weight; the second makes getGoalValue reuse the previous goal weight.
     */
    private boolean mBackSelectGoal1, mBackSelectGoal2;
    /**
     * Number of pages (goal weight and weekly goal) that the maintain path leaves out. It is added
     * to the progress so both paths end on the same value.
     */
    private final int mSkipSteps = 2;
    /**
     * Weights in kg at BMI 18.6 (index 0) and BMI 17.1 (index 1) for the entered height, filled by
     * calBMIWeight. Both stay 0 if the height cannot be parsed.
     */
    private float[] mBMIWeight = new float[2];

    @Override
    protected void init() {
        mFragmentManager = getSupportFragmentManager();
        mReportModel = new GuideReportModel();
        mReportModel.phoneId = HttpUtils.getAndroidId();

        mRootView = findViewById(R.id.mRootView);
        mImageBack = findViewById(R.id.mImageBack);
        // The toolbar arrow and the system back key both go through onBackPress.
        mImageBack.setOnClickListener(v -> onBackPress());

        mProgressBar = findViewById(R.id.mProgressBar);
        mBtnNext = findViewById(R.id.mBtnNext);
        addFragment(Guide1Fragment.newInstance());

        mBtnNext.setOnClickListener(view -> {
            // Ignores repeated taps in quick succession, so one tap cannot push two pages.
            if (ClickUtil.isTooFast()) {
                return;
            }
            // Type checks come before the index checks. The activity-level page sits at index 5 on
            // the maintain path and at index 7 otherwise, and the pages after it lie beyond index
            // 6.
            if (mFragments.get(mIndex) instanceof Guide3Fragment) {
                saveAndCal();
                return;
            }
            if (mFragments.get(mIndex) instanceof GuideVideoFragment) {
                addFragment(BMIWeightFragment.newInstance());
                return;
            }
            if (mFragments.get(mIndex) instanceof BMIWeightFragment) {
                addFragment(GuideRecipeFragment.newInstance());
                return;
            }
            if (mFragments.get(mIndex) instanceof GuideRecipeFragment) {
                // On the last page this applies basic values, reports the end of the guide and
                // opens MainActivity with PAGE_GUIDE set. It finishes this activity so that back
                // does not return to the guide.
                BasicValueHelper.setValue();
                ReportUtil.reportGuideEnd(mReportModel);

                Bundle bundle = new Bundle();
                bundle.putBoolean("PAGE_GUIDE", true);
                startActivity(MainActivity.class, bundle);

                finish();
                return;
            }
            // Indexes 0 to 6 follow one fixed order: gender, age, height, goal, current weight,
            // then goal weight and weekly goal (lose or gain only).
            if (mIndex == 0) { // current position
                Guide1Fragment fragment1 = (Guide1Fragment) mFragments.get(mIndex);
                int data = fragment1.getSelectValue();
                L.i("XXX", "current position: " + mIndex + ", data: " + data);
                addFragment(Guide2Fragment.newInstance());
                // The next page is added before reporting, so a failed report or an unparsable
                // value only logs and never blocks the flow.
                try {
                    mReportModel.user_gender = data;
                    ReportUtil.reportGuideStart(mReportModel);
                } catch (Exception e) {
                    L.i("XXX", "ReportUtil user_age fail");
                }
            } else if (mIndex == 1) {
                Guide2Fragment fragment1 = (Guide2Fragment) mFragments.get(mIndex);
                String data = fragment1.getSelected();
                L.i("XXX", "current position: " + mIndex + ", data: " + data);
                addFragment(Guide4Fragment.newInstance());
                try {
                    mReportModel.user_age = Integer.parseInt(data);
                    ReportUtil.reportGuideStep1(mReportModel);
                } catch (Exception e) {
                    L.i("XXX", "ReportUtil user_age fail");
                }
            } else if (mIndex == 2) {
                Guide4Fragment fragment1 = (Guide4Fragment) mFragments.get(mIndex);
                mHeight = fragment1.getSelected();
                // The bounds are computed as soon as the height is known, because the weight pages
                // read them later.
                calBMIWeight();
                L.i("XXX", "current position: " + mIndex + ", data: " + mHeight + ", mBMIWeight: " + Arrays.toString(mBMIWeight));
                // Opens the goal page with maintain (2) preselected.
                addFragment(GuideGoalFragment.newInstance(2));
                try {
                    // Height and weight answers are strings of the form type|value; only the value
                    // part is reported.
                    mReportModel.user_height = mHeight.split("\\|")[1];
                    ReportUtil.reportGuideStep3(mReportModel);
                } catch (Exception e) {
                    L.i("XXX", "ReportUtil user_height fail");
                }
            } else if (mIndex == 3) {
                GuideGoalFragment fragment1 = (GuideGoalFragment) mFragments.get(mIndex);
                mSelectGoal = fragment1.getSelectGoal();
                L.i("XXX", "current position: " + mIndex + ", data: " + mSelectGoal);

                // With no goal chosen, this shows a prompt and stays on this page.
                if (mSelectGoal <= 0) {
                    ChooseOptionDialog.newInstance().show(getSupportFragmentManager(), "ChooseOption");
                } else {
                    // After a return from the goal dialogs, the weight page reopens with the
                    // weight entered before. The flag is cleared so this happens only once.
                    if (mBackSelectGoal1) {
                        mBackSelectGoal1 = false;
                        addFragment(Guide5Fragment.newInstance(mWeightValue));
                    } else {
                        addFragment(Guide5Fragment.newInstance(""));
                    }

                    try {
                        // Goal codes 1 to 3 are reported as 0 to 2.
                        mReportModel.selected_goal_type = mSelectGoal - 1;
                        ReportUtil.reportGoalType(mReportModel);
                    } catch (Exception e) {
                        L.i("XXX", "ReportUtil selected_goal_type fail");
                    }
                }
            } else if (mIndex == 4) {
                Guide5Fragment fragment1 = (Guide5Fragment) mFragments.get(mIndex);
                mWeightValue = fragment1.getSelected();
                L.i("XXX", "current position: " + mIndex + ", data: " + mWeightValue);

                // Maintain has no target weight, so the goal weight and weekly goal pages are
                // skipped and the activity-level page follows directly.
                if (mSelectGoal == 2) { // maintain
                    mSelectUnit = fragment1.getSelectUnit();
                    mBackSelectGoal2 = false;
                    addFragment(Guide3Fragment.newInstance());
                } else {
                    // getGoalValue runs before mSelectUnit is updated. It therefore still sees the
                    // unit of the previous pass and can convert a reused goal.
                    String goal = getGoalValue();
                    mSelectUnit = fragment1.getSelectUnit();
                    WeightGoalFragment weightGoalFragment = WeightGoalFragment.newInstance(goal);
                    // Passes the BMI 18.6 and 17.1 weights in the chosen unit, e.g. 130 and 120 lb
                    // for a height of 5 ft 10 in.
                    weightGoalFragment.setCriticalWeight(getCriticalWeight());
                    addFragment(weightGoalFragment);
                }

                try {
                    mReportModel.current_weight = mWeightValue.split("\\|")[1];
                    ReportUtil.reportGuideStep4(mReportModel);
                } catch (Exception e) {
                    L.i("XXX", "ReportUtil current_weight fail");
                }
            } else if (mIndex == 5) {
                Fragment fragment = mFragments.get(mIndex);
                if (fragment instanceof WeightGoalFragment) {
                    WeightGoalFragment weightGoalFragment = (WeightGoalFragment) fragment;
                    String goalValue = weightGoalFragment.getGoalValue();
                    // A changed goal re-arms the one-time BMI 18.6 warning in isReasonable. The
                    // first pass always counts as a change, since mGoalValue starts null.
                    if (!goalValue.equals(mGoalValue)) {
                        mShouldShowFlag = 0;
                    }
                    mGoalValue = goalValue;
                    if (!isReasonable()) {
                        return;
                    }
                    // A lose goal that passes isReasonable but is below the fragment's minimum
                    // shows a dialog. That dialog's callback leads back to the goal page.
                    if (mSelectGoal == 1 && weightGoalFragment.isBelowMin()) {
                        BMILower171Dialog dialog = BMILower171Dialog.newInstance();
                        dialog.show(getSupportFragmentManager(), "BMILower171");
                        dialog.setCallback(this::backSelectGoal);
                        try {
                            mReportModel.target_weight = goalValue;
                            ReportUtil.reportBMIErrAlert(mReportModel);
                        } catch (Exception e) {
                            L.i("XXX", "ReportUtil target_weight fail");
                        }
                        return;
                    }
                    addFragment(WeeklyGoalsFragment.newInstance());
                    try {
                        mReportModel.target_weight = goalValue;
                        ReportUtil.reportGoalSet(mReportModel);
                    } catch (Exception e) {
                        L.i("XXX", "ReportUtil target_weight fail");
                    }
                }
            } else if (mIndex == 6) {
                Fragment fragment = mFragments.get(mIndex);
                if (fragment instanceof WeeklyGoalsFragment) {
                    addFragment(Guide3Fragment.newInstance());
                    try {
                        // The report uses the page's selected index, while saveAndCal stores
                        // getSelected.
                        mReportModel.weekly_goal = ((WeeklyGoalsFragment) fragment).getSelectIndex();
                        ReportUtil.reportWeeklyGoal(mReportModel);
                    } catch (Exception e) {
                        L.i("XXX", "ReportUtil target_weight fail");
                    }
                }
            }
        });
    }

    /**
     * Walks every page still on the stack and stores its answer under a preference key chosen by
     * page type. Pages skipped on the maintain path (goal weight, weekly goal) therefore leave
     * their keys unwritten. The goal choice also stamps GOAL_DATE and resets goal values, and the
     * current weight is parsed from type|value into WeightHelper.save. Afterwards it initialises
     * the diary, sets FIRST_OPEN to false and moves on to the video page.
     */
    private void saveAndCal() {
        if (mFragments != null && mFragments.size() > 0) {
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);

                if (fragment instanceof Guide1Fragment) { // gender
                    Guide1Fragment fragment1 = (Guide1Fragment) fragment;
                    int i1 = fragment1.getSelectValue();
                    SPUtils.put(mContext, "USER_GENDER", i1);
                } else if (fragment instanceof Guide2Fragment) {
                    Guide2Fragment fragment1 = (Guide2Fragment) fragment;
                    String s1 = fragment1.getSelected();
                    SPUtils.put(mContext, "USER_OLD", s1);
                } else if (fragment instanceof Guide4Fragment) {
                    Guide4Fragment fragment1 = (Guide4Fragment) fragment;
                    String s1 = fragment1.getSelected();
                    SPUtils.put(mContext, "USER_HEIGHT", s1);
                } else if (fragment instanceof GuideGoalFragment) {
                    GuideGoalFragment fragment1 = (GuideGoalFragment) fragment;
                    int s1 = fragment1.getSelectGoal();
                    SPUtils.put(mContext, "USER_GOAL", s1);
                    SPUtils.put(mContext, "GOAL_DATE", DateUtil.getTodayDateLong());
                    GoalHelper.resetValue(s1);
                } else if (fragment instanceof Guide5Fragment) {
                    Guide5Fragment fragment1 = (Guide5Fragment) fragment;
                    String s1 = fragment1.getSelected();
                    String[] split = s1.split("\\|");
                    WeightHelper.save(Integer.parseInt(split[0]), Float.parseFloat(split[1]), true);
                } else if (fragment instanceof WeightGoalFragment) {
                    WeightGoalFragment fragment1 = (WeightGoalFragment) fragment;
                    String s1 = fragment1.getSelected();
                    SPUtils.put(mContext, "GOAL_WEIGHT", s1);
                } else if (fragment instanceof WeeklyGoalsFragment) {
                    WeeklyGoalsFragment fragment1 = (WeeklyGoalsFragment) fragment;
                    int s1 = fragment1.getSelected();
                    SPUtils.put(mContext, "PER_WEEKLY_GOAL", s1);
                    GoalHelper.resetAdditional(s1);
                } else if (fragment instanceof Guide3Fragment) {
                    Guide3Fragment fragment1 = (Guide3Fragment) fragment;
                    int i1 = fragment1.getSelected();
                    SPUtils.put(mContext, "USER_LEVEL", i1);
                    try {
                        // The activity level is reported here rather than from the Next handler,
                        // because that page's Next is handled by saveAndCal.
                        mReportModel.activity_frequency = i1;
                        ReportUtil.reportGuideStep2(mReportModel);
                    } catch (Exception e) {
                        L.i("XXX", "ReportUtil target_weight fail");
                    }
                }
            }
        }
        DiaryHelper.init();
        SPUtils.put(mContext, "FIRST_OPEN", false);
        addFragment(GuideVideoFragment.newInstance());
    }

    /**
     * Adds the page on top of the visible one, hiding the latter instead of removing it so it
     * keeps its state and onBackPress can show it again. Progress is mIndex + 1, plus mSkipSteps
     * from index 4 on when the goal is maintain. For example, the activity-level page at index 5
     * shows 8 on that path, the same as at index 7 on the lose or gain path.
     */
    public void addFragment(Fragment fragment) {
        if (fragment instanceof GuideVideoFragment) {
            // The video page switches to a picture background; onBackPress restores white when
            // returning to the activity-level page.
            mRootView.setBackgroundResource(R.drawable.guide_top_bg);
        }
        // The first page has nothing to hide.
        if (mIndex < 0) {
            mFragmentManager
                    .beginTransaction()
                    .add(R.id.mFrameLayout, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            mFragmentManager
                    .beginTransaction()
                    .add(R.id.mFrameLayout, fragment)
                    .show(fragment)
                    .hide(mFragments.get(mIndex))
                    .commitAllowingStateLoss();
        }

        mFragments.add(fragment);
        mIndex++;
        if (mIndex >= 4) {
            if (mSelectGoal == 2) {
                mProgressBar.setProgress(mIndex + mSkipSteps + 1);
            } else {
                mProgressBar.setProgress(mIndex + 1);
            }
        } else {
            mProgressBar.setProgress(mIndex + 1);
        }

        // The back arrow is hidden on the first page, where onBackPress does nothing.
        mImageBack.setVisibility(mIndex > 0 ? View.VISIBLE : View.GONE);
        if (fragment instanceof GuideRecipeFragment) {
            // The recipe page is the last one, so Next becomes Finish.
            mBtnNext.setText(getString(R.string.Finish));
        }
    }

    /**
     * Pops the top page and shows the one below, but only when a page exists below it (mIndex at
     * least 1); it also re-arms the BMI 18.6 warning. Progress drops by one, and by mSkipSteps
     * more when landing on the goal page with maintain chosen. For example, from the weight page
     * at 7 it goes to 6, then to 4, the value addFragment gave index 3.
     */
    private void onBackPress() {
        if (mFragments != null && mFragments.size() > mIndex && mIndex >= 1) {
            mShouldShowFlag = 0;
            mFragmentManager
                    .beginTransaction()
                    .remove(mFragments.get(mIndex))
                    .show(mFragments.get(mIndex - 1))
                    .commitAllowingStateLoss();

            mFragments.remove(mIndex);
            mIndex--;
            int progress = mProgressBar.getProgress() - 1;
            mProgressBar.setProgress(progress);
            L.d("XXX", "onBackPress mIndex: " + mIndex + ", progress: " + progress);

            if (mIndex == 3 && mSelectGoal == 2) {
                mProgressBar.setProgress(progress - mSkipSteps);
            }
            if (mFragments.get(mIndex) instanceof Guide3Fragment) {
                mRootView.setBackgroundResource(R.color.white);
            }
            mImageBack.setVisibility(mIndex > 0 ? View.VISIBLE : View.GONE);
            // Any page left below is before the recipe page, so the button reads Next again.
            if (!(mFragments.get(mIndex) instanceof GuideRecipeFragment)) {
                mBtnNext.setText(getString(R.string.Next));
            }
        }
    }

    /**
     * Counts BMI 18.6 warnings for the current goal. The warning shows only when the increment
     * makes it 1, so a second Next with the same goal passes. It is reset to 0 when the goal
     * changes or a page is popped.
     */
    private int mShouldShowFlag;
    /**
     * Compares mGoalValue with the current weight in mWeightValue (type|value) and returns false
     * after showing a dialog in two cases. The first is a goal in the wrong direction; the second,
     * for lose only, is a goal between the BMI 17.1 and 18.6 weights shown for the first time. Any
     * other goal only needs to be above the current weight.
     */
    private boolean isReasonable() {
        String[] weight = mWeightValue.split("\\|");
        String valueStr = weight[1];
        // Keeps at most one decimal: "70.56" becomes "70.5". For "70." the split yields no second
        // part, the index fails and "70" is used.
        if (valueStr.contains(".")) {
            String[] split = valueStr.split("\\.");
            try {
                valueStr = split[0] + "." + split[1].charAt(0);
            } catch (Exception e) {
                valueStr = split[0];
            }
        }
        float value = Float.parseFloat(valueStr);
        float goal = Float.parseFloat(mGoalValue);
        if (mSelectGoal == 1) {
            if (value <= goal) {
                GoalReasonableDialog dialog = GoalReasonableDialog.newInstance(mSelectGoal);
                dialog.show(getSupportFragmentManager(), "GoalReasonable");
                dialog.setCallback(this::backSelectGoal);
                try {
                    mReportModel.target_weight = mGoalValue;
                    ReportUtil.reportGoalTypeErr(mReportModel);
                } catch (Exception e) {
                    L.i("XXX", "ReportUtil reportGoalTypeErr fail");
                }
                return false;
            }

            // With unit 1 the goal is an integer in lb and is converted to kg to compare with
            // mBMIWeight; for example, 125 lb becomes about 56.7 kg. Otherwise the goal is
            // compared as it stands.
            float lbsValue = goal;
            if (mSelectUnit == 1) {
                try {
                    lbsValue = Integer.parseInt(mGoalValue) / 2.20462f;
                } catch (Exception e) {
                    L.w("XXX", "isReasonable lbsValue Exception");
                }
            }
            // The suggested weight is the BMI 18.6 bound plus one step. In kg, 58.80 becomes 58.9;
            // in lb, 129.63 is truncated to 129 and 1 is added, giving 130. Dismissing the dialog
            // shows the suggestion as a red tip on the goal page.
            if (lbsValue < mBMIWeight[0] && lbsValue > mBMIWeight[1] && ++mShouldShowFlag == 1) {
                float bottomWeight = mBMIWeight[0];
                float step;
                if (mSelectUnit == 1) {
                    bottomWeight = (int) (bottomWeight * 2.20462f);
                    step = 1.0f;
                } else {
                    step = 0.1f;
                }
                float finalWeight = bottomWeight + step;

                BMILower186Dialog dialog = BMILower186Dialog.newInstance(finalWeight, mSelectUnit);
                dialog.show(getSupportFragmentManager(), "BMILower186");
                dialog.setDismissCallback(() -> ((WeightGoalFragment) mFragments.get(mIndex)).setBomRedTipText(finalWeight, mSelectUnit));
                return false;
            }
        } else if (value >= goal) {
            GoalReasonableDialog dialog = GoalReasonableDialog.newInstance(mSelectGoal);
            dialog.show(getSupportFragmentManager(), "GoalReasonable");
            dialog.setCallback(this::backSelectGoal);
            try {
                mReportModel.target_weight = mGoalValue;
                ReportUtil.reportGoalTypeErr(mReportModel);
            } catch (Exception e) {
                L.i("XXX", "ReportUtil reportGoalTypeErr fail");
            }
            return false;
        }

        return true;
    }

    /**
     * Parses mHeight as type|value. Type 1 means feet.inches, so "5.10" is 5 ft 10 in (152.4 +
     * 25.4 = 177.8 cm) while "5.1" is 5 ft 1 in; other types take the value as cm. At 1.778 m the
     * squared height is about 3.161, giving 58.80 kg for BMI 18.6 and 54.06 kg for BMI 17.1. A
     * parse failure only logs and leaves the previous bounds.
     */
    private void calBMIWeight() {
        try {
            String[] heights = mHeight.split("\\|");
            int type = Integer.parseInt(heights[0]);
            float heightValue = Float.parseFloat(heights[1]);
            if (type == 1) {// ft.in
                String[] split = heights[1].split("\\.");
                int[] inValue = {Integer.parseInt(split[0]), Integer.parseInt(split[1])};
                heightValue = inValue[0] * 30.48f + inValue[1] * 2.54f; // ft, in to cm
            }
            heightValue = heightValue / 100; // cm to meter
            float heightSquare = heightValue * heightValue;
            // BMI weight range
            mBMIWeight[0] = 18.6f * heightSquare;
            mBMIWeight[1] = heightSquare * 17.1f;
        } catch (Exception e) {
            L.w("XXX", "calBMIWeight mBMIWeight Exception");
        }
    }

    /**
     * Produces the starting goal for the goal weight page as type|value. After backSelectGoal with
     * a stored goal, it reuses that goal and converts it when the weight unit changed: a 150 lb
     * goal becomes about 68.04, and a 70 kg goal becomes 154 lb. Otherwise it starts one unit
     * below the current weight for lose and one above for gain, e.g. "1|150.0" becomes "1|149.0".
     * On a parse failure the current weight string is returned.
     */
    private String getGoalValue() {
        if (mBackSelectGoal2 && StringUtil.isNotEmpty(mGoalValue)) {
            try {
                mBackSelectGoal2 = false;
                String[] weightValue = mWeightValue.split("\\|");
                // mSelectUnit here still holds the unit the stored goal was entered in.
                String data = String.valueOf(mSelectUnit);
                if (weightValue[0].equals(data)) {
                    return data + "|" + mGoalValue;
                }
                data = weightValue[0] + "|";
                if (mSelectUnit == 1) {
                    float v = Integer.parseInt(mGoalValue) / 2.20462f;
                    data += v;
                } else {
                    data += (int) (Float.parseFloat(mGoalValue) * 2.20462f);
                }
                return data;
            } catch (Exception e) {
                L.w("XXX", "getGoalValue value Exception");
            }
        } else {
            try {
                String[] weightValue = mWeightValue.split("\\|");
                int type = Integer.parseInt(weightValue[0]);
                float value = Float.parseFloat(weightValue[1]);
                if (mSelectGoal == 1) {// lose, first value ==> current - 1.0f
                    value--;
                } else { // gain, first value ==> current + 1.0f
                    value++;
                }
                return type + "|" + value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mWeightValue;
    }

    /**
     * Converts the two BMI bounds to the weight unit and nudges each just above its bound: in lb
     * the value is truncated and 1 is added (129.63 becomes 130), in kg 0.1 is added (58.80
     * becomes 58.9). It returns zeros once onDestroy has cleared mBMIWeight.
     */
    private float[] getCriticalWeight() {
        float[] weight = new float[2];
        if (mBMIWeight != null && mBMIWeight.length > 1) {
            if (mSelectUnit == 1) {
                weight[0] = (int) (mBMIWeight[0] * 2.20462f) + 1;
                weight[1] = (int) (mBMIWeight[1] * 2.20462f) + 1;
            } else {
                weight[0] = mBMIWeight[0] + 0.1f;
                weight[1] = mBMIWeight[1] + 0.1f;
            }
        }
        return weight;
    }

    /**
     * Called from the goal dialogs while the goal weight page is showing. The two pops go back
     * past the weight page to the goal page, and the flags make the next pass reuse the previous
     * weight and goal.
     */
    private void backSelectGoal() {
        onBackPress();
        onBackPress();
        mBackSelectGoal1 = true;
        mBackSelectGoal2 = true;
    }

    /**
     * Index 0 is always the gender page, since it is the first one added and onBackPress never
     * pops it.
     */
    public int getSelectGender() {
        Guide1Fragment fragment1 = (Guide1Fragment) mFragments.get(0);
        return fragment1.getSelectValue();
    }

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
        mFragmentManager = null;
        if (mFragments != null) {
            mFragments.clear();
            mFragments = null;
        }
        if (mBMIWeight != null) {
            mBMIWeight = null;
        }
        super.onDestroy();
    }
}
