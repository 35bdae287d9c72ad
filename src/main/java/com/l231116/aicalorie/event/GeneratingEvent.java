/*
 * Carries a meal type and a status code together on the default EventBus. post builds the event
 * and sends it in one call.
 */
package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Generating state of one meal's recipe.
 */
public class GeneratingEvent {
    public int mMealType;
    public int mStatus;

    public static void post(int mealType, int status) {
        GeneratingEvent event = new GeneratingEvent();
        event.mMealType = mealType;
        event.mStatus = status;
        EventBus.getDefault().post(event);
    }
}
