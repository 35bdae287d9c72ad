/*
 * Draws a month grid where each day with a scheme gets a filled circle behind its number, sized in
 * onPreviewHook from the cell dimensions. onDrawText picks a paint from the selected, current-day,
 * scheme and intercept state. onDrawSelected draws nothing and returns true.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;

import com.l231116.aicalorie.widget.calendarview.Calendar;
import com.l231116.aicalorie.widget.calendarview.MonthView;

public class UnselectScheme2MonthView extends MonthView {

    public UnselectScheme2MonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // The integer division happens before the doubling, so the radius is about a third of the
        // smaller cell side, rounded down in steps of 2; for example, a 100px side gives 16*2=32.
        mRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

        // The circle is centred 2 raw pixels right of the cell's middle.
        canvas.drawCircle(x + mItemWidth / 2 + 2, y + mItemHeight / 2, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        int cx = x + mItemWidth / 2;
        int top = y - dipToPx(getContext(), 1);
        float textBaseline = mTextBaseLine + top;
        if (isSelected) {
            // A selected current day uses mCurDayTextPaint only when it has no scheme; with a
            // scheme, or on any other selected day, mCurMonthTextPaint is used.
            if (calendar.isCurrentDay()){
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        textBaseline,
                        hasScheme ? mCurMonthTextPaint : mCurDayTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        textBaseline,
                        mCurMonthTextPaint);
            }

        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, textBaseline,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

        } else {
            if (onCalendarIntercept(calendar)) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, textBaseline, mInterceptTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, textBaseline,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }
    }

    /**
     * Stays 0 until onPreviewHook assigns it.
     */
    private int mRadius;
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
