package com.l231116.aicalorie.widget.calendarview;

import java.util.Locale;

/**
 * One day of the month grid. toString gives yyyyMMdd, which is the key of CalendarView's scheme
 * map.
 */
public class Calendar {
    private int mYear;
    private int mMonth; //1~12
    private int mDay;
    private String mScheme; //标记文字
    private int mSchemeColor; //标记颜色
    private boolean mCurrentDay; //是否今天
    private boolean mCurrentMonth; //是否属于当前显示的月份

    public Calendar() {
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public String getScheme() {
        return mScheme;
    }

    public void setScheme(String scheme) {
        mScheme = scheme;
    }

    public void setSchemeColor(int schemeColor) {
        mSchemeColor = schemeColor;
    }

    int getSchemeColor() {
        return mSchemeColor;
    }

    public boolean isCurrentDay() {
        return mCurrentDay;
    }

    void setCurrentDay(boolean currentDay) {
        mCurrentDay = currentDay;
    }

    public boolean isCurrentMonth() {
        return mCurrentMonth;
    }

    void setCurrentMonth(boolean currentMonth) {
        mCurrentMonth = currentMonth;
    }

    /**
     * The day as the number yyyyMMdd, so that days compare in date order.
     */
    int toInt() {
        return mYear * 10000 + mMonth * 100 + mDay;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d%02d%02d", mYear, mMonth, mDay);
    }
}
