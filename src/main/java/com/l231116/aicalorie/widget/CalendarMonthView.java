/*
 * Draws one month of a calendar grid with a filled circle for the selected day, one to three
 * coloured dots under days whose scheme is a count, and the day number. The number's paint depends
 * on whether the day is selected, has a scheme, is intercepted and is in the current month. The
 * base MonthView supplies the cell size fields, the text and selected paints, and the drawing
 * callbacks. onPreviewHook sizes the circle from the cell, and onDrawSelected later reads that
 * size. Dot radius and spacing are converted from dp once, in the constructor.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.widget.calendarview.Calendar;
import com.l231116.aicalorie.widget.calendarview.MonthView;

public class CalendarMonthView extends MonthView {
    private final Paint mRingPaint = new Paint();
    private final Paint mPointPaint1 = new Paint();
    private final Paint mPointPaint2 = new Paint();
    private final Paint mPointPaint3 = new Paint();
    private final float mPointRadius;
    private final int mPadding;
    private int mRadius;
    private int mRingRadius;

    public CalendarMonthView(Context context) {
        super(context);

        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(Color.parseColor("#333333"));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(dipToPx(context, 1));
        // BlurMaskFilter is not applied on hardware-accelerated canvases, so the whole view is
        // switched to a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mRingPaint);
        mRingPaint.setMaskFilter(new BlurMaskFilter(30F, BlurMaskFilter.Blur.SOLID));

        // dipToPx rounds to whole pixels, so the dot radius is always an integer value even though
        // it is stored as a float.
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

    @Override
    protected void onPreviewHook() {
        // The division happens before the multiplication, so the radius is a third of the smaller
        // cell side, rounded down to an even number. For example, a 50 px side gives 50 / 6 = 8,
        // then 8 * 2 = 16.
        mRadius = Math.min(mItemWidth, mItemHeight) / 6 * 2;
        mRingRadius = mRadius + 1;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The circle's centre sits 2 px right of the cell centre. This is a raw pixel offset, not
        // dp.
        canvas.drawCircle(x + mItemWidth / 2 + 2, y + mItemHeight / 2 , mRadius, mSelectedPaint);

        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        try{
            // The scheme must be a decimal integer string. A null or non-numeric scheme throws
            // here and is caught below, so no dots are drawn. A zero or negative count matches no
            // branch and also draws nothing.
            int schemeNum = Integer.parseInt(calendar.getScheme());
            L.i("XXX", "CalendarMonthView onDrawScheme schemeNum: " + schemeNum);
            //按标记数量在日期下方画1~3个圆点
            int y2 = y + mItemHeight - 10;
            // The dots sit 10 raw pixels above the cell's bottom edge. A single dot is centred.
            if(schemeNum == 1){
                canvas.drawCircle(x + mItemWidth / 2.0f, y2, mPointRadius, mPointPaint2);
            }else if(schemeNum == 2){
                // Two dots sit at plus and minus mPadding from the centre. At density 2, mPadding
                // is 8 px, so they are 16 px apart.
                canvas.drawCircle(x + mItemWidth / 2.0f + mPadding, y2, mPointRadius, mPointPaint1);
                canvas.drawCircle(x + mItemWidth / 2.0f - mPadding, y2, mPointRadius, mPointPaint2);
            }else if(schemeNum >= 3){
                // Any count of three or more draws the same three dots, spaced 2 * mPadding apart.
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
        // The baseline is raised 1 dp above the base class's text baseline.
        float baseLine = mTextBaseLine + y - dipToPx(getContext(), 1);

        int cx = x + mItemWidth / 2;

        // Selection wins over scheme, and scheme wins over interception. A day that has a scheme
        // is never drawn with the intercept paint.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mSelectTextPaint);
        } else if (hasScheme) {
            // A scheme day in the current month uses the selected-text paint, not the
            // current-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ?
                        mSelectTextPaint : mOtherMonthTextPaint);
        } else {
            if (onCalendarIntercept(calendar)) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, mInterceptTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ?
                        mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }
    }

    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 2 dp at density
        // 2.75 gives 5.5 + 0.5 = 6 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }


}
