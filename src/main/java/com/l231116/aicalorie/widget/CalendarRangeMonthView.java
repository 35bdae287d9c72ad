/*
 * Draws a month grid for range selection. Each selected day gets a circle, and a band in
 * mRangePaint links consecutive selected days. The first and last days of a run get half-width
 * bands, so the band runs from circle to circle. Days with a scheme get one to three dots parsed
 * from the scheme count. Day numbers are drawn in the intercept paint when they fall outside the
 * current month, outside the allowed range or are intercepted. onPreviewHook sets mRadius, which
 * is both the circle radius and the band's half-height.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.l231116.aicalorie.widget.calendarview.Calendar;
import com.l231116.aicalorie.widget.calendarview.RangeMonthView;

public class CalendarRangeMonthView extends RangeMonthView {
    private final Paint mPointPaint1 = new Paint();
    private final Paint mPointPaint2 = new Paint();
    private final Paint mPointPaint3 = new Paint();
    private final Paint mRangePaint = new Paint();
    private final float mPointRadius;
    private final int mPadding;

    public CalendarRangeMonthView(Context context) {
        super(context);

        mRangePaint.setAntiAlias(true);
        mRangePaint.setStyle(Paint.Style.FILL);
        mRangePaint.setColor(Color.parseColor("#FFF1D2"));

        // Whole-pixel dot radius and spacing are fixed at construction from the display density.
        mPointRadius = dipToPx(context, 2F);
        mPadding = dipToPx(getContext(), 4F);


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

    /**
     * This value is zero until onPreviewHook runs. It is a third of the smaller cell side, rounded
     * down to an even number.
     */
    private int mRadius;

    @Override
    protected void onPreviewHook() {
        mRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2;
        // The base class's scheme paint is switched to outline style on every preview pass.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;

        // The two neighbour flags give four cases. A middle day gets a full-width band and no
        // circle. The last day gets a left half-band plus a circle. The first day gets a right
        // half-band plus a circle. A lone day gets only a circle.
        if (isSelectedPre) {
            if (isSelectedNext) {
                // A middle day of a range has a band spanning the whole cell and no circle, so
                // neighbouring cells join seamlessly.
                canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius, mRangePaint);
            } else {
                //最后一个日期
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, mRangePaint);
                // The band is drawn before the circle, so the circle covers the band's inner end.
                canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
            }
        } else {
            // For the first day, the band runs from the centre to the right edge toward the next
            // selected day.
            if (isSelectedNext) {
                //第一个日期
                canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius, mRangePaint);
            }
            // This circle serves both the first day of a range and a single selected day with no
            // selected neighbours.
            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        }
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        try{
            // A null or non-numeric scheme throws and is caught, so no dots are drawn. Counts of
            // zero or below draw nothing.
            int schemeNum = Integer.parseInt(calendar.getScheme());
            //按标记数量在日期下方画1~3个圆点
            int y2 = y + mItemHeight - 10;
            // The dots sit 10 raw pixels above the cell's bottom edge.
            if(schemeNum == 1){
                canvas.drawCircle(x + mItemWidth / 2.0f, y2, mPointRadius, mPointPaint2);
            }else if(schemeNum == 2){
                // Two dots sit at plus and minus mPadding, so their centres are 2 * mPadding
                // apart.
                canvas.drawCircle(x + mItemWidth / 2.0f + mPadding, y2, mPointRadius, mPointPaint1);
                canvas.drawCircle(x + mItemWidth / 2.0f - mPadding, y2, mPointRadius, mPointPaint2);
            }else if(schemeNum >= 3){
                // Counts of three or more always draw three dots, spaced 2 * mPadding apart.
                canvas.drawCircle(x + mItemWidth / 2.0f - mPadding * 2, y2, mPointRadius, mPointPaint1);
                canvas.drawCircle(x + mItemWidth / 2.0f, y2, mPointRadius, mPointPaint2);
                canvas.drawCircle(x + mItemWidth / 2.0f + mPadding * 2, y2, mPointRadius, mPointPaint3);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final float baseLine = mTextBaseLine + y;
        final int cx = x + mItemWidth / 2;
        // Both flags come from the base class. Either one being false sends non-current days to
        // the intercept paint.
        final boolean isInRange = isInRange(calendar);
        final boolean isEnable = !onCalendarIntercept(calendar);

        // Selection wins, so a selected day uses the selected-text paint even if it is out of
        // range.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            // The scheme text colour is reset to dark grey on every call, overriding whatever
            // colour the paint held before.
            mSchemeTextPaint.setColor(0xFF333333);
            // The current day always uses its own paint, even when it is intercepted or out of
            // range.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange && isEnable ? mSchemeTextPaint :
                                    mInterceptTextPaint);
        } else {
            // Days without a scheme follow the same rule but use the current-month paint when they
            // are enabled.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() && isInRange && isEnable ? mCurMonthTextPaint :
                                    mInterceptTextPaint);
        }

    }

    private static int dipToPx(Context context, float dip) {
        // This rounds to the nearest pixel by adding 0.5 before truncating.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }


}
