/*
 * Draws a month grid cell by cell. onDrawScheme parses the day's scheme string as a count and
 * paints one, two or three small dots near the bottom of the cell. onDrawText picks a text paint
 * from the selected, scheme, intercept and current-month state. onDrawSelected paints nothing and
 * returns true, and onPreviewHook does no per-layout sizing, so dot size and spacing come only
 * from the dp conversions in the constructor.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.widget.calendarview.Calendar;
import com.l231116.aicalorie.widget.calendarview.MonthView;

public class UnselectScheme1MonthView extends MonthView {

    /**
     * Dot radius in whole pixels, because dipToPx returns an int; for example, 2dp at density 1.75
     * gives 3.5+0.5=4.
     */
    private final float mPointRadius;

    private final Paint mPointPaint1 = new Paint();
    private final Paint mPointPaint2 = new Paint();
    private final Paint mPointPaint3 = new Paint();
    /**
     * Dot spacing step in pixels (4dp). Two dots sit one step either side of the centre, and three
     * dots sit two steps apart.
     */
    private final int mPadding;

    public UnselectScheme1MonthView(Context context) {
        super(context);
        mPointRadius = dipToPx(context, 2);
        mPadding = dipToPx(getContext(), 4);

        mPointPaint1.setAntiAlias(true);
        mPointPaint1.setStyle(Paint.Style.FILL);
        mPointPaint1.setTextAlign(Paint.Align.CENTER);
        mPointPaint1.setColor(Color.parseColor("#ffE0F4FF"));

        mPointPaint2.setAntiAlias(true);
        mPointPaint2.setStyle(Paint.Style.FILL);
        mPointPaint2.setTextAlign(Paint.Align.CENTER);
        mPointPaint2.setColor(Color.parseColor("#ffF8916D"));

        mPointPaint3.setAntiAlias(true);
        mPointPaint3.setStyle(Paint.Style.FILL);
        mPointPaint3.setTextAlign(Paint.Align.CENTER);
        mPointPaint3.setColor(Color.parseColor("#ffCBB0F2"));
    }

    @Override
    protected void onPreviewHook() {
    }


    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        try {
            // A null or non-numeric scheme makes parseInt throw, and the catch below swallows it,
            // so that day gets no dots. Zero or negative counts match no branch and also draw
            // nothing.
            int schemeNum = Integer.parseInt(calendar.getScheme());
            L.i("XXX", "UnselectScheme1MonthView onDrawScheme schemeNum: " + schemeNum);

            int xx = 10;
            // Dots sit 10 raw pixels (not dp) above the cell's bottom edge; for example, y=0 and
            // mItemHeight=60 give cy=50.
            int cy = y + mItemHeight - xx;
            if (schemeNum == 1) {
                canvas.drawCircle(x + mItemWidth / 2f, cy, mPointRadius, mPointPaint2);
            } else if (schemeNum == 2) {
                canvas.drawCircle(x + mItemWidth / 2f + mPadding, cy, mPointRadius, mPointPaint1);
                canvas.drawCircle(x + mItemWidth / 2f - mPadding, cy, mPointRadius, mPointPaint2);
            } else if (schemeNum >= 3) {
                canvas.drawCircle(x + mItemWidth / 2f - mPadding * 2, cy, mPointRadius, mPointPaint1);
                canvas.drawCircle(x + mItemWidth / 2f , cy, mPointRadius, mPointPaint2);
                canvas.drawCircle(x + mItemWidth / 2f + mPadding * 2, cy, mPointRadius, mPointPaint3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {

        int cx = x + mItemWidth / 2;
        // Shifts the text baseline up by 1dp relative to the cell top.
        int top = y - dipToPx(getContext(), 1);
        float textBaseline = mTextBaseLine + top;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    textBaseline,
                    hasScheme ? mSchemeTextPaint : mCurMonthTextPaint);
        } else if (hasScheme) {
            // This colour stays on the shared scheme paint, so later draws that use
            // mSchemeTextPaint, including selected scheme days above, also get it.
            mSchemeTextPaint.setColor(Color.BLACK);
            // Current-day and current-month days both take the scheme paint; only days outside the
            // month use mOtherMonthTextPaint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, textBaseline,
                    calendar.isCurrentDay() ? mSchemeTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            if (onCalendarIntercept(calendar)) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, textBaseline, mInterceptTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, textBaseline,
                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }
    }

    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
