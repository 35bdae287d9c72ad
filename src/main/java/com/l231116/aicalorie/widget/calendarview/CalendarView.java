/*
 * Builds a month calendar as a vertical layout: a Sunday-first week bar above a ViewPager with one
 * page per month from 1900 through 2099. Each page is a grid view created by reflection from
 * mMonthViewClass and handed this view through setup. The grid then calls back into getMonthItems,
 * getSchemeMap, the selection tests, getOffsetDay and onDayClick. Selection state (one day, or a
 * range start and end) and the scheme map live here, and each change calls update so that the
 * pages draw again from that state. A grid class must be set before the pager builds a page, or
 * createMonthView throws IllegalStateException.
 */
package com.l231116.aicalorie.widget.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.l231116.aicalorie.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month calendar: a week bar over a pager with one month grid per page. The grid class (a
 * MonthView or RangeMonthView subclass) comes from the month_view attribute or setMonthView.
 * Single selection by default; setSelectRangeMode switches to a start/end range. Days in the
 * scheme map (keyed by yyyyMMdd) are handed to the grid's scheme hook.
 */
public class CalendarView extends LinearLayout {
    /**
     * Bounds both the page count and isInRange, so every page maps to a year in this span.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;

    private static final int SELECT_MODE_SINGLE = 0;
    private static final int SELECT_MODE_RANGE = 1;

    private final ViewPager mViewPager;
    private final MonthAdapter mAdapter;
    /**
     * Stays null until the month_view attribute or setMonthView supplies it; createMonthView casts
     * each instance to BaseMonthView.
     */
    private Class<?> mMonthViewClass;
    private int mSelectMode = SELECT_MODE_SINGLE;

    /**
     * Read only in single mode; setSelectRangeMode and clearSingleSelect set it back to null.
     */
    private Calendar mSelectedCalendar; //单选选中的日期
    private Calendar mSelectStart; //区间开始
    /**
     * Null means a start is waiting for its end; when set, its toInt is never below the start's,
     * because both setSelectEndCalendar and onDayClick check this before assigning.
     */
    private Calendar mSelectEnd; //区间结束
    private final Map<String, Calendar> mSchemeMap = new HashMap<>(); //标记日期

    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarInterceptListener mInterceptListener;
    private OnCalendarSelectListener mSelectListener;
    private OnCalendarRangeSelectListener mRangeSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The class name is read and the TypedArray recycled before the class is resolved, so a
        // failed lookup leaves no array open.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthView = array.getString(R.styleable.CalendarView_month_view);
        array.recycle();
        if (monthView != null) {
            try {
                mMonthViewClass = Class.forName(monthView);
            } catch (ClassNotFoundException e) {
                // A bad name fails here, when the view is built, instead of later when the first
                // page is created.
                throw new IllegalArgumentException("month_view " + monthView, e);
            }
        }

        addView(createWeekBar(context), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(context, 30)));

        mViewPager = new ViewPager(context);
        mAdapter = new MonthAdapter();
        mViewPager.setAdapter(mAdapter);
        Calendar today = getCurrentDay();
        // Opens on today's month without animation; the page listener is added only after this, so
        // the first page is not reported.
        mViewPager.setCurrentItem(getPosition(today.getYear(), today.getMonth()), false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mMonthChangeListener != null) {
                    // Turns the page back into a month, e.g. position 13 gives year 1900 + 13/12 =
                    // 1901 and month 13 % 12 + 1 = 2.
                    mMonthChangeListener.onMonthChange(getYear(position), getMonth(position));
                }
            }
        });
        // Height 0 with weight 1 gives the pager whatever the 30dp week bar leaves.
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    //周日开头的星期栏
    private View createWeekBar(Context context) {
        LinearLayout weekBar = new LinearLayout(context);
        weekBar.setOrientation(HORIZONTAL);
        // The short weekday array is indexed by Calendar.SUNDAY (1) through SATURDAY (7), which is
        // why the loop runs over those constants and not from 0.
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView textView = new TextView(context);
            textView.setText(weekdays[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.parseColor("#A7AFAE"));
            textView.setGravity(Gravity.CENTER);
            weekBar.addView(textView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        return weekBar;
    }

    public int getCurYear() {
        return getCurrentDay().getYear();
    }

    public int getCurMonth() {
        return getCurrentDay().getMonth();
    }

    /**
     * Today as a grid day.
     */
    public Calendar getCurrentDay() {
        java.util.Calendar date = java.util.Calendar.getInstance();
        // java.util.Calendar months run from 0, so 1 is added to match this class's 1 to 12.
        return createCalendar(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1,
                date.get(java.util.Calendar.DAY_OF_MONTH), true);
    }

    /**
     * Marks the day as the single selection without calling the select listener.
     */
    public void setSelectCalendar(Calendar calendar) {
        // Any Calendar for the same day matches, since isSingleSelected compares toInt values and
        // not identity.
        mSelectedCalendar = calendar;
        update();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
        // Pages draw again because whether a day is intercepted depends on this listener.
        update();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        mRangeSelectListener = listener;
    }

    /**
     * Starts a new range at the day; the listener gets it as a start.
     */
    public void setSelectStartCalendar(int year, int month, int day) {
        // Only drawn while in range mode, since isRangeSelected returns false otherwise; any
        // earlier end is dropped.
        mSelectStart = createCalendar(year, month, day, true);
        mSelectEnd = null;
        if (mRangeSelectListener != null) {
            mRangeSelectListener.onCalendarRangeSelect(mSelectStart, false);
        }
        update();
    }

    /**
     * Ends the range at the day; ignored without a start or when the day is before it.
     */
    public void setSelectEndCalendar(int year, int month, int day) {
        Calendar end = createCalendar(year, month, day, true);
        // Compares yyyyMMdd numbers, e.g. 19010215 is below 19010301, so an end in an earlier
        // month is refused.
        if (mSelectStart == null || end.toInt() < mSelectStart.toInt()) {
            return;
        }
        mSelectEnd = end;
        if (mRangeSelectListener != null) {
            mRangeSelectListener.onCalendarRangeSelect(mSelectEnd, true);
        }
        update();
    }

    public void setSelectRangeMode() {
        // No method switches back to single mode.
        mSelectMode = SELECT_MODE_RANGE;
        mSelectedCalendar = null;
        update();
    }

    /**
     * Takes a copy of the map, keyed by Calendar.toString (yyyyMMdd).
     */
    public void setSchemeDate(Map<String, Calendar> schemeMap) {
        // Clearing first drops keys missing from the new map; a null map just empties it.
        mSchemeMap.clear();
        if (schemeMap != null) {
            mSchemeMap.putAll(schemeMap);
        }
        update();
    }

    public void clearSchemeDate() {
        mSchemeMap.clear();
        update();
    }

    public void clearSingleSelect() {
        mSelectedCalendar = null;
        update();
    }

    /**
     * A MonthView or RangeMonthView subclass with a (Context) constructor. The pages are built
     * again with it.
     */
    public void setMonthView(Class<?> cls) {
        mMonthViewClass = cls;
        // With getItemPosition returning POSITION_NONE, this makes the pager drop its pages and
        // build them again from the new class.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the month of the day; the month change listener is called when the month differs.
     */
    public void scrollToCalendar(int year, int month, int day) {
        // The day is ignored; only the year and month choose the page.
        mViewPager.setCurrentItem(getPosition(year, month), false);
    }

    /**
     * The days of the month shown now, the 1st first.
     */
    public List<Calendar> getCurrentMonthCalendars() {
        int position = mViewPager.getCurrentItem();
        List<Calendar> list = new ArrayList<>();
        // The month's 42 days are built again instead of being read from the page, then filtered
        // to those of that month.
        for (Calendar calendar : getMonthItems(getYear(position), getMonth(position))) {
            if (calendar.isCurrentMonth()) {
                list.add(calendar);
            }
        }
        return list;
    }

    public void scrollToCurrent() {
        Calendar today = getCurrentDay();
        mViewPager.setCurrentItem(getPosition(today.getYear(), today.getMonth()), false);
    }

    //重绘所有月份页
    private void update() {
        // Only the pages the pager holds now are invalidated; pages it builds later read the
        // current state when they first draw.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            mViewPager.getChildAt(i).invalidate();
        }
    }

    private int getPosition(int year, int month) {
        // Example: 1901 and month 2 give (1901 - 1900) * 12 + 2 - 1 = 13, the inverse of getYear
        // and getMonth.
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    private int getYear(int position) {
        return MIN_YEAR + position / 12;
    }

    private int getMonth(int position) {
        return position % 12 + 1;
    }

    private Calendar createCalendar(int year, int month, int day, boolean currentMonth) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setCurrentMonth(currentMonth);
        java.util.Calendar date = java.util.Calendar.getInstance();
        // Today is read again for each day built, so a Calendar made earlier keeps the flag it got
        // then.
        calendar.setCurrentDay(year == date.get(java.util.Calendar.YEAR)
                && month == date.get(java.util.Calendar.MONTH) + 1
                && day == date.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }

    /**
     * The 42 days of a six-week grid that starts on the Sunday on or before the 1st.
     */
    List<Calendar> getMonthItems(int year, int month) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        // Clearing removes the current time fields so that set leaves only the date, at midnight.
        date.clear();
        date.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on Wednesday shows 3 days before it.
        date.add(java.util.Calendar.DAY_OF_MONTH, -(date.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < BaseMonthView.ROWS * 7; i++) {
            int y = date.get(java.util.Calendar.YEAR);
            int m = date.get(java.util.Calendar.MONTH) + 1;
            items.add(createCalendar(y, m, date.get(java.util.Calendar.DAY_OF_MONTH), y == year && m == month));
            // Adding one day at a time carries across month and year ends, so trailing days fall
            // in the next month.
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return items;
    }

    /**
     * The day before (-1) or after (+1) the given one.
     */
    Calendar getOffsetDay(Calendar calendar, int days) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        // A day past the month's bounds is carried over by the lenient Calendar, e.g. day 1 of
        // March with -1 becomes the last day of February.
        date.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay() + days);
        return createCalendar(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1,
                date.get(java.util.Calendar.DAY_OF_MONTH), false);
    }

    Map<String, Calendar> getSchemeMap() {
        // Returns the live map rather than a copy, so the grid sees each setSchemeDate at once.
        return mSchemeMap;
    }

    boolean isIntercept(Calendar calendar) {
        // With no listener set, no day is ever intercepted.
        return mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar);
    }

    boolean isInRange(Calendar calendar) {
        // Only the year is checked, so days of 1899 or 2100 shown on the first or last page count
        // as out of range.
        return calendar.getYear() >= MIN_YEAR && calendar.getYear() <= MAX_YEAR;
    }

    boolean isSingleSelected(Calendar calendar) {
        return mSelectMode == SELECT_MODE_SINGLE && mSelectedCalendar != null
                && mSelectedCalendar.toInt() == calendar.toInt();
    }

    boolean isRangeSelected(Calendar calendar) {
        if (mSelectMode != SELECT_MODE_RANGE || mSelectStart == null) {
            return false;
        }
        int day = calendar.toInt();
        // With a start but no end, only the start day shows as selected.
        if (mSelectEnd == null) {
            return day == mSelectStart.toInt();
        }
        // Both ends are inclusive.
        return day >= mSelectStart.toInt() && day <= mSelectEnd.toInt();
    }

    /**
     * A tap on a grid day. Intercepted days are only reported to the intercept listener. A day of
     * a neighbouring month also turns the page to that month.
     */
    void onDayClick(Calendar calendar) {
        // Checked first, so a tap never turns the pager toward a month it has no page for.
        if (!isInRange(calendar)) {
            if (mSelectMode == SELECT_MODE_RANGE) {
                if (mRangeSelectListener != null) {
                    mRangeSelectListener.onCalendarSelectOutOfRange(calendar);
                }
            } else if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (isIntercept(calendar)) {
            if (mInterceptListener != null) {
                // The selection stays as it was; the intercept listener alone hears of the tap.
                mInterceptListener.onCalendarInterceptClick(calendar, true);
            }
            return;
        }
        if (!calendar.isCurrentMonth()) {
            // A day from a neighbouring month turns the page with animation and is still selected
            // below.
            mViewPager.setCurrentItem(getPosition(calendar.getYear(), calendar.getMonth()), true);
        }

        if (mSelectMode == SELECT_MODE_RANGE) {
            // A tap starts a new range unless a start is waiting for its end; a day before the
            // start also starts again.
            if (mSelectStart == null || mSelectEnd != null || calendar.toInt() < mSelectStart.toInt()) {
                mSelectStart = calendar;
                mSelectEnd = null;
                if (mRangeSelectListener != null) {
                    mRangeSelectListener.onCalendarRangeSelect(calendar, false);
                }
            } else {
                // Reached only with a waiting start and a day on or after it, e.g. with start
                // 19010210 a tap on 19010220 sets the end, while a tap on 19010205 restarts there;
                // a tap on the start day itself gives a one-day range.
                mSelectEnd = calendar;
                if (mRangeSelectListener != null) {
                    mRangeSelectListener.onCalendarRangeSelect(calendar, true);
                }
            }
        } else {
            mSelectedCalendar = calendar;
            if (mSelectListener != null) {
                mSelectListener.onCalendarSelect(calendar, true);
            }
        }
        // Redraws after the page turn, so both the old and the new page show the new selection.
        update();
    }

    private BaseMonthView createMonthView() {
        try {
            // Needs a public constructor taking a Context; a null class or a failed constructor
            // ends up as the IllegalStateException below.
            return (BaseMonthView) mMonthViewClass.getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            throw new IllegalStateException("month view " + mMonthViewClass, e);
        }
    }

    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 30dp at density 2.75 gives 82.5 + 0.5,
        // truncated to 83.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // 200 years of 12 months gives 2400 pages.
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object returned by instantiateItem is the view itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BaseMonthView monthView = createMonthView();
            // Setup runs before the page is added, so it knows its month when it first draws.
            monthView.setup(CalendarView.this, getYear(position), getMonth(position));
            container.addView(monthView);
            return monthView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removed pages are not reused; instantiateItem always builds a new one.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is built again after setMonthView.
            return POSITION_NONE;
        }
    }

    /**
     * Called from onPageSelected, so scrollToCalendar, scrollToCurrent and taps on neighbour-month
     * days all report here when the page changes.
     */
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        /**
         * True blocks the day: it can't be selected and draws as intercepted.
         */
        boolean onCalendarIntercept(Calendar calendar);

        /**
         * From this view, isClick is always true.
         */
        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarSelectListener {
        /**
         * Called in single mode for a tapped day outside 1900 to 2099.
         */
        void onCalendarOutOfRange(Calendar calendar);

        /**
         * Called only from onDayClick, with isClick true; setSelectCalendar does not call it.
         */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        /**
         * The range-mode twin of onCalendarOutOfRange.
         */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /**
         * Not called here: ranges have no size limit.
         */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /**
         * isEnd is false for a new start from a tap or setSelectStartCalendar, and true for an
         * end.
         */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }
}
