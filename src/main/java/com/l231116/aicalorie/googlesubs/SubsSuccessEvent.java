/*
 * Posts a purchase's order id on the default EventBus. post fills the field and sends the event in
 * one step.
 */
package com.l231116.aicalorie.googlesubs;

import org.greenrobot.eventbus.EventBus;

/**
 * A subscription was bought or restored.
 */
public class SubsSuccessEvent {
    public String mOrderId;

    public static void post(String orderId) {
        SubsSuccessEvent event = new SubsSuccessEvent();
        event.mOrderId = orderId;
        EventBus.getDefault().post(event);
    }
}
