/*
 * Tracks app-wide activity state through lifecycle callbacks registered once in init. It keeps a
 * list of created, not yet destroyed activities and counts started minus stopped activities to
 * tell when the app goes to the background, recording that moment. When an activity starts again
 * on a different calendar day than the recorded one, it posts UpdatePageEvent. getInstance returns
 * null until init has run.
 */
package com.l231116.aicalorie.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.l231116.aicalorie.event.UpdatePageEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppStatusManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Status set and read by callers; -1 until setAppStatus is called.
     */
    public int mAppStatus = -1;    // 初始化状态
    /**
     * Started minus stopped activities; zero means no activity is visible.
     */
    private int mActiveCount;
    private Application mApplication;
    private boolean mIsForeground;
    /**
     * Shared static list, created lazily on the first onActivityCreated.
     */
    public static List<Activity> mActivityList;
    private static AppStatusManager mAppStatusManager;
    /**
     * Time the app last went to the background; 0 means it has not yet, so the very first start is
     * not treated as a return.
     */
    private long mBackstageTime = 0L;

    private AppStatusManager(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static void init(Application application) {
        if (mAppStatusManager == null) {
            mAppStatusManager = new AppStatusManager(application);
        }
    }

    public static AppStatusManager getInstance() {
        return mAppStatusManager;
    }

    public int getAppStatus() {
        return mAppStatus;
    }

    public void setAppStatus(int status) {
        mAppStatus = status;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (mActivityList == null) {
            mActivityList = new ArrayList<>();
        }
        mActivityList.add(activity);
    }

    public void onActivityStarted(Activity activity) {
        if (mBackstageTime != 0L && mActiveCount == 0) {
            // # activity 从后台 重新回到前台
            // # application 从后台 重新回到前台
            L.d("XXX", "------------ >>> app 回到前台");
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(Calendar.YEAR);
            int nowDay = now.get(Calendar.DAY_OF_YEAR);
            now.setTimeInMillis(mBackstageTime);
            // Compares year and day-of-year of now against the saved time, so reopening just after
            // midnight triggers a refresh even if only minutes passed, while a long break within
            // one day does not.
            boolean differentDay = nowYear != now.get(Calendar.YEAR) || nowDay != now.get(Calendar.DAY_OF_YEAR);
            if (differentDay) {
                UpdatePageEvent.post();
            }
        }
        mActiveCount++;
    }

    public void onActivityResumed(Activity activity) {
        mIsForeground = true;
    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {
        mActiveCount--;
        // Reaching zero marks the move to the background; the check in onActivityStarted relies on
        // the timestamp saved here.
        if (mActiveCount == 0) {
            mIsForeground = false;
            // # activity 从前台 进入后台
            // # application 从前台 退到后台
            mBackstageTime = System.currentTimeMillis();
            L.d("XXX", "------------ >>> app 进入后台");
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void onActivityDestroyed(Activity activity) {

        if (mActivityList != null) {
            mActivityList.remove(activity);
        }

    }

}
