package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The day's entries were read again.
 */
public class UpdateNutrientByDateEvent {
    public static void post() {
        UpdateNutrientByDateEvent event = new UpdateNutrientByDateEvent();
        EventBus.getDefault().post(event);
    }
}
