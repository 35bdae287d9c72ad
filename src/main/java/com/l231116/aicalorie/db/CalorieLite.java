package com.l231116.aicalorie.db;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.StringUtil;

import org.litepal.LitePalSupport;

/**
 * One day's calories (mDate yyyyMMdd). mN* are the targets, mI* the intake, and mSteps,
 * mStepsCalories and mExerciseCalories the burn. mGoalType is 0 (keep) or a weekly goal code
 * 0x0101 to 0x0106.
 */
public class CalorieLite extends LitePalSupport {

    public long mDate;
    public int mGoalType;
    public long mTimeStamp;

    public float mNCalorie;
    public float mNCarbs;
    public float mNProtein;
    public float mNFat;
    public float mNFiber;

    public float mICalorie;
    public float mICarbs;
    public float mIProtein;
    public float mIFat;
    public float mIFiber;

    public float mExerciseCalories;
    public int mSteps;
    public float mStepsCalories;

    /**
     * The day's budget: the base target plus what steps and exercise burned.
     */
    public float getTotalCalories() {
        return mNCalorie + getExerciseCalories();
    }

    /**
     * Burned by steps and exercise.
     */
    public float getExerciseCalories() {
        return mStepsCalories + mExerciseCalories;
    }

    /**
     * Intake minus burned.
     */
    public float getNetCalories() {
        return mICalorie - getExerciseCalories();
    }

    /**
     * The weekly goal of mGoalType in the current weight unit, e.g. "Lose 0.5lbs per week". 0 and
     * unknown codes give the keep weight text. Codes 257 to 260 lose, 261 and 262 gain.
     */
    public String getGoalText() {
        if (mGoalType < 0x0101 || mGoalType > 0x0106) {
            return BaseApp.mContext.getString(R.string.MaintainWeight);
        }
        float[] lbs = {0.5f, 1f, 1.5f, 2f, 0.5f, 1f};
        float[] kg = {0.2f, 0.5f, 0.8f, 1f, 0.2f, 0.5f};
        int index = mGoalType - 0x0101;
        String countText = BaseApp.mContext.getString(mGoalType <= 0x0104 ? R.string.Lose : R.string.Gain);
        String valueText;
        if (WeightHelper.getWeightUnit() == 1) {
            valueText = StringUtil.formatFloat0(lbs[index]) + BaseApp.mContext.getString(R.string.lbs);
        } else {
            valueText = StringUtil.formatFloat0(kg[index]) + BaseApp.mContext.getString(R.string.kg);
        }
        return countText + " " + valueText + " " + BaseApp.mContext.getString(R.string.PerWeek);
    }
}
