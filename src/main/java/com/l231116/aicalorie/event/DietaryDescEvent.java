package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * A part of the open recipe detail arrived; mType is its meal.
 */
public class DietaryDescEvent {
    public int mType;

    public static void post(int type) {
        DietaryDescEvent event = new DietaryDescEvent();
        event.mType = type;
        EventBus.getDefault().post(event);
    }
}
