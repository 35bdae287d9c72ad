package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * A part of the analysis result arrived; mType says which.
 */
public class ResultDataV3Event {
    public int mType;

    public static void post(int type) {
        ResultDataV3Event event = new ResultDataV3Event();
        event.mType = type;
        EventBus.getDefault().post(event);
    }
}
