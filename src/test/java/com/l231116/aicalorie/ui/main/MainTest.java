/*
 * MainTest drives MainActivity through MainHost, which onboards the user, plays the host's part as
 * activities open and finish, and logs meals and exercise through the backend. Each test starts
 * from a fresh onboarded user, acts through taps, logging or leaving and returning, then reads
 * texts, colours and fragments of the tab page in front. The helpers shown, view and text resolve
 * against the one visible page in mFlContent, so after each tab switch they read the new page.
 */
package com.l231116.aicalorie.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.dialog.GoalReachDialog;
import com.l231116.aicalorie.ui.RecordWeightActivity;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * MainActivity's tabs, the Dashboard tab and the day rollover, for a user who has just finished
 * the onboarding (130 lb, 5 ft 4 in). Meals through the backend stand-in: "2 boiled eggs and a
 * slice of toast" 235 Cal, "rice and chicken breast" 393 Cal; 30 minutes of running burns 289.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Set by each test before any helper runs; the helpers all reach the app through it.
     */
    private MainHost mHost;

    @After
    public void endProcess() throws Exception {
        // As an @After method it runs after every test, also after one that failed an assertion.
        AppHost.newProcess();
    }

    @Test
    public void dashboardShowsTheWeekOfTheDiaryDateAndMovesWithIt() throws Exception {
        mHost = MainHost.returningUser();
        mHost.logMeal(1, "2 boiled eggs and a slice of toast");
        mHost.logMeal(2, "rice and chicken breast");
        mHost.logExercise("running for 30 minutes");
        tab(R.id.mRbTabDashboard);
        mHost.idle(500);

        CalorieLite today = day(LocalDate.now());
        assertEquals("Today", text(R.id.mTvDate));
        // Net calories are eaten minus burnt: 235 + 393 = 628 eaten, less 289 for the run, gives
        // 339.
        assertEquals("339", text(R.id.mTvNetCalories));
        float macros = today.mICarbs + today.mIFat + today.mIProtein;
        // The int casts truncate, and carbs take the remainder, so the three shares add up to 100;
        // with fat at 33.7 and protein at 25.9, that gives 33, 25 and 42.
        int fat = (int) (today.mIFat / macros * 100);
        int protein = (int) (today.mIProtein / macros * 100);
        assertEquals((100 - fat - protein) + "%", text(R.id.mTvCarbsPercentage));
        assertEquals(fat + "%", text(R.id.mTvFatPercentage));
        assertEquals(protein + "%", text(R.id.mTvProteinPercentage));
        // the week's only day with food: its shares are the week's averages
        assertEquals(text(R.id.mTvCarbsPercentage), text(R.id.mTvAVGCarbsPercentage));
        assertEquals(text(R.id.mTvProteinPercentage), text(R.id.mTvAVGProteinPercentage));
        // Monday to Sunday; today's bar is the share of its target eaten, marked
        int todayIndex = LocalDate.now().getDayOfWeek().getValue() - 1;
        assertEquals(List.of("Mon", "Tue", "Wed", "Thur", "Fri", "Sat", "Sun"), barLabels(R.id.mRvCalories));
        RecyclerView bars = view(R.id.mRvCalories);
        // 628 is the food logged today, taken as a truncated percentage of the day's total from
        // its CalorieLite row.
        assertEquals((int) (628 / today.getTotalCalories() * 100),
                ((ProgressBar) bars.getChildAt(todayIndex).findViewById(R.id.mProgressBar2)).getProgress());
        assertEquals(todayIndex, boldBar(bars));
        assertEquals(7, ((RecyclerView) view(R.id.mRvNutrients)).getChildCount());
        // the weight chart: 130 lb with 10% of room below and above
        assertEquals("143", text(R.id.mTvLineChatY1));
        assertEquals("117lbs", text(R.id.mTvLineChatY4));

        mHost.tap(view(R.id.mIvNetCalories));
        PopupWindow net = shadowOf(mHost.mApp).getLatestPopupWindow();
        assertTrue(net.isShowing());
        // Advances the main looper's clock by the popup's 5 s without waiting in real time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse("closes itself after 5 s", net.isShowing());

        // back to last week's Sunday: the diary goes with it
        for (int i = 0; i <= todayIndex; i++) {
            mHost.tap(view(R.id.mImagePre));
        }
        mHost.idle(500);
        LocalDate sunday = LocalDate.now().minusDays(todayIndex + 1);
        assertEquals(label(sunday), text(R.id.mTvDate));
        assertEquals("0", text(R.id.mTvNetCalories));
        // The bars now show last week, so the bar at today's position is last week's same weekday,
        // with nothing logged.
        assertEquals(0, ((ProgressBar) bars.getChildAt(todayIndex).findViewById(R.id.mProgressBar2)).getProgress());
        // Sunday is the last of the seven bars, index 6.
        assertEquals(6, boldBar(bars));
        tab(R.id.mRbTabDiary);
        assertEquals(label(sunday), ((TextView) mHost.diaryView(R.id.mTvDate)).getText().toString());
        tab(R.id.mRbTabDashboard);
        mHost.tap(view(R.id.mImageNext));
        mHost.idle(500);
        assertEquals(label(sunday.plusDays(1)), text(R.id.mTvDate));
        tab(R.id.mRbTabDiary);
        assertEquals(label(sunday.plusDays(1)), ((TextView) mHost.diaryView(R.id.mTvDate)).getText().toString());
    }

    @Test
    public void tabsShowTheirPagesAndKeepThem() throws Exception {
        mHost = MainHost.returningUser();
        Fragment diary = shown();
        assertTrue(diary instanceof DiaryFragment);
        assertTabSelected(R.id.mTvTabDiary);
        // One day back on the diary first, so the dashboard's first date shows whether it follows
        // the diary.
        mHost.tap(mHost.diaryView(R.id.mImagePre));

        tab(R.id.mRbTabDashboard);
        Fragment dashboard = shown();
        assertTrue(dashboard instanceof DashboardFragment);
        assertTabSelected(R.id.mTvTabDashboard);
        mHost.idle(300);
        assertEquals("opens on the diary's day", label(LocalDate.now().minusDays(1)), text(R.id.mTvDate));
        assertTrue(diary.isHidden());
        tab(R.id.mRbTabRecipes);
        assertTrue(shown() instanceof RecipesFragment);
        assertTabSelected(R.id.mTvTabRecipes);
        tab(R.id.mRbTabSettings);
        assertTrue(shown() instanceof SettingsFragment);
        assertTabSelected(R.id.mTvTabSettings);

        // the scanner opens over the tabs and leaves the selection
        mHost.tap(mHost.mMain.findViewById(R.id.mRbTabScanner));
        AllInOneActivity scanner = mHost.expectFront(AllInOneActivity.class);
        assertEquals(6, scanner.getIntent().getIntExtra("SHOW_ANALYSIS_TEXT", 0));
        // pressBack settles, so the finished scanner goes and MainActivity is resumed before the
        // tabs are checked.
        mHost.pressBack();
        assertTabSelected(R.id.mTvTabSettings);

        tab(R.id.mRbTabDashboard);
        // assertSame checks that the tab shows the same fragment instance, not a rebuilt one.
        assertSame(dashboard, shown());
        tab(R.id.mRbTabDiary);
        assertSame(diary, shown());
        assertEquals(label(LocalDate.now().minusDays(1)), ((TextView) mHost.diaryView(R.id.mTvDate)).getText().toString());
    }

    @Test
    public void aNewDayRebuildsTheDiaryOnToday() throws Exception {
        mHost = MainHost.returningUser();
        // Breakfast is logged for today, then the diary is moved two days back, so the rebuild's
        // return to today shows in its date.
        mHost.logMeal(1, "2 boiled eggs and a slice of toast");
        Fragment oldDiary = shown();
        mHost.tap(mHost.diaryView(R.id.mImagePre));
        mHost.tap(mHost.diaryView(R.id.mImagePre));
        tab(R.id.mRbTabDashboard);
        Fragment oldDashboard = shown();

        // Puts AppStatusManager's background timestamp a day back, so on resume the app finds a
        // day has passed.
        mHost.leaveAndReturn(1);
        // The rebuild is posted work; waitFor steps the looper up to 15 s until the old page is
        // removed.
        mHost.waitFor(() -> !oldDiary.isAdded(), "the diary rebuilt");
        mHost.idle(300);

        Fragment diary = shown();
        assertTrue(diary instanceof DiaryFragment);
        assertNotSame(oldDiary, diary);
        assertFalse(oldDashboard.isAdded());
        assertTabSelected(R.id.mTvTabDiary);
        assertEquals("Today", ((TextView) mHost.diaryView(R.id.mTvDate)).getText().toString());
        // Meal slot 1 shows as breakfast, and its 235 Cal outlast the rebuild because they were
        // saved for today.
        assertEquals("235Cal", ((TextView) mHost.diaryView(R.id.mTvBreakfast)).getText().toString());
        tab(R.id.mRbTabDashboard);
        mHost.idle(500);
        assertEquals("Today", text(R.id.mTvDate));
        assertEquals("235", text(R.id.mTvNetCalories));
    }

    @Test
    public void reachingTheGoalWeightTellsOnce() throws Exception {
        mHost = MainHost.losingUser();
        // losingUser tapped the lose-weight choice, so the stored goal carries 1 and the offered
        // 129.
        assertEquals("1|129", SPUtils.get(mHost.mApp, "GOAL_WEIGHT", ""));

        mHost.tap(mHost.diaryView(R.id.mBtnRecord));
        RecordWeightActivity record = mHost.expectFront(RecordWeightActivity.class);
        // 128.5 is below the 129 goal, which is the case that brings up the dialog.
        mHost.type(record.findViewById(R.id.mEditWeight), "128.5");
        mHost.tap(record.findViewById(R.id.mTvSave));
        mHost.expectFront(MainActivity.class);
        // The dialog comes after the record screen closes and MainActivity resumes, so the test
        // waits for it.
        mHost.waitFor(() -> MainHost.dialogsShown(mHost.mMain, GoalReachDialog.class) > 0, "the goal dialog");
        mHost.idle(300);

        // dialogsShown counts showing dialogs in the activity's manager and every added fragment's
        // child managers, so 1 proves a single dialog.
        assertEquals(1, MainHost.dialogsShown(mHost.mMain, GoalReachDialog.class));
        GoalReachDialog reached = MainHost.dialog(mHost.mMain.getSupportFragmentManager(), "GoalReach");
        String told = ((TextView) reached.requireView().findViewById(R.id.mTvGoalReachText)).getText().toString();
        assertTrue(told, told.contains("129.0lbs") && told.contains("128.5lbs"));
        // the goal is met: the user keeps her weight now
        assertEquals(2, SPUtils.get(mHost.mApp, "USER_GOAL", 0));
    }

    /**
     * Checks each of the four tab labels: the one given must have the selected colour and each
     * other must not; the failure message names the label by its resource entry.
     */
    private void assertTabSelected(int textId) {
        int selected = mHost.mApp.getColor(R.color.color_9EDB49);
        for (int id : new int[]{R.id.mTvTabDiary, R.id.mTvTabDashboard, R.id.mTvTabRecipes, R.id.mTvTabSettings}) {
            int colour = ((TextView) mHost.mMain.findViewById(id)).getCurrentTextColor();
            assertEquals(mHost.mApp.getResources().getResourceEntryName(id), id == textId, colour == selected);
        }
    }

    /** The tab's page in front. */
    private Fragment shown() {
        // Null when no page is visible; a second visible page in mFlContent fails the test.
        Fragment front = null;
        for (Fragment fragment : mHost.mMain.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.mFlContent && fragment.isVisible()) {
                assertTrue("two pages shown", front == null);
                front = fragment;
            }
        }
        return front;
    }

    private void tab(int id) {
        mHost.tap(mHost.mMain.findViewById(id));
    }

    private CalorieLite day(LocalDate date) {
        // The same year*10000 + month*100 + day key as the rows' mDate, so March 7 of year Y gives
        // Y0307.
        long d = date.getYear() * 10000L + date.getMonthValue() * 100 + date.getDayOfMonth();
        // get() throws NoSuchElementException if no row exists for the date yet.
        return LitePal.findAll(CalorieLite.class).stream().filter(c -> c.mDate == d).findFirst().get();
    }

    private List<String> barLabels(int listId) {
        RecyclerView list = view(listId);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.mTvBomText)).getText().toString());
        }
        return labels;
    }

    /** The bar whose label is marked (dark) as the selected day's. */
    private int boldBar(RecyclerView bars) {
        // Stays -1 when no label has the marked colour; a second marked label fails the test.
        int marked = -1;
        for (int i = 0; i < bars.getChildCount(); i++) {
            TextView label = bars.getChildAt(i).findViewById(R.id.mTvBomText);
            if (label.getCurrentTextColor() == mHost.mApp.getColor(R.color.color_333333)) {
                assertEquals(-1, marked);
                marked = i;
            }
        }
        return marked;
    }

    private static String label(LocalDate day) {
        // Expected dates go through the app's own DateUtil.formatDate with the same key, so they
        // match its wording for today and other days.
        return DateUtil.formatDate(day.getYear() * 10000L + day.getMonthValue() * 100 + day.getDayOfMonth());
    }

    private <T extends View> T view(int id) {
        // Resolved against the page shown at the time of the call, so a view read before a tab
        // switch is not the same after it.
        return shown().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
