package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The dashboard week is loaded; mNewPeriod is true when a new week was built.
 */
public class DashboardShowEvent {
    public boolean mNewPeriod;

    public static void post(boolean newPeriod) {
        DashboardShowEvent event = new DashboardShowEvent();
        event.mNewPeriod = newPeriod;
        EventBus.getDefault().post(event);
    }
}
