package com.l231116.aicalorie.db;

import org.litepal.LitePalSupport;

/**
 * Profile snapshot of one day (yyyyMMdd). mGender 0 uses the male formula, mHeight is in cm and
 * mLevel is the activity level 0 to 4.
 */
public class BasicValueLite extends LitePalSupport {

    public long mDate;
    public long mTimestamp;
    public int mGender;
    public int mHeight;
    public int mAge;
    public int mLevel;
}
