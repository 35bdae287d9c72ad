package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * A recipe was picked to add to the diary; mPageType tells which page asked.
 */
public class AddToDiaryEvent {
    public int mPageType;

    public static void post(int pageType) {
        AddToDiaryEvent event = new AddToDiaryEvent();
        event.mPageType = pageType;
        EventBus.getDefault().post(event);
    }
}
