/*
 * Holds the macro split and a daily calorie offset as mutable static state and maps goal codes to
 * them. updateGoal stores a goal code on today's CalorieLite record, sets ADDITIONAL from
 * getAdditional, then posts UpdateGoalEvent and asks DiaryHelper to recompute today's calories.
 * Every ratio set assigned or returned here sums to 1.
 */
package com.l231116.aicalorie.helper;

import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.event.UpdateGoalEvent;
import com.l231116.aicalorie.utils.DateUtil;

/**
 * Description: 目标更新
 * <br>
 */
public class GoalHelper {
    public static float RATIO_CARBS = 0.5f;
    public static float RATIO_PROTEIN = 0.25f;
    public static float RATIO_FAT = 0.25f;
    public static final float MALE_MIN_VALUE = 1500;
    public static final float FEMALE_MIN_VALUE = 1200;
    /**
     * Calorie offset from getAdditional; only resetAdditional and the default branch of resetValue
     * change it.
     */
    public static int ADDITIONAL = 0;

    /**
     * Types 1 and 3 set a split and keep ADDITIONAL; every other type restores 0.5/0.2/0.3 and
     * zeroes ADDITIONAL.
     */
    public static void resetValue(int type) {
        if (type == 1) {
            RATIO_CARBS = 0.55f;
            RATIO_PROTEIN = 0.2f;
            RATIO_FAT = 0.25f;
        } else if (type == 3) {
            RATIO_CARBS = 0.35f;
            RATIO_PROTEIN = 0.4f;
            RATIO_FAT = 0.25f;
        } else {
            RATIO_CARBS = 0.5f;
            RATIO_PROTEIN = 0.2f;
            RATIO_FAT = 0.3f;
            ADDITIONAL = 0;
        }
    }

    public static void resetAdditional(int type) {
        ADDITIONAL = getAdditional(type);
    }

    public static void updateGoal(int type) {
        long mTime = DateUtil.getTodayDateLong();
        CalorieLite mData = CalorieHelper.getDataByDate(mTime);
        // Without a record for today nothing changes, ADDITIONAL included.
        if (mData == null) {
            return;
        }
        resetAdditional(type);
        mData.mGoalType = type;
        mData.save();
        UpdateGoalEvent.post();
        DiaryHelper.updateTodayCalories();
    }

    /**
     * Codes 0x0101-0x0104 give -220, -550, -880, -1100, codes 0x0105 and 0x0106 give 220 and 550,
     * and all others 0.
     */
    public static int getAdditional(int goalType) {
        if (goalType == 0x0105) {
            return 220;
        } else if (goalType == 0x0106) {
            return 550;
        } else if (goalType == 0x0101) {
            return -220;
        } else if (goalType == 0x0102) {
            return -550;
        } else if (goalType == 0x0103) {
            return -880;
        } else if (goalType == 0x0104) {
            return -1100;
        }
        return 0;
    }

    /**
     * With getRatioFat and getRatioPro: 0x0105/0x0106 give 0.35/0.25/0.4 for carbs/fat/protein,
     * 0x0101-0x0104 give 0.55/0.25/0.2, and others 0.5/0.3/0.2.
     */
    public static float getRatioCar(int goalType) {
        if (goalType == 0x0105 || goalType == 0x0106) {
            return 0.35f;
        } else if (goalType == 0x0101 || goalType == 0x0102 || goalType == 0x0103 || goalType == 0x0104) {
            return 0.55f;
        }
        return 0.5f;
    }

    public static float getRatioFat(int goalType) {
        if (goalType == 0x0105 || goalType == 0x0106 || goalType == 0x0101 || goalType == 0x0102 || goalType == 0x0103 || goalType == 0x0104) {
            return 0.25f;
        }
        return 0.3f;
    }

    public static float getRatioPro(int goalType) {
        if (goalType == 0x0105 || goalType == 0x0106) {
            return 0.4f;
        }
        return 0.2f;
    }
}
