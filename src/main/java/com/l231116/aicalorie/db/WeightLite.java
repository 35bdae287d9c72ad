package com.l231116.aicalorie.db;

import org.litepal.LitePalSupport;

/**
 * One weight record per day (yyyyMMdd). mType 1 is lbs and 2 is kg.
 */
public class WeightLite extends LitePalSupport {

    public long mDate;
    public long mTimestamp;
    public int mType;
    public float mValue;
}
