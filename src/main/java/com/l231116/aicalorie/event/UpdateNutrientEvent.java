/*
 * Field-less signal on the default EventBus; it carries no data about what changed.
 */
package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The day's intake changed.
 */
public class UpdateNutrientEvent {
    public static void post() {
        UpdateNutrientEvent event = new UpdateNutrientEvent();
        EventBus.getDefault().post(event);
    }
}
