package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The gem count was read again.
 */
public class RefreshGemEvent {
    public static void post() {
        RefreshGemEvent event = new RefreshGemEvent();
        EventBus.getDefault().post(event);
    }
}
