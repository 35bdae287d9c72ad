/*
 * Shows toasts through the application context in BaseApp.mContext. showShort and showLong go
 * through a shared helper and are gated by the isShow switch, which starts true and is never
 * changed in this class. alwaysShow skips that switch, and alwaysShowTop builds its own
 * top-aligned toast.
 */
package com.l231116.aicalorie.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.l231116.aicalorie.BaseApp;

/**
 * Toast管理器
 *
 */
public class T {
    /**
     * 是否显示 TOAST
     */
    private static boolean isShow = true;

    private T() {
    }

    /**
     * 短时间显示Toast
     *
     * @param message 显示内容
     */
    public static void showShort(String message) {
        if (isShow)
            toast(message, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     *
     * @param message 显示内容
     */
    public static void showLong(String message) {
        if (isShow)
            toast(message, Toast.LENGTH_LONG);
    }

    /**
     * 短时间显示Toast
     *
     * @param message 显示内容
     */
    public static void alwaysShow(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void alwaysShowTop(String message) {
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }

        Toast toast = Toast.makeText(BaseApp.mContext, message, Toast.LENGTH_SHORT);
        // Anchored to the top edge with a 100-pixel vertical offset, unlike the centered toasts
        // from the helper.
        toast.setGravity(Gravity.TOP, 0,100);
        toast.show();
    }

    /**
     * 显示Toast
     *
     * @param message 显示内容
     * @param duration 显示时间
     */
    private static void toast(String message, int duration) {
        // Any negative duration falls back to LENGTH_SHORT; null or empty messages show nothing.
        if (duration < 0) {
            duration = Toast.LENGTH_SHORT;
        }

        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }

        Toast toast = Toast.makeText(BaseApp.mContext, message, duration);
        toast.setGravity(Gravity.CENTER, 0 ,0);
        toast.show();
    }
}
