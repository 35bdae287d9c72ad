package com.l231116.aicalorie.utils;

import com.l231116.aicalorie.BaseApp;

public class ResourceUtil {

    /**
     * The id of the mipmap or, failing that, the drawable of this name; 0 when neither exists.
     */
    public static int obtainResIdByName(String name) {
        String packageName = BaseApp.mContext.getPackageName();
        int resId = BaseApp.mContext.getResources().getIdentifier(name, "mipmap", packageName);
        if (resId == 0) {
            resId = BaseApp.mContext.getResources().getIdentifier(name, "drawable", packageName);
        }
        return resId;
    }
}
