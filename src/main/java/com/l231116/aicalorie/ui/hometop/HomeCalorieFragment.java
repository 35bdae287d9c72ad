/*
 * Fills the home calorie card for the diary's current date. setViewData binds every view, loads
 * that date's CalorieLite record through CalorieHelper and hands it to setData. setData writes the
 * calorie totals into a circular progress view and text fields, then fills four nutrient rows,
 * each with text and a progress bar. The views are fields shared by both methods, so setData only
 * works after setViewData has bound them, and a null record leaves every view as the layout
 * defined it. Tapping the goal area opens UserGoalActivity unless ClickUtil reports the tap as too
 * fast.
 */
package com.l231116.aicalorie.ui.hometop;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.ui.settings.UserGoalActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.CircleProgressView;

@ViewInJect(bindLayoutId = R.layout.fragment_home_calorie)
public class HomeCalorieFragment extends BaseFragment {
    private TextView mTvGoalText;
    private TextView mTvBaseGoal;
    private TextView mTvFood;
    private TextView mTvExerciseBurned;
    private ProgressBar mCarbsProgress;
    private TextView mTvCarbs;
    private ProgressBar mProteinProgress;
    private TextView mTvProtein;
    private ProgressBar mFatProgress;
    private TextView mTvFat;
    private ProgressBar mDietaryProgress;
    private TextView mTvDietary;
    private CircleProgressView mCircleProgressView;

    public static HomeCalorieFragment newInstance() {
        return new HomeCalorieFragment();
    }


    @Override
    public void setViewData(View mView) {
        mCircleProgressView = mView.findViewById(R.id.mCircleProgressView);
        mTvGoalText = mView.findViewById(R.id.mTvGoalText);
        mTvBaseGoal = mView.findViewById(R.id.mTvBaseGoal);
        mTvFood = mView.findViewById(R.id.mTvFood);
        mTvExerciseBurned = mView.findViewById(R.id.mTvExerciseBurned);
        mCarbsProgress = mView.findViewById(R.id.mCarbsProgress);
        mTvCarbs = mView.findViewById(R.id.mTvCarbs);
        mProteinProgress = mView.findViewById(R.id.mProteinProgress);
        mTvProtein = mView.findViewById(R.id.mTvProtein);
        mFatProgress = mView.findViewById(R.id.mFatProgress);
        mTvFat = mView.findViewById(R.id.mTvFat);
        mDietaryProgress = mView.findViewById(R.id.mDietaryProgress);
        mTvDietary = mView.findViewById(R.id.mTvDietary);
        // Each run of setViewData reads the record for DiaryHelper's date once; the views do not
        // follow later changes unless this method or setData runs again.
        CalorieLite liteBean = CalorieHelper.getDataByDate(DiaryHelper.getDate());
        setData(liteBean);
    }

    @Override
    public void setClickEvent(View mView) {
        mView.findViewById(R.id.mGoalSettingLayout).setOnClickListener(v -> {
            // Repeated taps that ClickUtil flags are dropped, so a double tap starts
            // UserGoalActivity only once.
            if (ClickUtil.isTooFast()) {
                return;
            }
            Intent toIntent = new Intent(mActivity, UserGoalActivity.class);
            startActivity(toIntent);
        });
    }

    /**
     * Being public, it can be called again with a newer record to refresh the card; it uses the
     * bound view fields without null checks, so it must not run before setViewData.
     */
    public void setData(CalorieLite mLiteBean) {
        if (mLiteBean == null) return;
        String goalText = mLiteBean.getGoalText();
        mTvGoalText.setText(goalText);

        float nCalorie = mLiteBean.mICalorie;
        // Negative intake is shown as 0 in both the ring and the food text, so an mICalorie of -30
        // displays as 0. The ring's total comes from getTotalCalories and the exercise value from
        // getExerciseCalories, both passed unchanged.
        float totalCalorie = nCalorie <= 0 ? 0 : mLiteBean.mICalorie;
        mCircleProgressView.setTotalCalorie((int) mLiteBean.getTotalCalories());
        mCircleProgressView.setCalorie(totalCalorie, mLiteBean.getExerciseCalories());
        mTvFood.setText(StringUtil.formatFloat0(totalCalorie));
        mTvBaseGoal.setText(StringUtil.formatFloat2(mLiteBean.mNCalorie));
        String exerciseCalorie = StringUtil.formatFloat2(mLiteBean.getExerciseCalories());
        mTvExerciseBurned.setText(exerciseCalorie);

        // Each nutrient row repeats one pattern: text of intake over the goal cut to whole grams,
        // and a bar whose max and progress are the int-truncated goal and intake. The over-goal
        // drawable is chosen by comparing the untruncated floats.
        float nCarbs = mLiteBean.mNCarbs;
        float iCarbs = mLiteBean.mICarbs;
        String carbsStr = StringUtil.formatFloat0(iCarbs) + "/" + (int) nCarbs + "g";
        mTvCarbs.setText(carbsStr);
        mCarbsProgress.setMax((int) nCarbs);
        mCarbsProgress.setProgress((int) iCarbs);
        // Because the comparison uses floats, a goal of 250.7 g with 250.9 g eaten switches to
        // calorie_progress_bg2 even though the bar shows 250 of 250; intake equal to the goal
        // keeps calorie_progress_bg1.
        if (iCarbs > nCarbs) {
            mCarbsProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg2));
        } else {
            mCarbsProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg1));
        }

        float nProtein = mLiteBean.mNProtein;
        float iProtein = mLiteBean.mIProtein;
        String proteinStr = StringUtil.formatFloat0(iProtein) + "/" + (int) nProtein + "g";
        mTvProtein.setText(proteinStr);
        mProteinProgress.setMax((int) nProtein);
        mProteinProgress.setProgress((int) iProtein);
        if (iProtein > nProtein) {
            mProteinProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg2));
        } else {
            mProteinProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg1));
        }

        float nFat = mLiteBean.mNFat;
        float iFat = mLiteBean.mIFat;
        String fatStr = StringUtil.formatFloat0(iFat) + "/" + (int) nFat + "g";
        mTvFat.setText(fatStr);
        mFatProgress.setMax((int) nFat);
        mFatProgress.setProgress((int) iFat);
        if (iFat > nFat) {
            mFatProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg2));
        } else {
            mFatProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg1));
        }

        // The fiber values feed the row whose views are named Dietary.
        float nFiber = mLiteBean.mNFiber;
        float iFiber = mLiteBean.mIFiber;
        String fiberStr = StringUtil.formatFloat0(iFiber) + "/" + (int) nFiber + "g";
        mTvDietary.setText(fiberStr);
        mDietaryProgress.setMax((int) nFiber);
        mDietaryProgress.setProgress((int) iFiber);
        if (iFiber > nFiber) {
            mDietaryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg2));
        } else {
            mDietaryProgress.setProgressDrawable(getResources().getDrawable(R.drawable.calorie_progress_bg1));
        }
    }
}
