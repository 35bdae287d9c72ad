package com.l231116.aicalorie.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A month grid for range selection. Every day from the start to the end counts as selected, and
 * the selected hook is told whether the days before and after it are selected too, so that it
 * can join them.
 */
public abstract class RangeMonthView extends BaseMonthView {

    public RangeMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mItems == null) {
            return;
        }
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = applyScheme(calendar);
            boolean isSelected = mCalendarView.isRangeSelected(calendar);
            if (isSelected) {
                boolean isSelectedPre = mCalendarView.isRangeSelected(mCalendarView.getOffsetDay(calendar, -1));
                boolean isSelectedNext = mCalendarView.isRangeSelected(mCalendarView.getOffsetDay(calendar, 1));
                boolean drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme, isSelectedPre, isSelectedNext);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, calendar, x, y, true);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, calendar, x, y, false);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /**
     * True when the day lies within the years the calendar can show.
     */
    protected boolean isInRange(Calendar calendar) {
        return mCalendarView != null && mCalendarView.isInRange(calendar);
    }

    protected abstract void onPreviewHook();

    /**
     * Draws the selected background of the cell at (x, y). Returns true to also draw its scheme.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
