package com.l231116.aicalorie.model;

/**
 * One day of the dashboard calorie bars. mValue is the intake as a whole percentage of the day's
 * target, 0 for a day without a record.
 */
public class DPCaloriesModel {

    public int mValue;
    public long mDate;
}
