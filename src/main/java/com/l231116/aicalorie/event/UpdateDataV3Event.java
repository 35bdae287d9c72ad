package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The result was rescaled: the result page redraws.
 */
public class UpdateDataV3Event {
    public static void post() {
        UpdateDataV3Event event = new UpdateDataV3Event();
        EventBus.getDefault().post(event);
    }
}
