/*
 * Carries a billing-flow failure over the default EventBus to any registered subscriber.
 */
package com.l231116.aicalorie.googlesubs;

import org.greenrobot.eventbus.EventBus;

/**
 用于 订阅流程失败 回调所有 异常事件
 */
public class CancelSubsEvent {
    public int eventId;


     protected static void post(){
         CancelSubsEvent cancelSubsEvent = new CancelSubsEvent();
        EventBus.getDefault().post(cancelSubsEvent);
    }

}
