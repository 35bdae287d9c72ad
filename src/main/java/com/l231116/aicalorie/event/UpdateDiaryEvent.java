package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * A profile value changed: 1 gender, 2 height, 3 age, 4 weight, 5 level.
 */
public class UpdateDiaryEvent {
    public int mType;

    public static void post(int type) {
        UpdateDiaryEvent event = new UpdateDiaryEvent();
        event.mType = type;
        EventBus.getDefault().post(event);
    }
}
