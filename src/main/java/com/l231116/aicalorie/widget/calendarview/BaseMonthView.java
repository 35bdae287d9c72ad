/*
 * Base for month grid views. setup takes the calendar view and asks it for the month's day list.
 * onSizeChanged splits the view into seven columns and six rows and fixes one text baseline for
 * all cells. A tap is mapped from x and y to a cell and handed back to the calendar view as the
 * item at row * 7 + column. The paints are set once here for subclasses to draw with, but
 * applyScheme recolours mSchemePaint, so its colour is that of the last scheme day it saw.
 */
package com.l231116.aicalorie.widget.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * What MonthView and RangeMonthView share: the six-week grid of one month, the paints the
 * subclasses draw with, and the tap on a day.
 */
abstract class BaseMonthView extends View {
    static final int ROWS = 6;

    protected int mItemWidth; //每个日期格子的宽
    protected int mItemHeight; //每个日期格子的高
    protected float mTextBaseLine; //格子内文字基线，相对格子顶部

    protected final Paint mCurMonthTextPaint = new Paint(); //当前月份日期
    protected final Paint mOtherMonthTextPaint = new Paint(); //其他月份日期
    protected final Paint mInterceptTextPaint = new Paint(); //被拦截不可点击的日期
    protected final Paint mCurDayTextPaint = new Paint(); //今天
    protected final Paint mSelectTextPaint = new Paint(); //选中的日期
    protected final Paint mSchemeTextPaint = new Paint(); //标记的日期
    protected final Paint mSelectedPaint = new Paint(); //选中背景
    protected final Paint mSchemePaint = new Paint(); //标记背景，颜色随标记日期变化

    CalendarView mCalendarView;
    List<Calendar> mItems;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    BaseMonthView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        initTextPaint(mCurMonthTextPaint, textSize, "#333333");
        initTextPaint(mOtherMonthTextPaint, textSize, "#CFCFCF");
        initTextPaint(mInterceptTextPaint, textSize, "#A7AFAE");
        initTextPaint(mCurDayTextPaint, textSize, "#34B176");
        mCurDayTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        initTextPaint(mSelectTextPaint, textSize, "#333333");
        mSelectTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        initTextPaint(mSchemeTextPaint, textSize, "#333333");

        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(Color.parseColor("#9EDB49"));

        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(Color.parseColor("#F8916D"));

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static void initTextPaint(Paint paint, float textSize, String color) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor(color));
    }

    void setup(CalendarView calendarView, int year, int month) {
        mCalendarView = calendarView;
        // onItemClick indexes this list up to row 5, column 6, that is index 41, so it needs 42
        // entries.
        mItems = calendarView.getMonthItems(year, month);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division leaves the remainder unused at the right and bottom: a width of 360
        // gives 51 px columns with 3 px left over.
        mItemWidth = w / 7;
        mItemHeight = h / ROWS;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so this lands below the middle.
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    /**
     * True when the calendar's intercept listener blocks the day.
     */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return mCalendarView != null && mCalendarView.isIntercept(calendar);
    }

    /**
     * Copies the scheme of the day from the scheme map into it and sets mSchemePaint to its
     * colour. Returns whether the day has a scheme.
     */
    boolean applyScheme(Calendar calendar) {
        // Looked up by calendar.toString(), so the map's keys must use the same form.
        Calendar scheme = mCalendarView.getSchemeMap().get(calendar.toString());
        if (scheme == null) {
            // Clears any scheme left from earlier, so a day without one draws plain.
            calendar.setScheme(null);
            return false;
        }
        calendar.setScheme(scheme.getScheme());
        calendar.setSchemeColor(scheme.getSchemeColor());
        // A colour of 0 counts as unset and falls back to the default scheme colour.
        if (scheme.getSchemeColor() != 0) {
            mSchemePaint.setColor(scheme.getSchemeColor());
        } else {
            mSchemePaint.setColor(Color.parseColor("#F8916D"));
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Taking the down event is what lets this view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap picks a day; a drag belongs to the pager.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    performClick();
                    onItemClick(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onItemClick(float x, float y) {
        // Taps that come before setup or before the first size are ignored.
        if (mItems == null || mItemWidth == 0 || mItemHeight == 0) {
            return;
        }
        // The clamp sends taps in the leftover strip to the last column or row: with 51 px
        // columns, x 358 gives 7, which becomes 6.
        int column = Math.min((int) (x / mItemWidth), 6);
        int row = Math.min((int) (y / mItemHeight), ROWS - 1);
        // Truncation turns small negative coordinates into 0, so only a point a full cell or more
        // outside reaches this check.
        if (column < 0 || row < 0) {
            return;
        }
        mCalendarView.onDayClick(mItems.get(row * 7 + column));
    }
}
