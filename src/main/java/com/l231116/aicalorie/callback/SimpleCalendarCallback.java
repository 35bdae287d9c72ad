package com.l231116.aicalorie.callback;

import com.l231116.aicalorie.widget.calendarview.Calendar;

/**
 * CalendarCallback with empty bodies, so a caller overrides only what it needs.
 */
public class SimpleCalendarCallback implements CalendarCallback {

    @Override
    public void onMonthChange(int year, int month) {
    }

    @Override
    public void onSelectCalendar(Calendar calendar) {
    }

    @Override
    public void onRangeSelectCalendar(Calendar calendar, boolean isEnd) {
    }

    @Override
    public void onRangeSelectDate(String startDate, String endDate) {
    }
}
