/*
 * Sets up a returning user on a new device through UserSteps, then logs a fixed two-exercise
 * workout by text and checks what reaches the database and the diary. The text goes in through
 * either the all-in-one screen's exercise tab or the diary's exercise "+" dialog, and the test
 * waits on the live result screen. Stored entries are read back with LitePal: NutrientLite rows
 * for each logged exercise and CalorieLite rows for each day's totals. Other tests cover copying
 * an entry to another day, deleting it, asking for new text, text with no exercise, and running
 * out of free analyses.
 */
package com.l231116.aicalorie.ui;

import static com.l231116.aicalorie.ui.UserSteps.dialog;
import static com.l231116.aicalorie.ui.UserSteps.fragment;
import static com.l231116.aicalorie.ui.UserSteps.rows;
import static com.l231116.aicalorie.ui.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.dialog.AnalysisExerciseDialog;
import com.l231116.aicalorie.dialog.DeleteExerciseDialog;
import com.l231116.aicalorie.dialog.ExerciseAnalysisDialog;
import com.l231116.aicalorie.dialog.SelectDateDialog;
import com.l231116.aicalorie.dialog.SubsLimitDialog;
import com.l231116.aicalorie.ui.allinone.AllInExerciseFragment;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.hometop.HomeCalorieFragment;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SubsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/**
 * A returning user logs exercise by text (the all-in-one screen's exercise tab and the diary's
 * exercise "+"), with the backend stand-in working out the calories burned: 180 lbs is 81.6 kg,
 * running burns 9.8 MET and cycling 7.5 MET, so 30 min running is 400 Cal and 20 min cycling 204.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseLoggingTest {

    /**
     * The same text is typed in every test, and result titles and stored sources are compared
     * against it.
     */
    private static final String WORKOUT = "30 minutes of running, 20 minutes of cycling";
    /**
     * These are the rows the result list must show, header first and total last. The total, 400 +
     * 204 = 604, is the number later expected in the day's exercise calories and in the diary.
     */
    private static final List<String> TABLE = Arrays.asList("Exercise|Metrics|Burned",
            "Running|30 min|400 Cal", "Cycling|20 min|204 Cal", "Total| |604 Cal");

    private final Context mApp = RuntimeEnvironment.getApplication();
    private MainActivity mMain;
    private DiaryFragment mDiary;

    /**
     * Each test starts from a fresh device with a user already set up, and keeps the main screen's
     * diary fragment, which the tests use both to log exercise and to read it back.
     */
    @Before
    public void returningUser() throws Exception {
        UserSteps.newDevice();
        mMain = UserSteps.loseInLbs();
        mDiary = fragment(mMain, DiaryFragment.class);
    }

    /**
     * A new process is begun after each test, so the next test does not inherit this one's running
     * app.
     */
    @After
    public void endProcess() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void exerciseTabAnalysesAndAddsToTheDiary() throws Exception {
        // The day's base target is read before logging, so the test can show afterwards that
        // exercise adds to the total without changing the target.
        float target = today().mNCalorie;
        AllInOneActivity host = openExerciseTab();
        View tab = fragment(host, AllInExerciseFragment.class).requireView();
        ((EditText) tab.findViewById(R.id.mEditInput)).setText(WORKOUT);
        AppHost.click(tab.findViewById(R.id.mBtnSubmit));
        ExerciseResultActivity result = liveResult(host);
        // Submitting from the tab finishes the all-in-one screen as the result screen opens.
        assertTrue(host.isFinishing());
        assertEquals(TABLE, rows(result.findViewById(R.id.mRvExerciseItems)));
        assertEquals(WORKOUT, text(result.getWindow().getDecorView(), R.id.mTvResultTitle1));

        // Add to diet saves one exercise entry for today with the typed text as its source and
        // closes the result screen.
        AppHost.click(result.findViewById(R.id.mBtnAddDiet));
        assertTrue(result.isFinishing());
        NutrientLite saved = onlyExercise();
        assertEquals(DateUtil.getTodayDateLong(), saved.mDate);
        assertEquals(WORKOUT, saved.mSource);
        // the day burned 604 more; its base target stays, so 604 more remain to eat
        CalorieLite day = today();
        assertEquals(604f, day.mExerciseCalories, 0f);
        assertEquals(target, day.mNCalorie, 0.01f);
        assertEquals(target + 604f, day.getTotalCalories(), 0.01f);
        // A short idle lets the diary and the home calorie fragment refresh before their text is
        // read.
        AppHost.idle(200);
        assertDiary(1, "604Cal");
        assertEquals("604", text(fragment(mMain, HomeCalorieFragment.class).requireView(), R.id.mTvExerciseBurned));
    }

    @Test
    public void diaryPlusAsksAgainOnEmptyTextThenAdds() throws Exception {
        // Submitting with an empty field shows the no-input toast and keeps the same dialog open,
        // without moving on to AnalysisExerciseDialog.
        AppHost.click(mDiary.requireView().findViewById(R.id.mImage5Add));
        ExerciseAnalysisDialog input = dialog(mMain, ExerciseAnalysisDialog.class);
        AppHost.click(input.requireView().findViewById(R.id.mBtnSubmit));
        assertEquals(mApp.getString(R.string.NoInputProvided), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog(mMain, ExerciseAnalysisDialog.class));
        assertNull(dialog(mMain, AnalysisExerciseDialog.class));

        ((EditText) input.requireView().findViewById(R.id.mEditInput)).setText(WORKOUT);
        AppHost.click(input.requireView().findViewById(R.id.mBtnSubmit));
        // Once it has text, the dialog closes and the result screen opens from the main activity.
        assertNull(dialog(mMain, ExerciseAnalysisDialog.class));
        ExerciseResultActivity result = liveResult(mMain);
        assertEquals(TABLE, rows(result.findViewById(R.id.mRvExerciseItems)));
        AppHost.click(result.findViewById(R.id.mBtnAddDiet));

        // Entries logged from the diary carry mDiningWith 4, the same value as those logged from
        // the exercise tab.
        assertEquals(4, onlyExercise().mDiningWith);
        assertEquals(604f, today().mExerciseCalories, 0f);
        AppHost.idle(200);
        assertDiary(1, "604Cal");
    }

    @Test
    public void storedExerciseCopiesToAnotherDayAndDeletes() throws Exception {
        logFromDiary();
        ExerciseResultActivity stored = openDiaryRow();
        assertEquals(TABLE, rows(stored.findViewById(R.id.mRvExerciseItems)));

        // The picked day is three days back; its date long comes from the same DateUtil conversion
        // that the stored rows are compared with.
        LocalDate day = LocalDate.now().minusDays(3);
        long date = DateUtil.formatYMD2ymd(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        AppHost.click(stored.findViewById(R.id.mBtnCopy));
        SelectDateDialog picker = dialog(stored, SelectDateDialog.class);
        UserSteps.pickDay(picker.requireView().findViewById(R.id.mCalendarView), day);
        AppHost.click(picker.requireView().findViewById(R.id.mBtnConfirm));
        assertEquals(mApp.getString(R.string.CopiedSuccessfully), ShadowToast.getTextOfLatestToast());
        NutrientLite copy = null;
        // The copy is found by its date because today's original is still in the table.
        for (NutrientLite lite : LitePal.findAll(NutrientLite.class)) {
            if (lite.mDate == date) {
                copy = lite;
            }
        }
        assertNotNull(copy);
        assertEquals(4, copy.mDiningWith);
        // The copy also brings its 604 burned calories to that day's CalorieLite.
        assertEquals(604f, calorie(date).mExerciseCalories, 0f);

        AppHost.click(stored.findViewById(R.id.mBtnDelete));
        // Delete asks for confirmation first; confirming removes only today's entry and closes the
        // screen.
        AppHost.click(dialog(stored, DeleteExerciseDialog.class).requireView().findViewById(R.id.mTvConfirm));
        assertTrue(stored.isFinishing());
        List<NutrientLite> left = LitePal.findAll(NutrientLite.class);
        assertEquals(1, left.size());
        assertEquals(date, left.get(0).mDate);
        // Today's burned calories drop back to 0 while the copied day keeps 604, so the two days
        // are totalled separately.
        assertEquals(0f, today().mExerciseCalories, 0f);
        assertEquals(604f, calorie(date).mExerciseCalories, 0f);
        AppHost.idle(200);
        // With no entries left, the diary list counts as 0 rows and its exercise total reads 0Cal.
        assertDiary(0, "0Cal");
    }

    @Test
    public void storedExerciseTryAnotherAsksForNewText() throws Exception {
        logFromDiary();
        ExerciseResultActivity stored = openDiaryRow();
        // Try another closes the stored result, and after 700 ms of idling the diary's text dialog
        // is open again on the main screen.
        AppHost.click(stored.findViewById(R.id.mBtnTryAnother));
        assertTrue(stored.isFinishing());
        AppHost.idle(700);
        assertNotNull(dialog(mMain, ExerciseAnalysisDialog.class));
    }

    @Test
    public void textWithNoExerciseShowsTheFailedResult() throws Exception {
        AllInOneActivity host = openExerciseTab();
        View tab = fragment(host, AllInExerciseFragment.class).requireView();
        ((EditText) tab.findViewById(R.id.mEditInput)).setText("read a book");
        AppHost.click(tab.findViewById(R.id.mBtnSubmit));
        // The result screen still opens even though the text names no exercise, and it shows the
        // error layout instead of the table.
        Activity front = AppHost.followStarts(host, 1000, 20000);
        assertTrue("front is " + front, front instanceof ExerciseResultActivity);
        assertTrue(host.isFinishing());
        assertEquals(View.VISIBLE, front.findViewById(R.id.mErrorLayout).getVisibility());
        assertEquals(View.GONE, front.findViewById(R.id.mSuccessLayout).getVisibility());
        StringBuilder message = new StringBuilder();
        // The expected error message is put together from eleven string parts, in order.
        int[] parts = {R.string.ExerciseResultErrorText1, R.string.ExerciseResultErrorText2, R.string.ExerciseResultErrorText3,
                R.string.ExerciseResultErrorText4, R.string.ExerciseResultErrorText5, R.string.ExerciseResultErrorText6,
                R.string.ExerciseResultErrorText7, R.string.ExerciseResultErrorText8, R.string.ExerciseResultErrorText9,
                R.string.ExerciseResultErrorText10, R.string.ExerciseResultErrorText11};
        for (int i = 0; i < parts.length; i++) {
            // A space follows parts 0, 2 and 4, and another comes before part 4, so part 4 gets a
            // space on each side. For example, parts A to K become "A BC D E FGHIJK".
            message.append(i == 4 ? " " : "").append(mApp.getString(parts[i])).append(i == 0 || i == 2 || i == 4 ? " " : "");
        }
        assertEquals(message.toString(), text(front.getWindow().getDecorView(), R.id.mResultErrorText));
        // nothing to add: home leaves at once
        AppHost.click(front.findViewById(R.id.mImageHome1A));
        assertTrue(front.isFinishing());
        // A failed analysis writes no entry.
        assertTrue(LitePal.findAll(NutrientLite.class).isEmpty());
    }

    @Test
    public void usedUpFreeAnalysesOpenTheSubscriptionPage() throws Exception {
        // Three analyses are logged through the diary first; the fourth submission, made from the
        // exercise tab, leads to the subscription page instead of a result.
        for (int i = 0; i < 3; i++) {
            logFromDiary();
        }
        AllInOneActivity host = openExerciseTab();
        View tab = fragment(host, AllInExerciseFragment.class).requireView();
        ((EditText) tab.findViewById(R.id.mEditInput)).setText(WORKOUT);
        AppHost.click(tab.findViewById(R.id.mBtnSubmit));
        Activity front = AppHost.followStarts(host, 1500, 20000);
        assertTrue("front is " + front, front instanceof SubsActivity);
        assertTrue(host.isFinishing());
        // The subscription page is opened with page type 10, with the limit dialog on top, and the
        // marker that SubsUtil.getBecome returns is checked as well.
        assertEquals(10, front.getIntent().getIntExtra("PAGE_TYPE", 0));
        assertEquals("Sub_05", SubsUtil.getBecome());
        assertNotNull(dialog((SubsActivity) front, SubsLimitDialog.class));

        // the diary's "+" as well
        Activity first = front;
        AppHost.click(mDiary.requireView().findViewById(R.id.mImage5Add));
        View input = dialog(mMain, ExerciseAnalysisDialog.class).requireView();
        ((EditText) input.findViewById(R.id.mEditInput)).setText(WORKOUT);
        AppHost.click(input.findViewById(R.id.mBtnSubmit));
        front = AppHost.followStarts(mMain, 1500, 20000);
        // A new subscription page must open rather than the earlier one being reused, and the
        // stored entries stay at three.
        assertTrue("front is " + front, front instanceof SubsActivity && front != first);
        assertEquals(10, front.getIntent().getIntExtra("PAGE_TYPE", 0));
        assertEquals(3, LitePal.findAll(NutrientLite.class).size());
    }

    private AllInOneActivity openExerciseTab() throws Exception {
        AppHost.click(mMain.findViewById(R.id.mRbTabScanner));
        // The scanner tab on the main screen starts the all-in-one activity, and tab index 3 is
        // where callers then look up AllInExerciseFragment.
        AllInOneActivity host = (AllInOneActivity) AppHost.followStarts(mMain, 300, 10000);
        TabLayout tabs = host.findViewById(R.id.mTabLayout);
        AppHost.click(tabs.getTabAt(3).view);
        return host;
    }

    /** Waits for the live result screen the analysis opens, until its stream is done. */
    private static ExerciseResultActivity liveResult(Activity from) throws Exception {
        Activity front = AppHost.followStarts(from, 300, 20000);
        assertTrue("front is " + front, front instanceof ExerciseResultActivity);
        View generating = front.findViewById(R.id.mTvGenerating);
        // The generating label is hidden once the stream is finished; the extra 100 ms idle lets
        // the final rows settle before they are read.
        AppHost.idleUntil(() -> generating.getVisibility() == View.GONE, 20000);
        AppHost.idle(100);
        return (ExerciseResultActivity) front;
    }

    /** The workout logged through the diary's "+". */
    private void logFromDiary() throws Exception {
        AppHost.click(mDiary.requireView().findViewById(R.id.mImage5Add));
        View input = dialog(mMain, ExerciseAnalysisDialog.class).requireView();
        ((EditText) input.findViewById(R.id.mEditInput)).setText(WORKOUT);
        AppHost.click(input.findViewById(R.id.mBtnSubmit));
        AppHost.click(liveResult(mMain).findViewById(R.id.mBtnAddDiet));
        // The idle lets the diary refresh after the result screen closes, so the next step sees
        // the new entry.
        AppHost.idle(200);
    }

    private ExerciseResultActivity openDiaryRow() throws Exception {
        // The first child of the diary's exercise list is the first logged entry, and clicking it
        // opens that stored result.
        RecyclerView list = mDiary.requireView().findViewById(R.id.mRvExercise);
        AppHost.click(list.getChildAt(0));
        Activity front = AppHost.followStarts(mMain, 300, 10000);
        assertTrue("front is " + front, front instanceof ExerciseResultActivity);
        return (ExerciseResultActivity) front;
    }

    private void assertDiary(int rows, String total) {
        View view = mDiary.requireView();
        RecyclerView list = view.findViewById(R.id.mRvExercise);
        // A hidden list counts as having no rows, whatever its adapter holds.
        assertEquals(rows, list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0);
        assertEquals(total, text(view, R.id.mTvExercise));
        if (rows > 0) {
            assertEquals(WORKOUT, text(list.getChildAt(0), R.id.mTvTitle));
        }
    }

    private static NutrientLite onlyExercise() {
        List<NutrientLite> all = LitePal.findAll(NutrientLite.class);
        assertEquals(1, all.size());
        // Also checks that the single entry is an exercise entry, with mDiningWith 4.
        assertEquals(4, all.get(0).mDiningWith);
        return all.get(0);
    }

    private static CalorieLite today() {
        return calorie(DateUtil.getTodayDateLong());
    }

    /**
     * Scans every CalorieLite row for the one with this date and fails the test if none is stored.
     */
    private static CalorieLite calorie(long date) {
        for (CalorieLite day : LitePal.findAll(CalorieLite.class)) {
            if (day.mDate == date) {
                return day;
            }
        }
        throw new AssertionError("no day " + date);
    }
}
