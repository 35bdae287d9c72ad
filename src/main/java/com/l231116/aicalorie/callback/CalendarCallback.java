/*
 * Listener for month changes, single-day picks and range picks, with ranges given per end and as
 * start and end date strings.
 */
package com.l231116.aicalorie.callback;

import com.l231116.aicalorie.widget.calendarview.Calendar;

/**
 * Events of CustomCalendarView.
 */
public interface CalendarCallback {
    void onMonthChange(int year, int month);
    void onSelectCalendar(Calendar calendar);
    void onRangeSelectCalendar(Calendar calendar, boolean isEnd);
    void onRangeSelectDate(String startDate, String endDate);
}
