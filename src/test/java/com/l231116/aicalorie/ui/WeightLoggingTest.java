/*
 * Robolectric tests drive weight logging through the app's own screens: they tap views, follow the
 * activities each tap starts, then check both what the screens show and the WeightLite and
 * CalorieLite rows LitePal stored. Each test starts from a fresh device and ends by restarting the
 * process through AppHost, so no records, preferences or activities carry over. A UserSteps
 * profile first sets up a user with one weight record for today, which the tests then replace or
 * add to. The private helpers open screens from mMain, save a weight and read back lists, charts
 * and dialogs.
 */
package com.l231116.aicalorie.ui;

import static com.l231116.aicalorie.ui.UserSteps.dialog;
import static com.l231116.aicalorie.ui.UserSteps.dialogs;
import static com.l231116.aicalorie.ui.UserSteps.fragment;
import static com.l231116.aicalorie.ui.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.DeleteWeightDialog;
import com.l231116.aicalorie.dialog.GoalReachDialog;
import com.l231116.aicalorie.dialog.LoseEfficacyDialog;
import com.l231116.aicalorie.dialog.SelectDateDialog;
import com.l231116.aicalorie.dialog.SelectWeightDialog;
import com.l231116.aicalorie.dialog.WeightLimitDialog;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.allinone.AllInWeightFragment;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.SettingsFragment;
import com.l231116.aicalorie.ui.settings.GoalSettingActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * A returning user logs weight: the all-in-one screen's weight tab, the record screen, the weight
 * history, the goal check after a save, and the settings' weight row.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightLoggingTest {

    /**
     * Used to resolve string resources and read SPUtils preferences, so expected texts follow the
     * app's current locale.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Assigned at the start of each test from a UserSteps profile; openWeightTab and
     * recordFromHistory navigate from it, so it must be set before either is called.
     */
    private MainActivity mMain;

    @Before
    public void newDevice() throws Exception {
        UserSteps.newDevice();
    }

    @After
    public void endProcess() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void weightTabSavesInPoundsWithinTheirRange() throws Exception {
        // This profile's only record is 180 lbs for today, stored with mType 1;
        // assertOnlyWeight(1, 180f) below depends on that.
        mMain = UserSteps.loseInLbs();
        // Read before any save, so the later check measures only how much the new weight changed
        // today's target.
        float target = today().mNCalorie;
        AllInOneActivity host = openWeightTab();
        View tab = fragment(host, AllInWeightFragment.class).requireView();
        assertEquals(mApp.getString(R.string.lbs), text(tab, R.id.mTvValueType));
        // The hint repeats the stored weight, so an empty field is not read as zero.
        assertEquals("180", ((EditText) tab.findViewById(R.id.mEditWeight)).getHint().toString());

        // The pound bounds are 67 and 551: 66 is one below the low bound and 552 one above the
        // high bound, and each dialog names the bound it broke.
        enter(tab, "66");
        assertLimit(host, "67 lbs", R.string.WeightLimitLow);
        enter(tab, "552");
        assertLimit(host, "551 lbs", R.string.WeightLimitHigh);
        // Neither rejected value closed the tab or touched the stored record.
        assertFalse(host.isFinishing());
        assertOnlyWeight(1, 180f);

        // A valid entry for today replaces the existing record rather than adding a second one,
        // and closes the screen.
        enter(tab, "175.5");
        assertTrue(host.isFinishing());
        assertOnlyWeight(1, 175.5f);
        // Gives the app time to work out the day's calorie target again before it is read.
        AppHost.idle(500);
        // 4.5 lbs less is 2.04 kg less: 20.4 kcal of BMR, times 1.55 for a highly active man (the
        // day's target is worked out again in whole kcal, so within 3)
        assertEquals(target - 10 * 4.5f / 2.20462f * 1.55f, today().mNCalorie, 3f);
        // The diary shows the value and unit with no space between them.
        assertEquals("175.5lbs", text(fragment(mMain, DiaryFragment.class).requireView(), R.id.mTvWeighIn));

        host = openWeightTab();
        // An empty field closes the screen too, but saves nothing.
        enter(fragment(host, AllInWeightFragment.class).requireView(), "");
        assertTrue(host.isFinishing());
        assertOnlyWeight(1, 175.5f);
    }

    @Test
    public void recordScreenSavesKilogramsForThePickedDay() throws Exception {
        mMain = UserSteps.maintainInKg();
        AppHost.click(fragment(mMain, DiaryFragment.class).requireView().findViewById(R.id.mBtnRecord));
        RecordWeightActivity record = (RecordWeightActivity) AppHost.followStarts(mMain, 300, 10000);
        View save = record.findViewById(R.id.mTvSave);
        // Save stays disabled until the field holds text.
        assertFalse(save.isEnabled());
        assertEquals(mApp.getString(R.string.kg), text(record.getWindow().getDecorView(), R.id.mTvValueType));

        LocalDate day = LocalDate.now().minusDays(2);
        AppHost.click(record.findViewById(R.id.mDateLayout));
        SelectDateDialog picker = dialog(record, SelectDateDialog.class);
        UserSteps.pickDay(picker.requireView().findViewById(R.id.mCalendarView), day);
        AppHost.click(picker.requireView().findViewById(R.id.mBtnConfirm));
        // The same encoded day is compared with the label the picker set and with the mDate of the
        // saved row.
        long date = DateUtil.formatYMD2ymd(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        assertEquals(DateUtil.formatDate3(date), text(record.getWindow().getDecorView(), R.id.mTvDate));

        EditText input = record.findViewById(R.id.mEditWeight);
        // The kilogram bounds are 30 and 250; decimals count, so 29.9 and 250.5 each fall just
        // outside them.
        input.setText("29.9");
        assertTrue(save.isEnabled());
        AppHost.click(save);
        assertLimit(record, "30 kg", R.string.WeightLimitLow);
        input.setText("250.5");
        AppHost.click(save);
        assertLimit(record, "250 kg", R.string.WeightLimitHigh);
        // Only the profile's own record exists; neither rejected value was stored.
        assertEquals(1, LitePal.findAll(WeightLite.class).size());

        input.setText("63.4");
        AppHost.click(save);
        assertTrue(record.isFinishing());
        List<WeightLite> weights = LitePal.findAll(WeightLite.class);
        assertEquals(2, weights.size());
        // LitePal's findAll order is not relied on; the new row is picked out by its date.
        WeightLite saved = weights.get(0).mDate == date ? weights.get(0) : weights.get(1);
        assertEquals(date, saved.mDate);
        // mType 2 goes with kilogram values, as the settings test below also shows.
        assertEquals(2, saved.mType);
        assertEquals(63.4f, saved.mValue, 0f);
    }

    @Test
    public void historyListsChartsAddsAndDeletes() throws Exception {
        mMain = UserSteps.loseInLbs();
        AppHost.click(fragment(mMain, DiaryFragment.class).requireView().findViewById(R.id.mWeightLayout));
        WeightDescActivity history = (WeightDescActivity) AppHost.followStarts(mMain, 300, 10000);
        // A card reads "date|value", and the value is shown with one decimal place and a spaced
        // unit.
        assertEquals(List.of(DateUtil.formatDate3(DateUtil.getTodayDateLong()) + "|180.0 lbs"), cards(history));
        // A chart point reads "x:y". Today sits at x 90, and the record five days earlier sits at
        // x 85 below, so x counts days.
        assertEquals(List.of("90:180.0"), chart(history));
        // the only record stays
        longPress(history, 0);
        // A long press on the only remaining record opens no delete dialog.
        assertNull(dialog(history, DeleteWeightDialog.class));

        LocalDate day = LocalDate.now().minusDays(5);
        long date = DateUtil.formatYMD2ymd(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        AppHost.click(history.findViewById(R.id.mImageAddWeight));
        RecordWeightActivity record = (RecordWeightActivity) AppHost.followStarts(history, 300, 10000);
        AppHost.click(record.findViewById(R.id.mDateLayout));
        SelectDateDialog picker = dialog(record, SelectDateDialog.class);
        UserSteps.pickDay(picker.requireView().findViewById(R.id.mCalendarView), day);
        AppHost.click(picker.requireView().findViewById(R.id.mBtnConfirm));
        ((EditText) record.findViewById(R.id.mEditWeight)).setText("183");
        AppHost.click(record.findViewById(R.id.mTvSave));
        assertTrue(record.isFinishing());
        AppHost.idle(500);
        // Cards list the newest record first.
        assertEquals(List.of(DateUtil.formatDate3(DateUtil.getTodayDateLong()) + "|180.0 lbs",
                DateUtil.formatDate3(date) + "|183.0 lbs"), cards(history));
        // The chart runs oldest first, the reverse of the cards.
        assertEquals(List.of("85:183.0", "90:180.0"), chart(history));
        // 10 % around the weights, in the records' unit
        assertEquals("201.3", text(history.getWindow().getDecorView(), R.id.mTvLineChatY1));
        // The top label is 183 × 1.1 = 201.3 with no unit; the bottom label is 180 × 0.9 = 162,
        // shown whole and followed by the unit.
        assertEquals("162lbs", text(history.getWindow().getDecorView(), R.id.mTvLineChatY4));
        // the newest point is marked
        assertEquals(90f, ((LineChart) history.findViewById(R.id.mWeightLineChart)).getHighlight().getX(), 0f);

        // Card 1 is the older 183 lbs record, because the cards run newest first.
        longPress(history, 1);
        AppHost.click(dialog(history, DeleteWeightDialog.class).requireView().findViewById(R.id.mTvConfirm));
        AppHost.idle(500);
        // The deletion reaches the chart, the list and the database alike.
        assertEquals(List.of("90:180.0"), chart(history));
        assertEquals(1, cards(history).size());
        assertEquals(1, LitePal.findAll(WeightLite.class).size());
    }

    @Test
    public void reachingTheLoseGoalSaysSoOnceAndOffersANewGoal() throws Exception {
        mMain = UserSteps.loseInLbs();
        // This profile's lose goal is 160 lbs, so 160 reaches it exactly.
        WeightDescActivity history = recordFromHistory("160");
        // Counting the dialogs, not just finding one, shows the check ran once for this save.
        assertEquals(1, UserSteps.dialogs(history, GoalReachDialog.class));
        GoalReachDialog reached = dialog(history, GoalReachDialog.class);
        assertEquals(mApp.getString(R.string.GoalReachText1) + " 160.0lbs" + mApp.getString(R.string.GoalReachText2)
                + " 160.0lbs" + mApp.getString(R.string.GoalReachText3) + " 1 lbs " + mApp.getString(R.string.GoalReachText5),
                text(reached.requireView(), R.id.mTvGoalReachText));
        // the goal is now to keep the weight
        assertEquals(2, SPUtils.get(mApp, "USER_GOAL", 0));
        assertEquals(0, SPUtils.get(mApp, "PER_WEEKLY_GOAL", -1));
        // Today's CalorieLite row takes the change too, not only the preferences.
        assertEquals(0, today().mGoalType);

        // The button closes the dialog and opens the goal settings screen in front of the history.
        AppHost.click(reached.requireView().findViewById(R.id.mBtnSetNewGoal));
        assertNull(dialog(history, GoalReachDialog.class));
        Activity front = AppHost.followStarts(history, 300, 10000);
        assertTrue("front is " + front, front instanceof GoalSettingActivity);

        // 158 lbs is below the old goal again, but the goal has changed to keeping the weight, so
        // no dialog appears.
        recordFromHistory("158");
        assertEquals(0, UserSteps.dialogs(history, GoalReachDialog.class));
    }

    @Test
    public void losingBelowBmi171EndsTheLoseGoalOnce() throws Exception {
        mMain = UserSteps.loseInLbs();
        // 115 lbs at 5 ft 10 in is BMI 16.5
        WeightDescActivity history = recordFromHistory("115");
        // This weight also lies below the 160 lbs goal, yet only the BMI dialog appears, and it
        // switches the goal as well.
        assertEquals(1, UserSteps.dialogs(history, LoseEfficacyDialog.class));
        assertEquals(0, UserSteps.dialogs(history, GoalReachDialog.class));
        assertEquals(2, SPUtils.get(mApp, "USER_GOAL", 0));
        AppHost.click(dialog(history, LoseEfficacyDialog.class).requireView().findViewById(R.id.mTvConfirm));
        // The goal has already ended, so a lower weight raises neither dialog.
        recordFromHistory("114");
        assertEquals(0, UserSteps.dialogs(history, LoseEfficacyDialog.class));
    }

    @Test
    public void reachingTheGainGoalSaysSo() throws Exception {
        mMain = UserSteps.gainInLbs();
        // This profile's gain goal is 150 lbs; 149 is still short of it.
        WeightDescActivity history = recordFromHistory("149");
        assertEquals(0, UserSteps.dialogs(history, GoalReachDialog.class));
        recordFromHistory("150.5");
        // 150.5 lbs passes the goal, and the message uses a gain-specific phrase, GoalReachText4
        // in place of GoalReachText3.
        assertEquals(1, UserSteps.dialogs(history, GoalReachDialog.class));
        assertEquals(mApp.getString(R.string.GoalReachText1) + " 150.0lbs" + mApp.getString(R.string.GoalReachText2)
                + " 150.5lbs" + mApp.getString(R.string.GoalReachText4) + " 0.5 lbs " + mApp.getString(R.string.GoalReachText5),
                text(dialog(history, GoalReachDialog.class).requireView(), R.id.mTvGoalReachText));
        assertEquals(2, SPUtils.get(mApp, "USER_GOAL", 0));
    }

    @Test
    public void settingsWeightRowSavesTodaysWeight() throws Exception {
        mMain = UserSteps.loseInLbs();
        float target = today().mNCalorie;
        AppHost.click(mMain.findViewById(R.id.mRbTabSettings));
        View settings = fragment(mMain, SettingsFragment.class).requireView();
        // Settings shows the value with one decimal and no space before the unit.
        assertEquals("180.0lbs", text(settings, R.id.mTvWeight));
        AppHost.click(settings.findViewById(R.id.mWeightLayout));
        SelectWeightDialog picker = dialog(mMain, SelectWeightDialog.class);
        View wheels = picker.requireView();
        // The picker opens on the pound wheel at the stored 180.
        assertEquals("180", ((WheelView) wheels.findViewById(R.id.mWheelViewLBS)).getSelectedText());
        // Switching to kilograms swaps in two wheels: the whole part (80) and one decimal digit
        // (5) make 80.5.
        AppHost.click(wheels.findViewById(R.id.mTvKG));
        AppHost.chooseWheel(wheels.findViewById(R.id.mWheelViewKG1), "80");
        AppHost.chooseWheel(wheels.findViewById(R.id.mWheelViewKG2), "5");
        AppHost.click(wheels.findViewById(R.id.mTvSave));
        assertNull(dialog(mMain, SelectWeightDialog.class));
        // Waits for the save and the new calorie target before anything is checked.
        AppHost.idle(800);

        // The kilogram value replaces today's pound record and stores mType 2.
        assertOnlyWeight(2, 80.5f);
        assertEquals("80.5kg", text(settings, R.id.mTvWeight));
        // 81.65 kg before: 1.15 kg less is 11.5 kcal of BMR, times 1.55
        assertEquals(target - 10 * (180 / 2.20462f - 80.5f) * 1.55f, today().mNCalorie, 3f);
    }

    /**
     * Holds the history screen across calls in one test, so every save is checked on the same
     * activity and its dialogs can be counted there.
     */
    private WeightDescActivity mHistory;

    /** Today's weight, entered through the weight history's "+"; returns the history. */
    private WeightDescActivity recordFromHistory(String weight) throws Exception {
        // Only the first call opens the history from the diary's weight row; later calls reuse the
        // activity that is already open.
        if (mHistory == null) {
            AppHost.click(fragment(mMain, DiaryFragment.class).requireView().findViewById(R.id.mWeightLayout));
            mHistory = (WeightDescActivity) AppHost.followStarts(mMain, 300, 10000);
        }
        AppHost.click(mHistory.findViewById(R.id.mImageAddWeight));
        // Each call opens a new record screen; with no day picked, the weight is saved for today.
        RecordWeightActivity record = (RecordWeightActivity) AppHost.followStarts(mHistory, 300, 10000);
        ((EditText) record.findViewById(R.id.mEditWeight)).setText(weight);
        AppHost.click(record.findViewById(R.id.mTvSave));
        assertTrue(record.isFinishing());
        // Leaves time for the goal and BMI checks that follow a save to show their dialogs.
        AppHost.idle(800);
        return mHistory;
    }

    private static List<String> cards(WeightDescActivity history) {
        RecyclerView list = history.findViewById(R.id.mRvWeight);
        List<String> cards = new ArrayList<>();
        // Only the laid-out children are read, so this lists the cards on screen, not every item
        // in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(text(list.getChildAt(i), R.id.mTvDate) + "|" + text(list.getChildAt(i), R.id.mTvValue));
        }
        return cards;
    }

    private static List<String> chart(WeightDescActivity history) {
        LineChart chart = history.findViewById(R.id.mWeightLineChart);
        List<String> points = new ArrayList<>();
        // Reads the first data set only, with x cut to a whole number.
        for (Entry entry : chart.getData().getDataSets().get(0).getEntries()) {
            points.add((int) entry.getX() + ":" + entry.getY());
        }
        return points;
    }

    private static void longPress(WeightDescActivity history, int card) throws Exception {
        RecyclerView list = history.findViewById(R.id.mRvWeight);
        // The long press goes to the card's root layout, which is the view the delete action
        // listens on.
        list.getChildAt(card).findViewById(R.id.mItemRootLayout).performLongClick();
        AppHost.idle(100);
    }

    private AllInOneActivity openWeightTab() throws Exception {
        AppHost.click(mMain.findViewById(R.id.mRbTabScanner));
        AllInOneActivity host = (AllInOneActivity) AppHost.followStarts(mMain, 300, 10000);
        TabLayout tabs = host.findViewById(R.id.mTabLayout);
        // Tab 4 holds AllInWeightFragment, which weightTabSavesInPoundsWithinTheirRange then looks
        // up.
        AppHost.click(tabs.getTabAt(4).view);
        return host;
    }

    private static void enter(View page, String weight) {
        ((EditText) page.findViewById(R.id.mEditWeight)).setText(weight);
        AppHost.click(page.findViewById(R.id.mTvSave));
    }

    /** The limit dialog shows the bound; closing it leaves the screen open. */
    private void assertLimit(FragmentActivity screen, String bound, int text) {
        WeightLimitDialog limit = dialog(screen, WeightLimitDialog.class);
        assertNotNull(limit);
        // The dialog text is the format string with the bound, such as "67 lbs", filled in.
        assertEquals(String.format(mApp.getString(text), bound), text(limit.requireView(), R.id.mTvContent));
        AppHost.click(limit.requireView().findViewById(R.id.mTvConfirm));
        assertNull(dialog(screen, WeightLimitDialog.class));
        // Closing the limit dialog must leave the screen open, so the user can correct the value.
        assertFalse(screen.isFinishing());
    }

    private static void assertOnlyWeight(int unit, float value) {
        // Exactly one row, dated today, in the given unit type and with the exact value.
        List<WeightLite> weights = LitePal.findAll(WeightLite.class);
        assertEquals(1, weights.size());
        assertEquals(DateUtil.getTodayDateLong(), weights.get(0).mDate);
        assertEquals(unit, weights.get(0).mType);
        assertEquals(value, weights.get(0).mValue, 0f);
    }

    private static CalorieLite today() {
        // Scans every row for today's date and throws an AssertionError if there is none, so a
        // missing day fails the test plainly.
        for (CalorieLite day : LitePal.findAll(CalorieLite.class)) {
            if (day.mDate == DateUtil.getTodayDateLong()) {
                return day;
            }
        }
        throw new AssertionError("no day today");
    }
}
