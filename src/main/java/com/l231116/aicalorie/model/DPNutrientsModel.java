package com.l231116.aicalorie.model;

/**
 * One day of the dashboard macro columns, each value a percentage of the day's macros. mFit is
 * not set by the constructor and stays 0.
 */
public class DPNutrientsModel {

    public float mCar;
    public float mFat;
    public float mPro;
    public float mFit;
    public long mDate;

    public DPNutrientsModel(float car, float fat, float pro) {
        this.mCar = car;
        this.mFat = fat;
        this.mPro = pro;
    }
}
