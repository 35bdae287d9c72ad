package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The subscription is no longer active.
 */
public class UnsubscribedEvent {
    public static void post() {
        UnsubscribedEvent event = new UnsubscribedEvent();
        EventBus.getDefault().post(event);
    }
}
