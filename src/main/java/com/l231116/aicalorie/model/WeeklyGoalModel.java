package com.l231116.aicalorie.model;

/**
 * One weekly rate choice. mId is the goal code (257 to 262), mValueStr the shown label.
 */
public class WeeklyGoalModel {

    public float mValue;
    public String mValueStr;
    public int mId;
    public boolean mSelected;
}
