// A plain stand-in for the Kochava attribution tracker (not served here): it starts nothing and
// sends nothing.
package com.kochava.tracker;

import android.content.Context;

public class Tracker {

    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void startWithAppGuid(Context context, String appGuid) {
    }
}
