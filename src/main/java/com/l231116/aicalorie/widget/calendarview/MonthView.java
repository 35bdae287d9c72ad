package com.l231116.aicalorie.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A month grid with single selection. Each day is drawn through the hooks: selected background,
 * then the scheme mark, then the day text.
 */
public abstract class MonthView extends BaseMonthView {

    public MonthView(Context context) {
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
            boolean isSelected = mCalendarView.isSingleSelected(calendar);
            if (isSelected) {
                // The selected hook returns true to have the scheme mark drawn over it too.
                boolean drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme);
                if (hasScheme && drawScheme) {
                    onDrawScheme(canvas, calendar, x, y);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /**
     * Called before each draw, once the cell size is known.
     */
    protected abstract void onPreviewHook();

    /**
     * Draws the selected background of the cell at (x, y). Returns true to also draw its scheme.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
