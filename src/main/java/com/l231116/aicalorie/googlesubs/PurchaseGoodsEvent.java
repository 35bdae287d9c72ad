package com.l231116.aicalorie.googlesubs;

import org.greenrobot.eventbus.EventBus;

/**
 * A one-time product (lifetime or gems) was bought.
 */
public class PurchaseGoodsEvent {
    public String mOrderId;

    public static void post(String orderId) {
        PurchaseGoodsEvent event = new PurchaseGoodsEvent();
        event.mOrderId = orderId;
        EventBus.getDefault().post(event);
    }
}
