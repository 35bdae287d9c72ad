/*
 * Keeps an in-memory list of dated snapshots of the user's gender, height, age and activity level,
 * mirrored in the LitePal table for BasicValueLite. init loads the stored rows, setValue writes or
 * refreshes today's snapshot from shared preferences, and getBasicValue picks the snapshot that
 * applies to a given date. That lets calorie targets for past days use the profile in force then.
 * After recycle, init must run again before lookups return anything.
 */
package com.l231116.aicalorie.helper;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.db.BasicValueLite;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BasicValueHelper {
    private static final String TAG = "BasicValueHelper";
    /**
     * Cache of all snapshots. It is null before init and after recycle, and getBasicValue's range
     * checks treat it as ordered by ascending mDate.
     */
    private static List<BasicValueLite> mBVLites;

    private BasicValueHelper() {

    }

    /**
     * Appends rather than replaces, so the stored rows are added to whatever the list already
     * holds.
     */
    public static void init() {
        if (mBVLites == null) {
            mBVLites = new ArrayList<>();
        }
        List<BasicValueLite> liteList = LitePal.findAll(BasicValueLite.class);
        if (liteList != null && liteList.size() > 0) {
            mBVLites.addAll(liteList);
        }
        L.d(TAG, "init mBVLites size: " + mBVLites.size());
    }

    public static void setValue() {
        int gender = (int) SPUtils.get(BaseApp.mContext, "USER_GENDER", 1);
        int height = DiaryHelper.getHeightCM();
        // USER_OLD is kept as a String and must hold a parseable integer, or parseInt throws
        // before anything is saved.
        int age = Integer.parseInt((String) SPUtils.get(BaseApp.mContext, "USER_OLD", ""));
        int level = (int) SPUtils.get(BaseApp.mContext, "USER_LEVEL", 0);

        BasicValueLite newBasic = null;
        int index = -1;
        if (mBVLites != null && mBVLites.size() > 0) {
            // Scans from the newest end for today's snapshot. A match is updated in place, so this
            // path keeps one record per date.
            for (int i = mBVLites.size() - 1; i >= 0; i--) {
                BasicValueLite temp = mBVLites.get(i);
                if (temp.mDate == DateUtil.getTodayDateLong()) {
                    newBasic = temp;
                    index = i;
                    break;
                }
            }
        }

        if (newBasic == null) {
            newBasic = new BasicValueLite();
            newBasic.mDate = DateUtil.getTodayDateLong();
            newBasic.mTimestamp = System.currentTimeMillis();
        }

        newBasic.mGender = gender;
        newBasic.mHeight = height;
        newBasic.mAge = age;
        newBasic.mLevel = level;
        newBasic.save();

        // An index of -1 means the record is new and is appended; otherwise the cached slot is
        // replaced.
        if (index == -1) {
            if (mBVLites == null)
                mBVLites = new ArrayList<>();
            mBVLites.add(newBasic);
        } else {
            mBVLites.set(index, newBasic);
        }
    }

    /**
     * Example with snapshots dated 10, 20 and 30: date 20 matches exactly, 5 gets 10, 35 gets 30,
     * and 25 lies between 20 and 30 so it gets 20. Returns null only when the cache is null or
     * empty.
     */
    public static BasicValueLite getBasicValue(long date) {
        BasicValueLite basic = null;
        if (mBVLites != null && mBVLites.size() > 0) {
            for (int i = 0; i < mBVLites.size(); i++) {
                BasicValueLite temp = mBVLites.get(i);
                if (temp.mDate == date) {
                    basic = temp;
                    break;
                }
            }
            // no exact match: use the nearest earlier record, or the first/last one outside the range
            if (basic == null) {
                if (mBVLites.get(0).mDate >= date) {
                    basic = mBVLites.get(0);
                } else if (mBVLites.get(mBVLites.size() - 1).mDate <= date) {
                    basic = mBVLites.get(mBVLites.size() - 1);
                } else {
                    for (int i = 0; i < mBVLites.size(); i++) {
                        BasicValueLite temp = mBVLites.get(i);
                        if (mBVLites.size() > i + 1) {
                            BasicValueLite temp2 = mBVLites.get(i + 1);
                            if (date >= temp.mDate && date < temp2.mDate) {
                                basic = temp;
                                break;
                            }
                        } else {
                            basic = temp;
                        }
                    }
                }
            }
        }
        return basic;
    }

    public static void recycle() {
        if (mBVLites != null) {
            mBVLites.clear();
            mBVLites = null;
        }
    }
}
