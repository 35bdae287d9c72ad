package com.l231116.aicalorie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.SelectDatePopupWindow;
import com.l231116.aicalorie.event.UpdatePopupSelectDateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The date popup's calendar, as SelectDatePopupWindow sets it up (future days blocked, a pick
 * posted as UpdatePopupSelectDateEvent): a tap on a past day is posted and drawn selected, a tap
 * on a future day is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCalendarViewTest {
    private static final int WIDTH = 700;
    private static final int HEIGHT = 800;
    // CalendarMonthView draws the selected day as a disc in the calendar's selected colour.
    private static final int SELECTED_COLOR = 0xFF9EDB49;

    private CustomCalendarView mView;
    private final List<UpdatePopupSelectDateEvent> mPicked = new ArrayList<>();

    @Before
    public void setUp() {
        // DateUtil writes the month heading through BaseApp.mContext.
        BaseApp.mContext = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDatePopupWindow popup = new SelectDatePopupWindow(activity);
        // The popup's content, laid out larger than the popup so that the cells are big.
        View content = popup.getContentView();
        mView = content.findViewById(R.id.mCalendarView);
        activity.setContentView(content, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPicked(UpdatePopupSelectDateEvent event) {
        mPicked.add(event);
    }

    @Test
    public void futureDayIsBlocked() {
        LocalDate today = LocalDate.now();
        LocalDate tomorrow = today.plusDays(1);

        tap(today, tomorrow);

        assertTrue(mPicked.isEmpty());
        Bitmap bitmap = draw();
        // Today stays the selection the popup opens with.
        assertEquals(SELECTED_COLOR, pixelInDisc(bitmap, today, today));
        assertNotEquals(SELECTED_COLOR, pixelInDisc(bitmap, today, tomorrow));
    }

    @Test
    public void pastDayIsPicked() {
        LocalDate today = LocalDate.now();
        TextView heading = mView.findViewById(R.id.mCustomTvCurrentDate);
        String thisMonth = heading.getText().toString();
        LocalDate shown = today.minusMonths(1).withDayOfMonth(15);

        // Turns to last month; the heading follows it.
        mView.setSelectCalendar(shown.getYear(), shown.getMonthValue(), shown.getDayOfMonth());
        ShadowLooper.idleMainLooper();
        assertNotEquals(thisMonth, heading.getText().toString());
        assertTrue(heading.getText().toString().endsWith(String.valueOf(shown.getYear())));
        assertTrue(mPicked.isEmpty());

        LocalDate day = shown.withDayOfMonth(10);
        tap(shown, day);

        assertEquals(1, mPicked.size());
        assertEquals(day.getYear(), mPicked.get(0).mYear);
        assertEquals(day.getMonthValue(), mPicked.get(0).mMonth);
        assertEquals(day.getDayOfMonth(), mPicked.get(0).mDay);
        Bitmap bitmap = draw();
        assertEquals(SELECTED_COLOR, pixelInDisc(bitmap, shown, day));
        assertNotEquals(SELECTED_COLOR, pixelInDisc(bitmap, shown, shown));
    }

    /**
     * Taps the day's cell in the grid of the month that holds monthDay.
     */
    private void tap(LocalDate monthDay, LocalDate day) {
        int[] point = cellCentre(monthDay, day);
        long time = SystemClock.uptimeMillis();
        mView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        mView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The centre of the day's cell in mView, in the shown grid: six weeks from the Sunday on or
     * before the 1st.
     */
    private int[] cellCentre(LocalDate monthDay, LocalDate day) {
        View page = shownPage(mView);
        LocalDate first = monthDay.withDayOfMonth(1);
        LocalDate gridStart = first.minusDays(first.getDayOfWeek().getValue() % 7);
        int index = (int) ChronoUnit.DAYS.between(gridStart, day);
        int itemWidth = page.getWidth() / 7;
        int itemHeight = page.getHeight() / 6;
        int x = (index % 7) * itemWidth + itemWidth / 2;
        int y = (index / 7) * itemHeight + itemHeight / 2;
        for (View v = page; v != mView; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            x += v.getLeft() - parent.getScrollX();
            y += v.getTop() - parent.getScrollY();
        }
        return new int[]{x, y};
    }

    /**
     * A pixel inside the selected disc, below the day number.
     */
    private int pixelInDisc(Bitmap bitmap, LocalDate monthDay, LocalDate day) {
        View page = shownPage(mView);
        int radius = Math.min(page.getWidth() / 7, page.getHeight() / 6) / 6 * 2;
        int[] point = cellCentre(monthDay, day);
        return bitmap.getPixel(point[0] + 2, point[1] + radius * 3 / 4);
    }

    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The month grid the pager shows now.
     */
    private static View shownPage(View view) {
        if (view instanceof CalendarMonthView) {
            View parent = (View) view.getParent();
            return view.getLeft() == parent.getScrollX() ? view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View page = shownPage(group.getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
