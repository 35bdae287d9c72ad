package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks to generate the open recipe again.
 */
public class TryAgainEvent {
    public static void post() {
        TryAgainEvent event = new TryAgainEvent();
        EventBus.getDefault().post(event);
    }
}
