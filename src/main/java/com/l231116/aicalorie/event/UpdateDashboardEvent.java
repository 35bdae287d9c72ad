package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The day's calories changed: the dashboard reloads.
 */
public class UpdateDashboardEvent {
    public static void post() {
        UpdateDashboardEvent event = new UpdateDashboardEvent();
        EventBus.getDefault().post(event);
    }
}
