/*
 * Static getters that read device facts from android.os.Build and the app's version from the
 * generated BuildConfig, values that stay fixed for the whole process.
 */
package com.l231116.aicalorie.utils;

import android.os.Build;

import com.l231116.aicalorie.BuildConfig;

/**
 * 设备信息，用于反馈
 */
public class DeviceInfoUtils {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}
