package com.l231116.aicalorie.callback;

/**
 * The day (yyyyMMdd) and meal picked for a copy.
 */
public interface SelectMealCallback {
    void copyData(long date, int meal);
}
