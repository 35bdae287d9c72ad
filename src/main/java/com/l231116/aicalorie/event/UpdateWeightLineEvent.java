package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The weight records changed: weight charts redraw.
 */
public class UpdateWeightLineEvent {
    public static void post() {
        UpdateWeightLineEvent event = new UpdateWeightLineEvent();
        EventBus.getDefault().post(event);
    }
}
