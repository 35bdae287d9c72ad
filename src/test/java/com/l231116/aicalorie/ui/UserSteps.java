package com.l231116.aicalorie.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.widget.CalendarMonthView;
import com.l231116.aicalorie.widget.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Steps of the exercise and weight tests: a user who went through the onboarding pages once and
 * opens the app again, and the taps the tests repeat.
 */
public final class UserSteps {

    private static GuideActivity sGuide;

    private UserSteps() {
    }

    /**
     * A new device (its own phoneId, so its own free analyses) with the backend stand-in running.
     */
    static void newDevice() throws Exception {
        AppHost.newProcess();
        BackendServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().substring(0, 8));
    }

    /**
     * Man, 30, 5 ft 10 in, 180 lbs, losing to 160 lbs at 1 lb a week, highly active.
     */
    static MainActivity loseInLbs() throws Exception {
        guideStart(true);
        tap(R.id.mLoseWeightLayout);
        next();
        wheel(R.id.mWheelViewLBS, "180");
        next();
        wheel(R.id.mWheelViewLBS, "160");
        next();
        RecyclerView rates = page().requireView().findViewById(R.id.mRvWeeklyGoal);
        AppHost.click(rates.findViewHolderForAdapterPosition(1).itemView);
        next();
        tap(R.id.mHighlyActiveLayout);
        return guideEnd();
    }

    /**
     * Man, 30, 5 ft 10 in, 140 lbs, gaining to 150 lbs at 0.5 lb a week, highly active.
     */
    static MainActivity gainInLbs() throws Exception {
        guideStart(true);
        tap(R.id.mGainWeightLayout);
        next();
        wheel(R.id.mWheelViewLBS, "140");
        next();
        wheel(R.id.mWheelViewLBS, "150");
        next();
        RecyclerView rates = page().requireView().findViewById(R.id.mRvWeeklyGoal);
        AppHost.click(rates.findViewHolderForAdapterPosition(0).itemView);
        next();
        tap(R.id.mHighlyActiveLayout);
        return guideEnd();
    }

    /**
     * Woman, 45, 165 cm, 62.5 kg, keeping her weight, somewhat active.
     */
    static MainActivity maintainInKg() throws Exception {
        guideStart(false);
        next();
        tap(R.id.mTvKG);
        wheel(R.id.mWheelViewKG1, "62");
        wheel(R.id.mWheelViewKG2, "5");
        next();
        tap(R.id.mSomewhatActiveLayout);
        return guideEnd();
    }

    /** From the launcher through gender, age and height to the goal page. */
    private static void guideStart(boolean man) throws Exception {
        sGuide = (GuideActivity) AppHost.startFromLauncher(1000, 60000);
        if (man) {
            tap(R.id.mMaleLayout);
            next();
            wheel(R.id.mWheelView, "30");
            next();
            wheel(R.id.mWheelViewFT2, "10");
        } else {
            next();
            wheel(R.id.mWheelView, "45");
            next();
            tap(R.id.mTvCM);
            wheel(R.id.mWheelViewCM, "165");
        }
        next();
    }

    /** Saves the answers, goes through the last pages, and starts the app again. */
    private static MainActivity guideEnd() throws Exception {
        next();
        next();
        next();
        next();
        assertTrue(sGuide.isFinishing());
        sGuide = null;
        // the first start ends here: what it would still start goes with it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        AppHost.newProcess();
        Activity front = AppHost.startFromLauncher(1000, 60000);
        assertTrue("front is " + front, front instanceof MainActivity);
        return (MainActivity) front;
    }

    private static Fragment page() {
        for (Fragment fragment : sGuide.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.mFrameLayout && !fragment.isHidden()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void next() {
        AppHost.click(sGuide.findViewById(R.id.mBtnNext));
    }

    private static void tap(int id) {
        AppHost.click(page().requireView().findViewById(id));
    }

    private static void wheel(int id, String text) {
        AppHost.chooseWheel((WheelView) page().requireView().findViewById(id), text);
    }

    /** The activity's (or a fragment's) fragment of the class, wherever it sits. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> clazz) {
        T found = find(activity.getSupportFragmentManager(), clazz);
        if (found == null) {
            throw new AssertionError("no " + clazz.getSimpleName());
        }
        return found;
    }

    /** The shown dialog of the class under the activity, or null. */
    static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> clazz) {
        T found = find(activity.getSupportFragmentManager(), clazz);
        return found != null && found.getDialog() != null && found.getDialog().isShowing() ? found : null;
    }

    /** How many dialogs of the class show under the activity. */
    static int dialogs(FragmentActivity activity, Class<? extends DialogFragment> clazz) {
        return count(activity.getSupportFragmentManager(), clazz);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> clazz) {
        for (Fragment f : manager.getFragments()) {
            if (clazz.isInstance(f)) {
                return clazz.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), clazz);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static int count(FragmentManager manager, Class<? extends DialogFragment> clazz) {
        int n = 0;
        for (Fragment f : manager.getFragments()) {
            if (clazz.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                n++;
            }
            n += count(f.getChildFragmentManager(), clazz);
        }
        return n;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The three cells of each row of a FoodItemsAdapter table, "a|b|c". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.mTvText1) + "|" + text(row, R.id.mTvText2) + "|" + text(row, R.id.mTvText3));
        }
        return rows;
    }

    /**
     * Taps the day in a calendar (CustomCalendarView) that shows the month of today, turning
     * to the month before first when the day isn't in the grid.
     */
    static void pickDay(View calendar, LocalDate day) {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        LocalDate gridStart = first.minusDays(first.getDayOfWeek().getValue() % 7);
        if (day.isBefore(gridStart)) {
            first = first.minusMonths(1);
            gridStart = first.minusDays(first.getDayOfWeek().getValue() % 7);
            swipeRight(shownMonth(calendar));
        }
        View page = shownMonth(calendar);
        int index = (int) ChronoUnit.DAYS.between(gridStart, day);
        int width = page.getWidth() / 7;
        int height = page.getHeight() / 6;
        int x = index % 7 * width + width / 2;
        int y = index / 7 * height + height / 2;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A finger drawn from left to right across the month pager: the month before. */
    private static void swipeRight(View month) {
        View pager = (View) month.getParent();
        int y = pager.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 10; x < pager.getWidth(); x += 20) {
            t += 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, pager.getWidth() - 10, y, 0));
        // the page settles as frames are drawn
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
    }

    /** The month grid the calendar's pager shows now. */
    public static View shownMonth(View view) {
        if (view instanceof CalendarMonthView) {
            View parent = (View) view.getParent();
            return view.getLeft() == parent.getScrollX() ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View page = shownMonth(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
