package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app came back on another day: pages rebuild.
 */
public class UpdatePageEvent {
    public static void post() {
        UpdatePageEvent event = new UpdatePageEvent();
        EventBus.getDefault().post(event);
    }
}
