/*
 * Exercises the Diary tab for a returning user built by MainHost.returningUser() before each test,
 * with a new process started after each. Tests act through the host — taps, typing, logMeal,
 * logExercise, leaving and coming back — and then check the shown views against LitePal rows.
 * Those views are the day label, the meal and exercise lists, steps, weigh-in, and the calorie and
 * weight cards in the top pager. Small helpers find diary views by id through mHost, build the
 * expected date labels with DateUtil, flatten RecyclerView rows into "title|weight|total" strings,
 * and tap calendar cells by working out their place in the month grid.
 */
package com.l231116.aicalorie.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.ui.ExerciseResultActivity;
import com.l231116.aicalorie.ui.RecordWeightActivity;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.UserSteps;
import com.l231116.aicalorie.ui.hometop.HomeCalorieFragment;
import com.l231116.aicalorie.ui.hometop.HomeWeightFragment;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ShareUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * The Diary tab, as a user who has just finished the onboarding (130 lb, 5 ft 4 in) uses it.
 * Meals logged by text through the backend stand-in: "2 boiled eggs and a slice of toast" is
 * 130 g and 235 Cal, "rice and chicken breast" 270 g and 393 Cal; 30 minutes of running burns
 * 289 Cal at 130 lb.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /**
     * The logged inputs whose results the class comment gives: 235, 393 and 289 Cal.
     */
    private static final String BREAKFAST = "2 boiled eggs and a slice of toast";
    private static final String LUNCH = "rice and chicken breast";
    private static final String RUN = "running for 30 minutes";

    /**
     * The host holding the running MainActivity, the app context and the record of outside
     * intents; it is rebuilt for each test.
     */
    private MainHost mHost;

    @After
    public void endProcess() throws Exception {
        AppHost.newProcess();
    }

    @Before
    public void returningUser() throws Exception {
        mHost = MainHost.returningUser();
    }

    @Test
    public void dayMovesBackUpTo89DaysAndNeverPastToday() throws Exception {
        // On today, the next arrow changes nothing: the label never moves past today.
        assertEquals("Today", text(R.id.mTvDate));
        mHost.tap(view(R.id.mImageNext));
        assertEquals("Today", text(R.id.mTvDate));

        mHost.tap(view(R.id.mImagePre));
        assertEquals(label(1), text(R.id.mTvDate));
        // With the first press above, this makes 92 presses back. The label stops at 89 days ago,
        // so three extra presses show the limit, and one press forward gives 88.
        for (int i = 2; i <= 92; i++) {
            mHost.tap(view(R.id.mImagePre));
        }
        assertEquals(label(89), text(R.id.mTvDate));
        mHost.tap(view(R.id.mImageNext));
        assertEquals(label(88), text(R.id.mTvDate));
    }

    @Test
    public void mealsListTheirEntriesAndTotalsAndTheCalorieCardAddsThemUp() throws Exception {
        // The first argument picks the meal: 1 fills breakfast and 2 fills lunch.
        mHost.logMeal(1, BREAKFAST);
        mHost.logMeal(2, LUNCH);

        assertEquals("235Cal", text(R.id.mTvBreakfast));
        assertEquals(List.of("Boiled eggs & Toast|130g|235 Cal"), rows(R.id.mRvBreakfast));
        assertEquals("393Cal", text(R.id.mTvLunch));
        assertEquals(List.of("Rice & Chicken breast|270g|393 Cal"), rows(R.id.mRvLunch));
        // an empty meal shows its add icon instead of a total and a list
        assertTrue(view(R.id.mIvDinner).isShown());
        assertFalse(view(R.id.mTvDinner).isShown());
        assertFalse(view(R.id.mRvDinner).isShown());

        CalorieLite today = today();
        // 235 + 393 = 628, the intake stored for today and shown on the card.
        assertEquals(628, today.mICalorie, 0.5);
        View card = calorieCard();
        assertEquals("628", text(card, R.id.mTvFood));
        assertEquals(today.getGoalText(), text(card, R.id.mTvGoalText));
        // The base goal shows mNCalorie with two decimals; carbs show the rounded intake over the
        // whole-gram goal.
        assertEquals(String.format("%.2f", today.mNCalorie), text(card, R.id.mTvBaseGoal));
        assertEquals(Math.round(today.mICarbs) + "/" + (int) today.mNCarbs + "g", text(card, R.id.mTvCarbs));

        // the lists and the card follow the diary's day
        mHost.tap(view(R.id.mImagePre));
        // A day with nothing logged shows 0 on the card and the add icon for breakfast.
        assertEquals("0", text(calorieCard(), R.id.mTvFood));
        assertTrue(view(R.id.mIvBreakfast).isShown());
        mHost.tap(view(R.id.mImageNext));
        assertEquals("628", text(calorieCard(), R.id.mTvFood));
        assertEquals("235Cal", text(R.id.mTvBreakfast));
    }

    @Test
    public void stepsSaveTheirCountAndBurnedCaloriesAndAnEmptyFieldCannotSubmit() throws Exception {
        assertTrue(view(R.id.mBtnSetUp).isShown());
        mHost.tap(view(R.id.mBtnSetUp));
        DialogFragment dialog = MainHost.dialog(mHost.diary().getChildFragmentManager(), "CalorieSteps");
        Button submit = dialog.requireView().findViewById(R.id.mBtnSubmit);
        // Submit starts out disabled. Typing 6000 and then clearing the field must leave it unable
        // to close the dialog.
        assertFalse(submit.isEnabled());
        mHost.type(dialog.requireView().findViewById(R.id.mEditInput), "6000");
        mHost.type(dialog.requireView().findViewById(R.id.mEditInput), "");
        // A 50 ms press on the disabled button; the dialog must still be there afterwards.
        MainHost.press(submit, 50);
        assertNotNull("an empty field submitted", MainHost.dialog(mHost.diary().getChildFragmentManager(), "CalorieSteps"));

        mHost.type(dialog.requireView().findViewById(R.id.mEditInput), "5000");
        MainHost.press(submit, 50);
        assertNull(MainHost.dialog(mHost.diary().getChildFragmentManager(), "CalorieSteps"));

        // 162 cm x 0.415 = 67.2 cm a step: 3.36 km, at 27 Cal a km
        assertEquals("5000 steps", text(R.id.mTvDailySteps));
        // Worked: 5000 × 0.672 m = 3.36 km, and 3.36 × 27 = 90.7, stored and shown as 90.
        assertEquals(mHost.mApp.getString(R.string.BurnedCal, 90), text(R.id.mTvBurnedCal));
        assertFalse(view(R.id.mBtnSetUp).isShown());
        assertEquals("90Cal", text(R.id.mTvExercise));
        assertEquals(5000, today().mSteps);
        assertEquals(90, today().mStepsCalories, 0);
    }

    @Test
    public void weighInShowsTheWeightRecordedForTheDay() throws Exception {
        // Today's weigh-in is the onboarding's 130 lbs, shown with one decimal.
        assertEquals("130.0lbs", text(R.id.mTvWeighIn));
        mHost.tap(view(R.id.mImagePre));
        // The weight recorded on yesterday's page belongs to yesterday only; going forward still
        // shows 130.0.
        recordWeight("128.6");

        assertEquals("128.6lbs", text(R.id.mTvWeighIn));
        mHost.tap(view(R.id.mImageNext));
        assertEquals("130.0lbs", text(R.id.mTvWeighIn));
    }

    @Test
    public void weightCardChartsTheLast90Days() throws Exception {
        // Forty days back is inside the 90-day chart, so the 125 lb entry counts in its range.
        for (int i = 0; i < 40; i++) {
            mHost.tap(view(R.id.mImagePre));
        }
        recordWeight("125");

        // the top pager's second page, its dot lit
        MainHost.swipe(view(R.id.mHomeTopVP), true);
        assertEquals(1, ((ViewPager) view(R.id.mHomeTopVP)).getCurrentItem());
        assertTrue(view(R.id.mIndicatorView2).isSelected());
        assertFalse(view(R.id.mIndicatorView1).isSelected());
        View card = MainHost.child(mHost.diary(), HomeWeightFragment.class).requireView();
        // 125 to 130 lb, 10% of room below and above, four labels a third apart
        assertEquals("143", text(card, R.id.mTvLineChatY1));
        assertEquals("132.83", text(card, R.id.mTvLineChatY2));
        assertEquals("122.67", text(card, R.id.mTvLineChatY3));
        assertEquals("112.5lbs", text(card, R.id.mTvLineChatY4));
        DateTimeFormatter mmdd = DateTimeFormatter.ofPattern("MM/dd");
        // Date labels fall 89, 60 and 30 days back, and on today.
        assertEquals(LocalDate.now().minusDays(89).format(mmdd), text(card, R.id.mTvLineChatDate1));
        assertEquals(LocalDate.now().minusDays(60).format(mmdd), text(card, R.id.mTvLineChatDate2));
        assertEquals(LocalDate.now().minusDays(30).format(mmdd), text(card, R.id.mTvLineChatDate3));
        assertEquals(LocalDate.now().format(mmdd), text(card, R.id.mTvLineChatDate4));
    }

    @Test
    public void exerciseListsItsEntriesWithTheBurnedTotal() throws Exception {
        assertEquals("0Cal", text(R.id.mTvExercise));
        mHost.logExercise(RUN);

        // Exercise rows show no weight, so each flattens to title and total.
        assertEquals(List.of(RUN + "|Burned 289 Cal"), rows(R.id.mRvExercise));
        assertEquals("289Cal", text(R.id.mTvExercise));
        assertEquals("289", text(calorieCard(), R.id.mTvExerciseBurned));
        assertEquals(289, today().mExerciseCalories, 0);
    }

    @Test
    public void exerciseAnalysisEndingWhileTheAppIsAwayShowsItsResultOnReturn() throws Exception {
        mHost.tap(view(R.id.mImage5Add));
        DialogFragment input = MainHost.dialog(mHost.diary().getChildFragmentManager(), "ExerciseAnalysis");
        mHost.type(input.requireView().findViewById(R.id.mEditInput), RUN);
        // Holds the "chatTemplate" request until letThrough. The app is left before the answer
        // arrives, and closing the resource at the end of the try releases it.
        try (AppHost.SlowNetwork network = new AppHost.SlowNetwork("chatTemplate")) {
            mHost.tap(input.requireView().findViewById(R.id.mBtnSubmit));
            mHost.leave();
            // the analysis ends while the app is away
            network.letThrough();
            mHost.idle(3000);
        }
        // On return, the result screen must come to the front even though the analysis ended while
        // the app was away.
        mHost.comeBack(0);

        ExerciseResultActivity result = mHost.expectFront(ExerciseResultActivity.class);
        assertEquals(RUN, ((TextView) result.findViewById(R.id.mTvResultTitle1)).getText().toString());
        // its progress dialog has gone, and doesn't hold the diary when the user comes back
        assertNull(mHost.diary().getChildFragmentManager().findFragmentByTag("AnalysisText"));
    }

    @Test
    public void tappingAnEntryOpensItsStoredResult() throws Exception {
        mHost.logMeal(1, BREAKFAST);
        mHost.logExercise(RUN);

        mHost.tap(row(R.id.mRvBreakfast, 0));
        ScanResultActivity food = mHost.expectFront(ScanResultActivity.class);
        // A food row opens its stored result with RECOGNITION_DESC set to 1.
        assertEquals(1, food.getIntent().getIntExtra("RECOGNITION_DESC", 0));
        assertEquals("Boiled eggs & Toast", ((TextView) food.findViewById(R.id.mTvResultTitle)).getText().toString());
        // Back returns to the diary, so the exercise row can be tapped next.
        mHost.pressBack();

        mHost.tap(row(R.id.mRvExercise, 0));
        ExerciseResultActivity exercise = mHost.expectFront(ExerciseResultActivity.class);
        assertEquals(RUN, ((TextView) exercise.findViewById(R.id.mTvResultTitle1)).getText().toString());
    }

    @Test
    public void longPressDeletesAnEntryAndTheDayTotalsFollow() throws Exception {
        mHost.logMeal(1, BREAKFAST);
        mHost.logMeal(2, LUNCH);
        mHost.logExercise(RUN);

        MainHost.longPress(row(R.id.mRvBreakfast, 0));
        // the press asks, and opens no result screen under the question
        assertTrue(mHost.expectFront(MainActivity.class) == mHost.mMain);
        DialogFragment ask = MainHost.dialog(mHost.diary().getChildFragmentManager(), "DeleteNutrient");
        mHost.tap(ask.requireView().findViewById(R.id.mTvConfirm));
        mHost.idle(300);

        assertTrue(view(R.id.mIvBreakfast).isShown());
        assertFalse(view(R.id.mRvBreakfast).isShown());
        assertEquals("393", text(calorieCard(), R.id.mTvFood));
        assertEquals(393, today().mICalorie, 0.5);
        // Three logged entries minus the deleted one: the lunch and the run stay in NutrientLite.
        assertEquals(2, LitePal.findAll(NutrientLite.class).size());

        MainHost.longPress(row(R.id.mRvExercise, 0));
        ask = MainHost.dialog(mHost.diary().getChildFragmentManager(), "DeleteNutrient");
        mHost.tap(ask.requireView().findViewById(R.id.mTvConfirm));
        mHost.idle(300);
        assertEquals("0Cal", text(R.id.mTvExercise));
        assertEquals("0", text(calorieCard(), R.id.mTvExerciseBurned));
        assertEquals(0, today().mExerciseCalories, 0);
    }

    @Test
    public void rowReportIsSharedAndSavedFromItsResult() throws Exception {
        mHost.logMeal(1, BREAKFAST);
        mHost.tap(row(R.id.mRvBreakfast, 0));
        ScanResultActivity result = mHost.expectFront(ScanResultActivity.class);

        // The download option saves the report picture. The first MediaStore insert must carry the
        // share picture's file name as its display name.
        mHost.tap(result.findViewById(R.id.mBtnShare1));
        DialogFragment share = MainHost.dialog(result.getSupportFragmentManager(), "ShareReport");
        mHost.tap(share.requireView().findViewById(R.id.mDownloadLayout));
        mHost.idle(1500);
        assertTrue(ShadowToast.showedToast(mHost.mApp.getString(R.string.ReportSaved)));
        ContentValues saved = shadowOf(mHost.mApp.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(new File(ShareUtil.getSharePicPath()).getName(), saved.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));

        mHost.tap(result.findViewById(R.id.mBtnShare1));
        share = MainHost.dialog(result.getSupportFragmentManager(), "ShareReport");
        // The share option sends a chooser intent, caught by the host's record of outside intents.
        // Its inner ACTION_SEND carries a file-provider URI whose picture decodes with a height
        // above 0.
        mHost.tap(share.requireView().findViewById(R.id.mShareLayout));
        mHost.idle(1500);
        mHost.settle();
        Intent send = mHost.mOutside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.nutrition.ai.caloriecounter.fileprovider", picture.getAuthority());
        assertTrue(BitmapFactory.decodeStream(mHost.mApp.getContentResolver().openInputStream(picture)).getHeight() > 0);
    }

    @Test
    public void datePopupCopiesAnEntryToAPastDayButNotToAFutureOne() throws Exception {
        mHost.logMeal(1, BREAKFAST);
        mHost.tap(row(R.id.mRvBreakfast, 0));
        ScanResultActivity result = mHost.expectFront(ScanResultActivity.class);
        mHost.tap(result.findViewById(R.id.mBtnCopy));
        DialogFragment copy = MainHost.dialog(result.getSupportFragmentManager(), "SelectMeal");
        TextView date = copy.requireView().findViewById(R.id.mTvSelectDate);
        mHost.tap(date);
        View calendar = shadowOf(mHost.mApp).getLatestPopupWindow().getContentView();

        LocalDate today = LocalDate.now();
        // Tapping tomorrow on this month's grid leaves the label on "Today", so a future day
        // cannot be chosen.
        tapDay(calendar, today, today.plusDays(1));
        assertEquals("Today", date.getText().toString());
        LocalDate past = today.minusDays(1);
        // Today is the first cell only on a Sunday the 1st. Only then is yesterday on the previous
        // month's page, which is reached by swiping back.
        if (firstCell(today).equals(today)) {
            // a Sunday the 1st: yesterday is on last month's page
            MainHost.swipe((View) UserSteps.shownMonth(calendar).getParent(), false);
            tapDay(calendar, past, past);
        } else {
            tapDay(calendar, today, past);
        }
        assertEquals(DateUtil.formatDate6(past.getMonthValue(), past.getDayOfMonth()), date.getText().toString());
        // The entry is copied to the chosen day. Back then returns to the diary, where yesterday
        // must list the copied breakfast.
        mHost.tap(copy.requireView().findViewById(R.id.mBtnCopy));
        mHost.pressBack();

        mHost.tap(view(R.id.mImagePre));
        assertEquals(label(1), text(R.id.mTvDate));
        assertEquals(List.of("Boiled eggs & Toast|130g|235 Cal"), rows(R.id.mRvBreakfast));
        assertEquals("235Cal", text(R.id.mTvBreakfast));
    }

    /** Taps the day's cell on the calendar's page of the month that holds monthDay. */
    private static void tapDay(View calendar, LocalDate monthDay, LocalDate day) {
        // Worked: for a month whose 1st is a Wednesday, the grid starts three days earlier, so the
        // 10th has index 12, at column 5 of row 1. The tap lands in the centre of that cell on a 7
        // × 6 grid.
        View page = UserSteps.shownMonth(calendar);
        int index = (int) ChronoUnit.DAYS.between(firstCell(monthDay), day);
        int width = page.getWidth() / 7;
        int height = page.getHeight() / 6;
        float x = (index % 7) * width + width / 2f;
        float y = (index / 7) * height + height / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of the main looper runs so the tap's effect shows before the caller reads the
        // label.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The month grid starts on the Sunday on or before the 1st. */
    private static LocalDate firstCell(LocalDate monthDay) {
        LocalDate first = monthDay.withDayOfMonth(1);
        // getDayOfWeek runs from Monday = 1 to Sunday = 7, so % 7 turns Sunday into 0. A Sunday
        // 1st returns itself, and a Wednesday 1st goes back 3 days.
        return first.minusDays(first.getDayOfWeek().getValue() % 7);
    }

    private void recordWeight(String value) throws Exception {
        // Records on whichever day the diary shows, then waits until MainActivity is in front
        // again.
        mHost.tap(view(R.id.mBtnRecord));
        RecordWeightActivity record = mHost.expectFront(RecordWeightActivity.class);
        mHost.type(record.findViewById(R.id.mEditWeight), value);
        mHost.tap(record.findViewById(R.id.mTvSave));
        mHost.expectFront(MainActivity.class);
    }

    private CalorieLite today() {
        long date = DateUtil.getTodayDateLong();
        // Picks the stored row for DateUtil's today; get() throws if that day has no row.
        return LitePal.findAll(CalorieLite.class).stream().filter(c -> c.mDate == date).findFirst().get();
    }

    private View calorieCard() {
        return MainHost.child(mHost.diary(), HomeCalorieFragment.class).requireView();
    }

    /** Each row as "title|weight|total" (title|total where no weight shows). */
    private List<String> rows(int listId) {
        // Only rows that are laid out are read. The weight is added only when it is visible, and
        // weight and total are trimmed.
        RecyclerView list = (RecyclerView) view(listId);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder s = new StringBuilder(text(row, R.id.mTvTitle));
            if (row.findViewById(R.id.mTvWeight).getVisibility() == View.VISIBLE) {
                s.append('|').append(text(row, R.id.mTvWeight).trim());
            }
            rows.add(s.append('|').append(text(row, R.id.mTvTotal).trim()).toString());
        }
        return rows;
    }

    private View row(int listId, int position) {
        // Returns a laid-out child by index, which matches the list position only while every row
        // is on screen.
        return ((RecyclerView) view(listId)).getChildAt(position);
    }

    private static String label(int daysAgo) {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        // Packs the day as yyyyMMdd digits in a long, the form DateUtil.formatDate takes here.
        return DateUtil.formatDate(day.getYear() * 10000L + day.getMonthValue() * 100 + day.getDayOfMonth());
    }

    private View view(int id) {
        // Looks the id up in the diary's views through the host.
        return mHost.diaryView(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
