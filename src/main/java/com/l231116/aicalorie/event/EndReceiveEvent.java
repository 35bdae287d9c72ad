/*
 * Posts a field-less marker on the default EventBus, telling subscribers only that it happened.
 */
package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * A recipe stream ended.
 */
public class EndReceiveEvent {
    public static void post() {
        EndReceiveEvent event = new EndReceiveEvent();
        EventBus.getDefault().post(event);
    }
}
