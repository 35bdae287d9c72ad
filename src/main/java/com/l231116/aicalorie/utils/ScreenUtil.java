/*
 * Reads the display metrics of the context's resources to give the screen size and to turn dp into
 * pixels.
 */
package com.l231116.aicalorie.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * Width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds halves up for positive values: 10 dp at density 2.75
        // is 27.5, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
