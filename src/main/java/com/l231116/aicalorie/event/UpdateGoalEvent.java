/*
 * Field-less signal posted on the default EventBus; subscribers must read the goal themselves.
 */
package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The goal changed.
 */
public class UpdateGoalEvent {
    public static void post() {
        UpdateGoalEvent event = new UpdateGoalEvent();
        EventBus.getDefault().post(event);
    }
}
