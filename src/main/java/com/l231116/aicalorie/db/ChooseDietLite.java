package com.l231116.aicalorie.db;

import org.litepal.LitePalSupport;

/**
 * One diet preference tile. mFlag 10 diet, 11 cuisine, 20 disliked food, 21 disliked taste;
 * mType 0 preset, 1 custom, 2 the "Customize" tile. mResIdStr names the drawable, mIconStr is an
 * emoji. mId copies baseObjId into detached copies.
 */
public class ChooseDietLite extends LitePalSupport {

    public String mResIdStr;
    public String mIconStr;
    public String mTitle;
    public int mType;
    public int mFlag;
    public long mTimestamp;
    public boolean mSelected;
    public long mId;
}
