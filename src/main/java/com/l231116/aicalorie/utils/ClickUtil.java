package com.l231116.aicalorie.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 防止快速点击
 */
public class ClickUtil {

    private static final long MIN_INTERVAL = 500;
    private static long mLastClickTime;
    /**
     * True while the tap that was let through is still being handled, so the methods it calls can
     * check again and pass. Cleared once the main thread has finished with that tap.
     */
    private static boolean mInClick;

    /**
     * True when a tap comes within 500 ms of the last one let through.
     */
    public static boolean isTooFast() {
        if (mInClick) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_INTERVAL) {
            return true;
        }
        mLastClickTime = now;
        mInClick = true;
        new Handler(Looper.getMainLooper()).post(() -> mInClick = false);
        return false;
    }
}
