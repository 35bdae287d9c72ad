/*
 * Wraps a month calendar widget with a label that shows the displayed year and month, and turns
 * the calendar's events into calls on a CalendarCallback. Construction inflates the layout, fills
 * the label with the current month, selects today and registers listeners for month changes, click
 * blocking, single selection and range selection. mUncheckType decides which days can be clicked.
 * In range mode, picking a start day makes the widget choose an end day six days later, capped at
 * today. Marked days are kept in mSchemeMap, and the whole map is handed to the calendar on every
 * addition.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.CalendarCallback;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.widget.calendarview.Calendar;
import com.l231116.aicalorie.widget.calendarview.CalendarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers set the callback, the blocking mode and either range mode or a disabled month view after
 * construction. The listeners read these fields when each event arrives, so they may be changed at
 * any time.
 */
public class CustomCalendarView extends FrameLayout {

    private CalendarView mCalendarView;
    private TextView mTvCurrentDate;

    //日历事件回调
    private CalendarCallback mCallback;
    /**
     * Keyed by Calendar.toString(), so adding a day whose Calendar gives the same string replaces
     * the earlier entry. It is created lazily by addScheme and stays null until then.
     */
    private Map<String, Calendar> mSchemeMap;//标记日期

    //选择时间范围标记，避免重复选择结束日期
    private int mSetRangeEndFlag = 0;

    //定义不可点击的开关
    private int mUncheckType = 0;//0不禁止，1过去的日期不可点击，2未来的日期不可点击

    public CustomCalendarView(Context context) {
        this(context,null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Both shorter constructors end here, so layout inflation and listener setup happen once per
     * construction, whichever constructor is called.
     */
    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if(context == null){
            return;
        }
        // Clearing children first means the view only ever holds one copy of the inflated layout.
        removeAllViews();
        // The two-argument inflate attaches the layout to this view, which is why the findViewById
        // calls that follow can find its children.
        LayoutInflater.from(context).inflate(R.layout.custom_calendar_view,this);
        initViews();
        setViewListener();
    }

    private void initViews() {
        mTvCurrentDate = findViewById(R.id.mCustomTvCurrentDate);
        mCalendarView = findViewById(R.id.mCustomCalendar);

        // Seeds the label from the calendar's current year and month, since the month change
        // listener only fires on later changes.
        String dateTime = DateUtil.formatDate4(mCalendarView.getCurYear(), mCalendarView.getCurMonth());
        mTvCurrentDate.setText(dateTime);
    }

    private void setViewListener() {
        //月份变化的监听
        mCalendarView.setOnMonthChangeListener((year, month) -> {
            // Keeps the label in step with the month the user scrolls to before telling the
            // callback.
            String dateTime = DateUtil.formatDate4(year, month);
            mTvCurrentDate.setText(dateTime);
            if(mCallback != null){
                mCallback.onMonthChange(year, month);
            }
        });

        //选择今天日期
        mCalendarView.setSelectCalendar(mCalendarView.getCurrentDay());

        //日历是否可点击拦截器
        mCalendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // Returning true blocks the day. Mode 0 blocks nothing, mode 2 blocks days after
                // today and mode 1 blocks days before today. Any other value blocks nothing, like
                // 0.
                if(mUncheckType == 0){
                    return false;
                }

                //过滤掉当前日期之后的日期
                if(mUncheckType == 2){
                    return DateUtil.isDayOfFuture(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                }

                //过滤掉当前日期之前的日期
                if(mUncheckType == 1){
                    return DateUtil.isDayOfPast(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                }
                return false;
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
            }
        });

        //点击返回的日期值
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // A single pick resets the guard used by range selection.
                mSetRangeEndFlag = 0;
                if(mCallback != null){
                    mCallback.onSelectCalendar(calendar);
                }
            }
        });

        //点击返回的日期值
        mCalendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {
            @Override
            public void onCalendarSelectOutOfRange(Calendar calendar) {
            }

            @Override
            public void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange) {
            }

            @Override
            public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
                // The end day of a range is forwarded with isEnd true before the branches below
                // run, whether it came from the default range or from a user pick.
                if(isEnd && mCallback!=null) {
                    mCallback.onRangeSelectCalendar(calendar, true);
                }

                //如果是默认选中的日期则无需触发日期区间的方法
                if(isSetDefault) {
                    // While the default range is being applied, its start callback leaves
                    // isSetDefault true and its end callback clears it. Only the user's first real
                    // start pick after that reaches the week logic.
                    isSetDefault = isEnd ? false : true;
                }else {
                    //根据开始时间来算出7天区间
                    if(mSetRangeEndFlag == 1 || isEnd) {
                        // End callbacks were already forwarded above, so only a fresh start day
                        // goes on to build a week.
                        return;
                    }

                    // This is set before rangeSelectWeek, so any range callback that arrives while
                    // the end date is set returns at the check above instead of computing
                    // another week. It is cleared once the week has been set.
                    mSetRangeEndFlag = 1;
                    rangeSelectWeek(calendar);
                    mSetRangeEndFlag = 0;

                    if(mCallback!=null) {
                        // Reports the start day with isEnd false, after the end day has been set
                        // and onRangeSelectDate has fired.
                        mCallback.onRangeSelectCalendar(calendar, isEnd);
                    }
                }
            }
        });
    }

    //选择一周时间
    private void rangeSelectWeek(Calendar calendar) {
        // Builds the end day six days after the start, giving a seven-day range counting both
        // ends.
        int year = calendar.getYear();
        int month = calendar.getMonth();
        int day = calendar.getDay();

        L.i("XXX", "rangeSelectWeek select: " + year+" - "+month+" - "+day);

        java.util.Calendar date = java.util.Calendar.getInstance();
        // java.util.Calendar is lenient by default, so an overflowing day rolls into the next
        // month or year. For a start of 28 January, day 34 of January is set and read back as 3
        // February.
        date.set(year, month-1, day+6);

        year = date.get(java.util.Calendar.YEAR);
        month = date.get(java.util.Calendar.MONTH) + 1;
        day = date.get(java.util.Calendar.DAY_OF_MONTH);

        //如果7天后是未来日期的话，那么以今天作为结束日期
        if(DateUtil.isDayOfFuture(year, month, day)) {
            // If that day lies after today, the range is cut to end today. For example, a start
            // three days ago gives a four-day range.
            date.setTimeInMillis(System.currentTimeMillis());
            year = date.get(java.util.Calendar.YEAR);
            month = date.get(java.util.Calendar.MONTH) + 1;
            day = date.get(java.util.Calendar.DAY_OF_MONTH);
        }

        L.i("XXX", "rangeSelectWeek 7 days: " + year+" - "+month+" - "+day);
        // The end is pushed into the calendar first. Then both dates are formatted with
        // DateUtil.formatDate5 and sent to the callback.
        mCalendarView.setSelectEndCalendar(year,month,day);
        String startDate = DateUtil.formatDate5(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        String endDate = DateUtil.formatDate5(year, month, day);
        if(mCallback != null) {
            mCallback.onRangeSelectDate(startDate, endDate);
        }
    }

    //设置不可点击项
    public void setUncheckType(int uncheckType) {
        // Read on every click by the intercept listener, so a change takes effect on the next tap
        // without rebuilding the view.
        mUncheckType = uncheckType;
    }

    //设置点击对应的日期展示相应的View
    public void setCalendarCallback(CalendarCallback callback){
        mCallback = callback;
    }

    //增加日期数据
    public void addScheme(int year, int month, int day, int color, int type) {
        // Builds a day marker that carries the type as its scheme text, along with the given
        // color.
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setScheme(String.valueOf(type));

        calendar.setSchemeColor(color);
        if(mSchemeMap == null) {
            mSchemeMap = new HashMap<>();
        }
        String key = calendar.toString();
        mSchemeMap.put(key, calendar);
        // The full map is passed each time, so the calendar receives every marker added so far,
        // not just this one.
        mCalendarView.setSchemeDate(mSchemeMap);
    }

    //清空日期数据
    public void clearScheme() {
        // The map is emptied rather than dropped, so later addScheme calls reuse it.
        mCalendarView.clearSchemeDate();
        if(mSchemeMap != null) {
            mSchemeMap.clear();
        }
    }

    //禁用单选日期可选框
    public void setDisabled(int type) {
        // Clears any single selection before swapping the month view. Type 1 picks
        // UnselectScheme1MonthView and every other value picks UnselectScheme2MonthView.
        mCalendarView.clearSingleSelect();
        if(type == 1) {
            mCalendarView.setMonthView(UnselectScheme1MonthView.class);
        }else {
            mCalendarView.setMonthView(UnselectScheme2MonthView.class);
        }
    }

    //设置为区间选择模式
    public void setSelectRange() {
        // Range mode and the range month view are set before selectDefaultRange pushes its start
        // and end days into the calendar.
        mCalendarView.setSelectRangeMode();
        mCalendarView.setMonthView(CalendarRangeMonthView.class);

        //进来首先要有一个七天的日期初始值
        selectDefaultRange();
    }

    /**
     * True from selectDefaultRange until the end-day callback of that default range arrives. While
     * it is true, range callbacks do not compute a week.
     */
    private boolean isSetDefault = false;
    //默认选择从今天开始到７天之前的时间范围
    private void selectDefaultRange() {
        isSetDefault = true;
        java.util.Calendar date = java.util.Calendar.getInstance();
        int currentYear = date.get(java.util.Calendar.YEAR);
        int currentMonth = date.get(java.util.Calendar.MONTH) + 1;
        int currentDay = date.get(java.util.Calendar.DAY_OF_MONTH);

        // Lenient Calendar arithmetic handles the month boundary. On 3 March of a non-leap year,
        // day -3 of March reads back as 25 February, so the default range spans seven days ending
        // today.
        date.set(currentYear, currentMonth-1, currentDay-6);
        int year = date.get(java.util.Calendar.YEAR);
        int month = date.get(java.util.Calendar.MONTH) + 1;
        int day = date.get(java.util.Calendar.DAY_OF_MONTH);

        mCalendarView.setSelectStartCalendar(year,month,day);
        mCalendarView.setSelectEndCalendar(currentYear,currentMonth,currentDay);
    }

    //设置日期选中
    public void setSelectCalendar(int year, int month, int day) {
        // Scrolls to the target month first, then searches that month's list of days for the
        // target date.
        mCalendarView.scrollToCalendar(year, month, day);
        List<Calendar> calendars = mCalendarView.getCurrentMonthCalendars();
        if(calendars != null) {
            Calendar selectCalendar = null;
            for (int i=0; i<calendars.size(); i++) {
                Calendar item = calendars.get(i);
                // Only a day whose year, month and day all match is selected. If none matches, the
                // selection is left unchanged.
                if(item.getYear() ==  year && item.getMonth() == month && item.getDay() == day) {
                    selectCalendar = item;
                    break;
                }
            }
            if(selectCalendar !=  null) {
                mCalendarView.setSelectCalendar(selectCalendar);
            }
        }
    }

    //展示今天的日历
    public void scrollToToday() {
        mCalendarView.scrollToCurrent();
    }

}
