/*
 * Drives goal changes end to end. Each test passes the guide, opens the goals page from Settings,
 * and from there opens the goal editor. The editor's current page is the visible fragment in
 * mFrameLayout, and its Next button advances, checks or saves. After saving, the tests check the
 * stored preferences, today's CalorieLite row, and the text on both the goals page and the
 * Settings tab. openUserGoal must run before openGoalSetting, and both before the step helpers,
 * since they fill mSettings, mGoals and mSetting. MAINTAIN is the expected maintenance target for
 * the guide's answers.
 */
package com.l231116.aicalorie.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.WorkoutRoutineAdapter;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.ui.guide.GuideGoalFragment;
import com.l231116.aicalorie.ui.guide.WeeklyGoalsFragment;
import com.l231116.aicalorie.ui.guide.WeightGoalFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.SettingsFragment;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Goals from the Settings tab: UserGoalActivity shows them, GoalSettingActivity changes them and
 * today's calorie target follows.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalSettingsTest {

    /** The guide's answers: a woman of 25, 5 ft 4 in (162 whole cm), 130 lbs, not active (x1.2). */
    private static final float MAINTAIN = (10 * 130 / 2.20462f + 6.25f * 162 - 5 * 25 - 161) * 1.2f;

    private final Context mApp = RuntimeEnvironment.getApplication();
    private SettingsFragment mSettings;
    /**
     * Set by openUserGoal. It stays open under the editor, so its text can be checked after each
     * save.
     */
    private UserGoalActivity mGoals;
    /**
     * The goal editor, replaced by each openGoalSetting call; next, tap, wheel, wheelText, page
     * and dialog all act on it.
     */
    private GoalSettingActivity mSetting;

    @Test
    public void goalChangesShowAndTodaysTargetFollows() throws Exception {
        openUserGoal();
        assertEquals("130.0lbs", text(mGoals, R.id.mTvWeight));
        assertEquals(mApp.getString(R.string.MaintainWeight), text(mGoals, R.id.mTvWeightGoal));
        // Maintain has no weekly rate, so that row is hidden.
        assertEquals(View.GONE, mGoals.findViewById(R.id.mTvPerWeeklyGoal).getVisibility());

        // lose, to 120 lbs, 0.5 lbs a week (220 kcal a day less)
        openGoalSetting();
        tap(R.id.mLoseWeightLayout);
        next();
        // When losing, the weight wheel starts one pound under today's 130 lbs.
        assertEquals("129", wheelText(R.id.mWheelViewLBS));
        wheel(R.id.mWheelViewLBS, "120");
        next();
        // After the weight page comes the weekly rate page, the last one, so its Next button reads
        // Save.
        assertTrue(page() instanceof WeeklyGoalsFragment);
        assertEquals(mApp.getString(R.string.Save), text(mSetting, R.id.mBtnNext));
        next();
        // Saving runs on an io thread, so the test waits for the editor to finish before reading
        // stored values.
        SettingsSteps.until("saved (on an io thread)", mSetting::isFinishing);
        assertEquals(1, SPUtils.get(mApp, "USER_GOAL", -1));
        // GOAL_WEIGHT keeps the unit and the value together, as "1|120".
        assertEquals("1|120", SPUtils.get(mApp, "GOAL_WEIGHT", ""));
        assertEquals(0x0101, SPUtils.get(mApp, "PER_WEEKLY_GOAL", -1));
        CalorieLite today = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());
        // Today's row gets the same rate code as the stored preference, so today's target changes
        // at once, not only on later days.
        assertEquals(0x0101, today.mGoalType);
        // Worked: 1300/2.20462 = 589.67, plus 1012.5, minus 125 and 161, gives 1316.17; times 1.2
        // that is 1579.41. With the 220 kcal cut the target is 1359.41.
        assertEquals(MAINTAIN - 220, today.mNCalorie, 0.05f);
        String rate = mApp.getString(R.string.Lose) + " 0.5lbs " + mApp.getString(R.string.PerWeek);
        assertEquals(mApp.getString(R.string.LoseWeight), text(mGoals, R.id.mTvWeightGoal));
        assertEquals(rate, text(mGoals, R.id.mTvPerWeeklyGoal));
        assertEquals("120.0lbs", text(mGoals, R.id.mTvGoalWeight));
        // The Settings tab's goal row shows the same rate text as the goals page, without being
        // reopened.
        assertEquals(rate, ((TextView) SettingsSteps.view(mSettings, R.id.mTvGoals)).getText().toString());

        // back to maintain: saved at once, today's target loses the 220 kcal cut
        openGoalSetting();
        // Maintain needs no weight or rate, so a single Next saves and closes the editor.
        tap(R.id.mMaintainWeightLayout);
        next();
        SettingsSteps.until("saved", mSetting::isFinishing);
        assertEquals(2, SPUtils.get(mApp, "USER_GOAL", -1));
        assertEquals(0, SPUtils.get(mApp, "PER_WEEKLY_GOAL", -1)); // later days: no old rate
        today = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());
        // Today's row drops its rate code to 0, and its target returns to MAINTAIN, about 1579.41
        // kcal.
        assertEquals(0, today.mGoalType);
        assertEquals(MAINTAIN, today.mNCalorie, 0.05f);
        assertEquals(mApp.getString(R.string.MaintainWeight), text(mGoals, R.id.mTvWeightGoal));
        assertEquals(mApp.getString(R.string.MaintainWeight),
                ((TextView) SettingsSteps.view(mSettings, R.id.mTvGoals)).getText().toString());
    }

    @Test
    public void goalWeightChecksSendBackOrWarn() throws Exception {
        openUserGoal();
        openGoalSetting();
        next(); // no goal picked yet
        // Next with no goal picked shows ChooseOption; confirming it leaves the editor on the goal
        // choice.
        AppHost.click(dialog("ChooseOption").findViewById(R.id.mTvConfirm));
        assertTrue(page() instanceof GuideGoalFragment);

        // losing to more than today's 130 lbs: back to the goal choice, the goal kept
        tap(R.id.mLoseWeightLayout);
        next();
        // 131 lbs is above today's 130, so it is not a loss.
        wheel(R.id.mWheelViewLBS, "131");
        next();
        // Confirming GoalReasonable returns to the goal choice with lose still picked, so one Next
        // goes back to the weight page, where 131 is kept.
        AppHost.click(dialog("GoalReasonable").findViewById(R.id.mTvConfirm));
        assertTrue(page() instanceof GuideGoalFragment);
        next();
        assertEquals("131", wheelText(R.id.mWheelViewLBS));

        // 5 ft 4 in: BMI 18.6 is 108.4 lbs and 17.1 is 99.6 lbs; 105 lbs warns once, with 109
        wheel(R.id.mWheelViewLBS, "105");
        next();
        // BMILower186 only warns. Dismissing it leaves the 109 tip on the weight page, and the
        // next Next moves on to the rate page.
        View low = dialog("BMILower186");
        assertTrue(((TextView) low.findViewById(R.id.mTvContent)).getText().toString().contains("109"));
        AppHost.click(low.findViewById(R.id.mTvDismiss));
        assertTrue(((TextView) page().requireView().findViewById(R.id.mTvBomTipText)).getText().toString().contains("109"));
        next();
        assertTrue(page() instanceof WeeklyGoalsFragment);

        // below BMI 17.1: back to the goal choice; nothing was saved
        AppHost.click(mSetting.findViewById(R.id.mImageBack));
        assertTrue(page() instanceof WeightGoalFragment);
        wheel(R.id.mWheelViewLBS, "95");
        next();
        // Under the lower bound, confirming BMILower171 sends the editor back to the goal choice.
        AppHost.click(dialog("BMILower171").findViewById(R.id.mTvConfirm));
        assertTrue(page() instanceof GuideGoalFragment);
        // The guide's maintain goal, stored as 2, is unchanged because this test never reached
        // Save.
        assertEquals(2, SPUtils.get(mApp, "USER_GOAL", -1));
    }

    @Test
    public void levelRowsCountTheGoalAfterARestart() throws Exception {
        openUserGoal();
        openGoalSetting();
        tap(R.id.mLoseWeightLayout);
        next();
        wheel(R.id.mWheelViewLBS, "120");
        next();
        next(); // 0.5 lbs a week
        SettingsSteps.until("saved", mSetting::isFinishing);

        // the app starts again the same day
        SettingsSteps.newProcess();
        // Starts the app from the launcher in the new process, on the same day as the saved goal.
        AppHost.startFromLauncher(2000, 60000);
        mSettings = SettingsSteps.openSettings(AppHost.running(MainActivity.class));
        // The workout row opens the SelectLevel dialog as a child of the Settings fragment.
        AppHost.click(SettingsSteps.view(mSettings, R.id.mWorkoutLayout));
        DialogFragment level = (DialogFragment) mSettings.getChildFragmentManager().findFragmentByTag("SelectLevel");
        RecyclerView rows = level.requireView().findViewById(R.id.mRvWorkoutRoutine);
        WorkoutRoutineAdapter adapter = (WorkoutRoutineAdapter) rows.getAdapter();
        // the user's level (not active) shows today's target, the 220 kcal cut included
        CalorieLite today = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());
        // Row 0 is the not-active level chosen in the guide. After the restart its figure must
        // match the stored target, cut included, to within 1 kcal for rounding.
        assertEquals(today.mNCalorie, adapter.getData().get(0).mCalories, 1f);
    }

    /**
     * Starts past the guide, opens Settings, then follows the goals page it starts. It fills
     * mSettings and mGoals, which the later helpers and checks read.
     */
    private void openUserGoal() throws Exception {
        MainActivity main = SettingsSteps.startAfterGuide();
        mSettings = SettingsSteps.openSettings(main);
        AppHost.click(SettingsSteps.view(mSettings, R.id.mGoalsLayout));
        mGoals = (UserGoalActivity) AppHost.followStarts(main, 200, 10000);
    }

    /**
     * Opens the editor from the goals page; it must always start on the goal choice.
     */
    private void openGoalSetting() throws Exception {
        AppHost.click(mGoals.findViewById(R.id.mWeightGoalsLayout));
        mSetting = (GoalSettingActivity) AppHost.followStarts(mGoals, 200, 10000);
        assertTrue(page() instanceof GuideGoalFragment);
    }

    /**
     * The editor's pages are fragments in mFrameLayout, and the one not hidden is current. If none
     * is shown, this throws an AssertionError instead of returning null.
     */
    private Fragment page() {
        for (Fragment fragment : mSetting.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.mFrameLayout && !fragment.isHidden()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    private void next() {
        AppHost.click(mSetting.findViewById(R.id.mBtnNext));
    }

    /**
     * Looks the id up inside the current page's view, so it must belong to the page shown; wheel
     * and wheelText work the same way.
     */
    private void tap(int id) {
        AppHost.click(page().requireView().findViewById(id));
    }

    private void wheel(int id, String text) {
        AppHost.chooseWheel((WheelView) page().requireView().findViewById(id), text);
    }

    private String wheelText(int id) {
        return ((WheelView) page().requireView().findViewById(id)).getSelectedText();
    }

    /**
     * Finds a dialog by tag on the editor's fragment manager, failing with the tag's name if it is
     * not shown.
     */
    private View dialog(String tag) {
        DialogFragment dialog = (DialogFragment) mSetting.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog.requireView();
    }

    /**
     * Reads a view's text from an activity, used for both the goals page and the editor.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
