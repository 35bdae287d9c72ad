package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * An entry moved to another meal.
 */
public class UpdateDiningWithEvent {
    public static void post() {
        UpdateDiningWithEvent event = new UpdateDiningWithEvent();
        EventBus.getDefault().post(event);
    }
}
