package com.l231116.aicalorie.db;

import org.litepal.LitePalSupport;

import java.util.List;

/**
 * One diary entry (food or exercise) of a day (mDate yyyyMMdd). mVersion says which of mData
 * (legacy text or V2 JSON) or mDataV3 (V3 typed JSON strings) holds the result. mDiningWith is the
 * meal 0 to 3, or 4 for exercise. mType 1 has no picture; otherwise mSource is the picture path.
 */
public class NutrientLite extends LitePalSupport {

    public long mDate;
    public String mData;
    public List<String> mDataV3;
    public int mDiningWith;
    public String mMessage;
    public int mType;
    public String mSource;
    public List<String> mExtendedData;
    public boolean mOverlayFX;
    public String mServingSize;
    public long mTimestamp;
    public int mVersion;
    public String mExerciseInfo;
}
