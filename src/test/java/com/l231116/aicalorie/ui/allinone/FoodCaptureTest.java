/*
 * Runs the text route into the analysis end to end under Robolectric and checks the result
 * screen's table, nutrients, rings and insights against what BackendServer answers. It then
 * follows the result onward: changing the portion and meal slot, logging it to LitePal and the
 * diary, and copying a stored entry to yesterday before deleting it. It also saves the report
 * image into DeviceGallery and shares it through a chooser. CaptureHost does the taps, waits and
 * time steps, and records opened activities in mOpened and outgoing intents in mOutside. The
 * private helpers at the end log a meal, reopen it from the diary and tap a day in the calendar
 * popup.
 */
package com.l231116.aicalorie.ui.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.l231116.aicalorie.ui.allinone.CaptureHost.items;
import static com.l231116.aicalorie.ui.allinone.CaptureHost.nutrients;
import static com.l231116.aicalorie.ui.allinone.CaptureHost.ring;
import static com.l231116.aicalorie.ui.allinone.CaptureHost.rows;
import static com.l231116.aicalorie.ui.allinone.CaptureHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.dialog.CalorieAnalysisDialog;
import com.l231116.aicalorie.dialog.DeleteNutrientDialog;
import com.l231116.aicalorie.dialog.SelectMealDialog;
import com.l231116.aicalorie.dialog.ShareReportDialog;
import com.l231116.aicalorie.dialog.SelectDiningWithDialog;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.widget.CustomCalendarView;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.UserSteps;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ShareUtil;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * A returning user logs food from the scanner button: text, album, photo and barcode, through the
 * analysis (backend stand-in) to the result screen and the diary.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FoodCaptureTest {

    /**
     * A fresh host is made before each test. The tests reach the app, the main screen and the
     * recorded screens and intents through it.
     */
    private CaptureHost mHost;

    @AfterClass
    public static void stopServer() throws Exception {
        BackendServer.stop(); // the tests after these find no server, as without them
    }

    @Before
    public void returningUser() throws Exception {
        // A new host per test, so each test's navigation starts from the same returning-user
        // setup.
        mHost = CaptureHost.returningUser();
    }

    @Test
    public void textMealIsAnalysedWithItemsTotalsRingsAndInsights() throws Exception {
        AllInOneActivity capture = mHost.scanner();
        // Tab 1 is the text page. Submitting it empty only shows the NoInputProvided toast, and
        // the scanner stays in front and is not finishing.
        mHost.tab(capture, 1);
        View text = CaptureHost.page(capture, 1);
        mHost.tap(text.findViewById(R.id.mBtnSubmit));
        assertEquals(capture.getString(R.string.NoInputProvided), ShadowToast.getTextOfLatestToast());
        mHost.settle();
        assertTrue(mHost.front() == capture && !capture.isFinishing());

        mHost.type(text.findViewById(R.id.mEditInput), "two eggs and a slice of toast");
        mHost.tap(text.findViewById(R.id.mBtnSubmit));
        ScanResultActivity result = mHost.fullResult();
        // Once text is submitted, the scanner is destroyed on the way to the result screen.
        assertTrue(capture.isDestroyed());

        assertEquals("Eggs & Toast", text(result, R.id.mTvResultTitle));
        // The header row comes first, then one row per food, then the sums: 100 + 30 = 130 g and
        // 155 + 80 = 235 Cal.
        assertEquals(Arrays.asList("Food|Weight|Calories", "Eggs|100g|155 Cal", "Toast|30g|80 Cal",
                "Total|130g|235 Cal"), rows(result.findViewById(R.id.mRvFoodItems)));
        assertEquals(Arrays.asList("~16g", "~16g", "~12g", "~0.8g"), nutrients(result));
        // the rings: the day's calories, then each nutrient's share of 16 + 16 + 12 + 0.8 g
        assertEquals(Math.round(235 / DiaryHelper.getTotalCalorie() * 100) + "%", ring(result, R.id.mCircleView0));
        // Each ring is that nutrient over 44.8 g: 16 / 44.8 = 35.7% rounds to 36%, 12 / 44.8 =
        // 26.8% rounds to 27%, and 0.8 / 44.8 = 1.8% rounds to 2%.
        assertEquals(Arrays.asList("36%", "36%", "27%", "2%"), Arrays.asList(ring(result, R.id.mCircleView1),
                ring(result, R.id.mCircleView2), ring(result, R.id.mCircleView3), ring(result, R.id.mCircleView4)));
        assertTrue(result.findViewById(R.id.mCircleView4).isShown());
        assertEquals(2, ((RecyclerView) result.findViewById(R.id.mRvFoodProgress)).getAdapter().getItemCount());
        // The brief opens with the same totals as the table's last row.
        assertTrue(text(result, R.id.mTvNutritionalBrief).startsWith("About 235 Cal in 130 g"));
        // XQ1: positives, benefits, negatives, risks; XQ2: pairing, mood, digestibility, swaps
        assertTrue(text(result, R.id.mTvPotentialBenefits).contains("Eggs provides vitamin B12"));
        assertEquals(Arrays.asList("Protein|~16g"), items(result.findViewById(R.id.mRvPositives)));
        // The 46% fits 12 g of fat at 9 Cal per gram against the 235 Cal total: 108 / 235 = 0.46.
        assertTrue(text(result, R.id.mTvRiskFactors).startsWith("Fat gives 46% of the energy"));
        assertTrue(text(result, R.id.mTvRecommendations).startsWith("Add a side salad"));
        assertTrue(text(result, R.id.mTvDigestibility).contains("Fat ~12g"));
        assertEquals(2, ((RecyclerView) result.findViewById(R.id.mRvHealthy)).getAdapter().getItemCount());
        // an unpaid user reads them under masks
        assertTrue(result.findViewById(R.id.mBlurPositivesView).isShown());
        assertTrue(result.findViewById(R.id.mBlurRiskFactorsView).isShown());
        assertTrue(result.findViewById(R.id.mBlurMoodView).isShown());
    }

    /** The answer comes only after the dialog's wait has run out: one result screen, the failed one. */
    @Test
    public void anAnswerAfterTheWaitRanOutOpensNoSecondResult() throws Exception {
        // Answers to "chatTemplate" are held back until letThrough. The try block closes the
        // wrapper whether or not the checks inside pass.
        try (AppHost.SlowNetwork network = new AppHost.SlowNetwork("chatTemplate")) {
            mHost.submitText("two eggs and a slice of toast");
            // Clock time is advanced until the result screen comes to the front, showing its error
            // layout.
            mHost.fastForward(() -> mHost.front() instanceof ScanResultActivity, "the wait to run out");
            assertTrue(mHost.front().findViewById(R.id.mErrorLayout).isShown());
            // The late answer is released and given two seconds to arrive and be handled.
            network.letThrough();
            mHost.idle(2000);
            mHost.settle();
        }
        // ScanResultActivity appears once among the opened screens, so the late answer started no
        // second one.
        assertEquals(1, Collections.frequency(mHost.mOpened, ScanResultActivity.class));
    }

    @Test
    public void aFractionFromTheMinusButtonStaysWhenTheFieldIsLeftUnchanged() throws Exception {
        ScanResultActivity result = mHost.analyseText("two eggs and a slice of toast");
        RecyclerView table = result.findViewById(R.id.mRvFoodItems);

        // From one serving, minus gives 3/4: 100 g × 0.75 = 75 g and 155 × 0.75 = 116.25, shown as
        // 116.2. After a change the calories have no space before "Cal".
        mHost.tap(result.findViewById(R.id.mImageReduce));
        mHost.idle(300);
        assertEquals("3/4", text(result, R.id.mEditServing));
        assertEquals("Eggs|75g|116.2Cal", rows(table).get(1));
        // Tapping the overlay opens the keyboard, and closing it without typing must keep the
        // fraction and the scaled row as they were.
        mHost.tap(result.findViewById(R.id.mEditEmptyView));
        mHost.keyboard(result, true);
        mHost.keyboard(result, false);
        mHost.idle(300);
        assertEquals("3/4", text(result, R.id.mEditServing));
        assertEquals("Eggs|75g|116.2Cal", rows(table).get(1));
    }

    @Test
    public void portionAndMealSlotAreLoggedToTheDiary() throws Exception {
        ScanResultActivity result = mHost.analyseText("two eggs and a slice of toast");
        RecyclerView table = result.findViewById(R.id.mRvFoodItems);

        // Plus from one serving gives 2.0: 200 g and 310 Cal for Eggs, 60 g and 160 Cal for Toast,
        // so 260 g and 470 Cal in total. The nutrients double and lose their "~".
        mHost.tap(result.findViewById(R.id.mImageAdd));
        mHost.idle(300);
        assertEquals("2.0", text(result, R.id.mEditServing));
        assertEquals(Arrays.asList("Food|Weight|Calories", "Eggs|200g|310Cal", "Toast|60g|160Cal",
                "Total|260g|470Cal"), rows(table));
        assertEquals(Arrays.asList("32g", "32g", "24g", "1.6g"), nutrients(result));
        // From 2.0, minus goes back to 1.0, whereas from 1 it goes to 3/4.
        mHost.tap(result.findViewById(R.id.mImageReduce));
        mHost.idle(300);
        assertEquals("1.0", text(result, R.id.mEditServing));
        assertEquals("Eggs|100g|155Cal", rows(table).get(1));
        // one and a half servings, typed: applied when the keyboard goes
        mHost.tap(result.findViewById(R.id.mEditEmptyView));
        mHost.keyboard(result, true);
        mHost.type(result.findViewById(R.id.mEditServing), "1.5");
        mHost.keyboard(result, false);
        mHost.idle(300);
        // 1.5 × 155 = 232.5 and 1.5 × 80 = 120 make 352.5 Cal, and 150 + 45 = 195 g.
        assertEquals(Arrays.asList("Food|Weight|Calories", "Eggs|150g|232.5Cal", "Toast|45g|120Cal",
                "Total|195g|352.5Cal"), rows(table));
        assertEquals(Arrays.asList("24g", "24g", "18g", "1.2g"), nutrients(result));
        assertEquals(Math.round(352.5f / DiaryHelper.getTotalCalorie() * 100) + "%", ring(result, R.id.mCircleView0));

        // another meal than the one the hour gave
        String[] meals = {"Snacks", "Breakfast", "Lunch", "Dinner"};
        // Indexes follow the meals array: 0 Snacks, 1 Breakfast, 2 Lunch, 3 Dinner. Dinner is
        // picked unless the hour already gave slot 3, then Lunch, so the choice always differs
        // from the default.
        int meal = DiaryHelper.getDiningWith() == 3 ? 2 : 3;
        mHost.tap(result.findViewById(R.id.mTvSelectMode1B));
        SelectDiningWithDialog slot = CaptureHost.dialog(result, SelectDiningWithDialog.class);
        // The wheel is turned to the meal's name, and Save writes it back into the label on the
        // result screen.
        AppHost.chooseWheel(slot.requireView().findViewById(R.id.mWheelView), meals[meal]);
        mHost.tap(slot.requireView().findViewById(R.id.mTvSave));
        assertEquals(meals[meal], text(result, R.id.mTvSelectMode1B));

        // Logging goes back to the main screen and stores one NutrientLite with the chosen slot
        // index, today's date and mType 1.
        mHost.tap(result.findViewById(R.id.mBtnAddDiet));
        mHost.expectFront(MainActivity.class);
        List<NutrientLite> saved = LitePal.findAll(NutrientLite.class);
        assertEquals(1, saved.size());
        assertEquals(meal, saved.get(0).mDiningWith);
        assertEquals(DateUtil.getTodayDateLong(), saved.get(0).mDate);
        assertEquals(1, saved.get(0).mType);
        // the insights are stored with it: six XQ1 sections and four XQ2 ones
        assertEquals(10, saved.get(0).mExtendedData.size());
        // The day's total is the 1.5-serving figure, not the original 235.
        assertEquals(352.5f, CalorieHelper.getDataByDate(DateUtil.getTodayDateLong()).mICalorie, 0.01f);
        // the diary lists it under that meal, with its calories
        int[] totals = {R.id.mTvSnacks, R.id.mTvBreakfast, R.id.mTvLunch, R.id.mTvDinner};
        int[] lists = {R.id.mRvSnacks, R.id.mRvBreakfast, R.id.mRvLunch, R.id.mRvDinner};
        // The totals and lists arrays use the same slot order as meals, so one index picks the
        // label and list for the chosen meal.
        assertEquals("352.5Cal", text(mHost.mMain, totals[meal]));
        View row = ((RecyclerView) mHost.mMain.findViewById(lists[meal])).getChildAt(0);
        assertEquals("Eggs & Toast", ((TextView) row.findViewById(R.id.mTvTitle)).getText().toString());
        assertEquals("352.5Cal", ((TextView) row.findViewById(R.id.mTvTotal)).getText().toString());
    }

    @Test
    public void storedResultIsCopiedToAnotherDayAndMealAndDeleted() throws Exception {
        logMeal("a bowl of oatmeal and a banana");
        // logMeal leaves the slot the hour chose, so this index names the diary list the entry
        // sits in.
        int meal = DiaryHelper.getDiningWith();
        long today = DateUtil.getTodayDateLong();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Builds yesterday's date in the same long form as mDate and getTodayDateLong.
        long yesterdayDate = DateUtil.formatYMD2ymd(yesterday.getYear(), yesterday.getMonthValue(), yesterday.getDayOfMonth());
        // Read before the copy, so the later check can add exactly the meal's 270 Cal.
        float yesterdayBefore = CalorieHelper.getDataByDate(yesterdayDate).mICalorie;

        ScanResultActivity stored = openFromDiary(meal);
        // a stored result shows its figures and insights at once
        assertEquals("Oatmeal & Banana", text(stored, R.id.mTvResultTitle));
        // Index 3 is the Total row: after the header and the two foods.
        assertEquals("Total|360g|270 Cal", rows(stored.findViewById(R.id.mRvFoodItems)).get(3));
        assertTrue(stored.findViewById(R.id.mNutrientLayout).isShown());
        assertTrue(stored.findViewById(R.id.mMoodLayout).isShown());

        // copy to yesterday's lunch (or dinner, when it was logged at lunch)
        String[] meals = {"Snacks", "Breakfast", "Lunch", "Dinner"};
        int copyMeal = meal == 2 ? 3 : 2;
        mHost.tap(stored.findViewById(R.id.mBtnCopy));
        SelectMealDialog copy = CaptureHost.dialog(stored, SelectMealDialog.class);
        mHost.tap(copy.requireView().findViewById(R.id.mTvSelectDate));
        // The date button opens a popup window, and pickDay taps yesterday in its calendar.
        pickDay(shadowOf(mHost.mApp).getLatestPopupWindow().getContentView().findViewById(R.id.mCalendarView), yesterday);
        assertEquals(DateUtil.formatDate6(yesterday.getMonthValue(), yesterday.getDayOfMonth()),
                ((TextView) copy.requireView().findViewById(R.id.mTvSelectDate)).getText().toString());
        AppHost.chooseWheel(copy.requireView().findViewById(R.id.mWheelView), meals[copyMeal]);
        mHost.tap(copy.requireView().findViewById(R.id.mBtnCopy));
        assertEquals(stored.getString(R.string.FoodDetailsCopiedSuccessfully), ShadowToast.getTextOfLatestToast());
        List<NutrientLite> saved = LitePal.findAll(NutrientLite.class);
        // The copy is the second record. It carries the original's mDataV3 but yesterday's date
        // and the other slot, and yesterday's total grows by 270.
        assertEquals(2, saved.size());
        assertEquals(yesterdayDate, saved.get(1).mDate);
        assertEquals(copyMeal, saved.get(1).mDiningWith);
        assertEquals(saved.get(0).mDataV3, saved.get(1).mDataV3);
        assertEquals(yesterdayBefore + 270, CalorieHelper.getDataByDate(yesterdayDate).mICalorie, 0.01f);

        // "Try another" on a diary entry: the diary's own text analysis opens again
        mHost.tap(stored.findViewById(R.id.mBtnTryAnother));
        mHost.expectFront(MainActivity.class);
        // Time is let pass after the main screen returns, before the text analysis dialog is
        // looked for.
        mHost.idle(600);
        assertNotNull(CaptureHost.dialog(mHost.mMain, CalorieAnalysisDialog.class));
        // The dialog is closed so the diary can be tapped again.
        mHost.tap(CaptureHost.dialog(mHost.mMain, CalorieAnalysisDialog.class).requireView().findViewById(R.id.mImageClose));

        // delete: gone from the store, the day's calories and the diary
        stored = openFromDiary(meal);
        mHost.tap(stored.findViewById(R.id.mBtnDelete));
        mHost.tap(CaptureHost.dialog(stored, DeleteNutrientDialog.class).requireView().findViewById(R.id.mTvConfirm));
        mHost.expectFront(MainActivity.class);
        saved = LitePal.findAll(NutrientLite.class);
        assertEquals(1, saved.size());
        assertEquals(yesterdayDate, saved.get(0).mDate);
        // The deleted entry was today's only one, so today's calories drop back to 0. Yesterday's
        // copy is the record that remains.
        assertEquals(0, CalorieHelper.getDataByDate(today).mICalorie, 0.01f);
        // The meal's list is hidden once it has no entries.
        assertEquals(View.GONE, mHost.mMain.findViewById(MEAL_LISTS[meal]).getVisibility());
    }

    @Test
    public void reportImageIsSavedToTheGalleryAndShared() throws Exception {
        // Installed before the save, so the app's insert and file writes reach this gallery.
        DeviceGallery gallery = DeviceGallery.install(new File(Environment.getExternalStorageDirectory(), "gallery"));
        ScanResultActivity result = mHost.analyseText("a bowl of soup and a slice of bread");

        // save: the report as a PNG in the gallery's DCIM, no longer pending
        mHost.tap(result.findViewById(R.id.mBtnShare2));
        mHost.tap(CaptureHost.dialog(result, ShareReportDialog.class).requireView().findViewById(R.id.mDownloadLayout));
        // The row count is polled until the saved report's row appears, and only then is the toast
        // checked.
        mHost.waitFor(() -> gallery.rows().size() == 1, "the saved report");
        assertEquals(result.getString(R.string.ReportSaved), ShadowToast.getTextOfLatestToast());
        File report = new File(ShareUtil.getSharePicPath());
        assertEquals(1, gallery.rows().size());
        Map<String, Object> row = gallery.rows().get(0);
        assertEquals(0, ((Number) row.get(MediaStore.Images.Media.IS_PENDING)).intValue());
        // The folder includes the report's name, so DeviceGallery places the file at
        // storage/DCIM/<report name>/<display name>.
        assertEquals("DCIM/" + report.getName(), row.get(MediaStore.Images.Media.RELATIVE_PATH));
        Bitmap saved = BitmapFactory.decodeFile((String) row.get(MediaStore.Images.Media.DATA));
        Bitmap drawn = BitmapFactory.decodeFile(report.getPath());
        // The width matches the window, and the height matches the drawn report. The height is
        // greater than the width, so the image is a tall strip.
        assertEquals(result.getWindow().getDecorView().getWidth(), saved.getWidth());
        assertEquals(drawn.getHeight(), saved.getHeight());
        assertTrue(saved.getHeight() > saved.getWidth());

        // share: the report through the app's file provider, to the app the user picks
        mHost.tap(result.findViewById(R.id.mBtnShare2));
        mHost.tap(CaptureHost.dialog(result, ShareReportDialog.class).requireView().findViewById(R.id.mShareLayout));
        // mOutside collects intents sent outside the app, and the newest one has to be the
        // chooser.
        mHost.waitFor(() -> Intent.ACTION_CHOOSER.equals(mHost.mOutside.get(mHost.mOutside.size() - 1).getAction()), "the chooser");
        Intent chooser = mHost.mOutside.get(mHost.mOutside.size() - 1);
        // The chooser wraps the ACTION_SEND intent, which carries the report URI as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.nutrition.ai.caloriecounter.fileprovider", stream.getAuthority());
        // Reading the URI through the resolver returns the same image as the drawn report, checked
        // by its height.
        try (InputStream in = mHost.mApp.getContentResolver().openInputStream(stream)) {
            assertEquals(drawn.getHeight(), BitmapFactory.decodeStream(in).getHeight());
        }
    }

    /**
     * Diary lists by slot index, in the same order as the meals arrays in the tests.
     */
    private static final int[] MEAL_LISTS = {R.id.mRvSnacks, R.id.mRvBreakfast, R.id.mRvLunch, R.id.mRvDinner};

    /** Analyses the meal from the scanner's text tab and logs it (Log meal): back to the diary. */
    private void logMeal(String meal) throws Exception {
        ScanResultActivity result = mHost.analyseText(meal);
        mHost.tap(result.findViewById(R.id.mBtnAddDiet));
        mHost.expectFront(MainActivity.class);
    }

    /** Taps the first entry of the meal in the diary: its stored result. */
    private ScanResultActivity openFromDiary(int meal) throws Exception {
        // Child 0 is the list's first shown row, and tapping its root opens the stored result.
        RecyclerView list = mHost.mMain.findViewById(MEAL_LISTS[meal]);
        mHost.tap(list.getChildAt(0).findViewById(R.id.mItemRootLayout));
        return mHost.expectFront(ScanResultActivity.class);
    }

    /**
     * Taps the day in the date popup's calendar; when the month shown doesn't hold it, swipes back a
     * month first.
     */
    private void pickDay(CustomCalendarView calendar, LocalDate day) throws Exception {
        // The calendar's month pages sit in a ViewPager somewhere among its children.
        ViewPager months = findPager(calendar);
        LocalDate month = LocalDate.now();
        // The grid starts on the Sunday on or before the 1st. getDayOfWeek runs from 1 (Monday) to
        // 7 (Sunday), so % 7 gives the days to step back: a Wednesday 1st steps back 3 days, and a
        // Sunday 1st steps back 7 % 7 = 0.
        LocalDate gridStart = month.withDayOfMonth(1).minusDays(month.withDayOfMonth(1).getDayOfWeek().getValue() % 7);
        // Yesterday is usually in the current month's grid, either in it or among the leading
        // days. It falls before the grid only when today is a 1st that starts the grid, for
        // example a Sunday the 1st.
        if (day.isBefore(gridStart)) {
            // Switches to the previous month page at once, without the smooth scroll, then lets
            // the page settle.
            months.setCurrentItem(months.getCurrentItem() - 1, false);
            mHost.idle(300);
            month = month.minusMonths(1);
            gridStart = month.withDayOfMonth(1).minusDays(month.withDayOfMonth(1).getDayOfWeek().getValue() % 7);
        }
        View page = UserSteps.shownMonth(calendar);
        // The grid has 7 columns and 6 rows, and the tap lands in the middle of the day's cell.
        // Index 9, for example, is column 2 and row 1, giving x = 2.5 × itemWidth and y = 1.5 ×
        // itemHeight.
        int index = (int) ChronoUnit.DAYS.between(gridStart, day);
        int itemWidth = page.getWidth() / 7;
        int itemHeight = page.getHeight() / 6;
        float x = (index % 7) * itemWidth + itemWidth / 2f;
        float y = (index / 7) * itemHeight + itemHeight / 2f;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        mHost.idle(300);
    }

    /**
     * Searches depth first and returns the first ViewPager found, or null when there is none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
