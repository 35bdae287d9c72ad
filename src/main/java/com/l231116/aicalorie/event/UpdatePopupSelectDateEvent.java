package com.l231116.aicalorie.event;

import org.greenrobot.eventbus.EventBus;

/**
 * A day was picked in the date popup; mMonth is 1-based.
 */
public class UpdatePopupSelectDateEvent {
    public int mYear;
    public int mMonth;
    public int mDay;

    public static void post(int year, int month, int day) {
        UpdatePopupSelectDateEvent event = new UpdatePopupSelectDateEvent();
        event.mYear = year;
        event.mMonth = month;
        event.mDay = day;
        EventBus.getDefault().post(event);
    }
}
