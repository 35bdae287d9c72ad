/*
 * Drives the onboarding guide under Robolectric as a first-time user, then checks what it stores
 * and where it leads. Each test starts from the launcher, moves through the pages with the
 * activity's shared Next button, and taps or sets wheels on the page fragment currently shown.
 * Assertions read back SPUtils keys, the LitePal weight, calorie and profile rows, and the text on
 * the result pages. The helpers page(), tap(), wheel() and text() all resolve views against the
 * visible fragment in mFrameLayout, so each call only works once the navigation before it has
 * shown the intended page.
 */
package com.l231116.aicalorie.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.BasicValueLite;
import com.l231116.aicalorie.db.CalorieLite;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.BMILower171Dialog;
import com.l231116.aicalorie.dialog.BMILower186Dialog;
import com.l231116.aicalorie.dialog.GoalReasonableDialog;
import com.l231116.aicalorie.dialog.LessGoalDialog;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.settings.LoadWebContentActivity;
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

import java.util.List;
import java.util.TimeZone;

/**
 * A new user starts the app from its launcher and answers the onboarding pages.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Application context, used for the SPUtils reads and for resource strings in the expected
     * texts.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * The activity the launcher start produced; every helper that reads pages or presses Next goes
     * through it.
     */
    private GuideActivity mGuide;

    @Before
    public void firstStart() throws Exception {
        // A new process comes before the launch, and AppHost.newProcess() runs again in
        // endProcess, so each test starts on its own. The cast on the next line throws
        // ClassCastException if the launcher start lands on any activity other than the guide.
        AppHost.newProcess();
        mGuide = (GuideActivity) AppHost.startFromLauncher(2000, 60000);
    }

    @After
    public void endProcess() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void loseFromLauncherSavesProfileWeightAndTarget() throws Exception {
        // Male is tapped here; USER_GENDER and profile.mGender are read as 0 for it below, while
        // the maintain test's preselected female reads 1.
        tap(R.id.mMaleLayout);
        next();
        wheel(R.id.mWheelView, "30");
        next();
        // Only the inch wheel turns and the feet wheel keeps its preselected value, which the
        // "1|5.10" height asserted below expects to be 5.
        wheel(R.id.mWheelViewFT2, "10"); // 5 ft 10 in
        next();
        tap(R.id.mLoseWeightLayout);
        next();
        wheel(R.id.mWheelViewLBS, "180");
        next();
        // A goal-weight page follows the current weight only on this lose path; with maintain, the
        // next page is Guide3Fragment.
        assertTrue(page() instanceof WeightGoalFragment);
        wheel(R.id.mWheelViewLBS, "160");
        next();
        // the third rate, 1.5 lbs a week, is a fast one
        RecyclerView rates = page().requireView().findViewById(R.id.mRvWeeklyGoal);
        // findViewHolderForAdapterPosition returns null for a row that isn't bound, so this
        // depends on position 2 being laid out already.
        AppHost.click(rates.findViewHolderForAdapterPosition(2).itemView);
        // The fast-rate warning is a child fragment of the page, not of the activity, under the
        // tag "LessGoal"; confirming it lets the next Next go on.
        LessGoalDialog fast = (LessGoalDialog) page().getChildFragmentManager().findFragmentByTag("LessGoal");
        assertNotNull("fast rate warning", fast);
        AppHost.click(fast.requireView().findViewById(R.id.mTvConfirm));
        next();
        tap(R.id.mHighlyActiveLayout);
        next();

        // The gender, goal and level choices are stored as ints; the height and goal weight are
        // stored as a unit prefix, a bar and the value. "1|" goes with feet and lbs here, and the
        // maintain test shows "2|" with cm.
        assertEquals(0, SPUtils.get(mApp, "USER_GENDER", -1));
        assertEquals("30", SPUtils.get(mApp, "USER_OLD", ""));
        assertEquals("1|5.10", SPUtils.get(mApp, "USER_HEIGHT", ""));
        assertEquals(1, SPUtils.get(mApp, "USER_GOAL", -1));
        assertEquals("1|160", SPUtils.get(mApp, "GOAL_WEIGHT", ""));
        assertEquals(0x0103, SPUtils.get(mApp, "PER_WEEKLY_GOAL", -1));
        assertEquals(2, SPUtils.get(mApp, "USER_LEVEL", -1));
        assertEquals(false, SPUtils.get(mApp, "FIRST_OPEN", true));
        // Exactly one weight row, the starting 180 lb, stamped with today. Its mType of 1 matches
        // the lbs choice; the kg test reads 2.
        WeightLite weight = only(LitePal.findAll(WeightLite.class));
        assertEquals(1, weight.mType);
        assertEquals(180f, weight.mValue, 0f);
        assertEquals(DateUtil.getTodayDateLong(), weight.mDate);
        // Mifflin-St Jeor for a man, 180 lb, 5 ft 10 in (kept as 177 whole cm), 30 years; highly
        // active x1.55; losing 1.5 lbs a week takes 880 kcal off a day
        double bmr = 10 * (180 / 2.20462) + 6.25 * 177 - 5 * 30 + 5;
        CalorieLite day = only(LitePal.findAll(CalorieLite.class));
        assertEquals(DateUtil.getTodayDateLong(), day.mDate);
        assertEquals(0x0103, day.mGoalType);
        assertEquals(bmr * 1.55 - 880, day.mNCalorie, 0.5);

        // After the activity level, the shown page carries a video view whose URI must end in the
        // raw resource for the scan guide.
        VideoView video = page().requireView().findViewById(R.id.mVideoView);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/raw/video_guide_scan"));
        next();
        // Lets 1.5 s of posted work run, so the BMI page's text is filled in before it is read.
        AppHost.idle(1500);
        // 81.6 kg over (1.778 m)^2
        assertEquals("25.8", text(R.id.mTvBodyMassIndex));
        assertEquals(mApp.getString(R.string.Overweight), text(R.id.mTvBodyMassDesc));
        next();
        // The meal split is checked against the day's calorie cut down to an int, 1875 here.
        assertMealSplit((int) day.mNCalorie);
        finishToMain();

        // The profile row is written only by the time the app reaches main. Its height is the 177
        // whole cm, and its level is 2 for highly active (1 for somewhat active in the next test).
        BasicValueLite profile = only(LitePal.findAll(BasicValueLite.class));
        assertEquals(0, profile.mGender);
        assertEquals(177, profile.mHeight);
        assertEquals(30, profile.mAge);
        assertEquals(2, profile.mLevel);
    }

    @Test
    public void maintainFromLauncherSkipsGoalWeightAndRate() throws Exception {
        // Next on the first page with nothing tapped keeps the preselected female.
        next(); // female, preselected
        wheel(R.id.mWheelView, "45");
        next();
        // The cm unit has to be chosen before the cm wheel is in view to turn.
        tap(R.id.mTvCM);
        wheel(R.id.mWheelViewCM, "165");
        next();
        next(); // maintain, preselected
        tap(R.id.mTvKG);
        // Weight in kg is set on two wheels, whole kilograms and then the tenth, giving 62.5.
        wheel(R.id.mWheelViewKG1, "62");
        wheel(R.id.mWheelViewKG2, "5");
        next();
        assertTrue(page() instanceof Guide3Fragment);
        assertEquals(8, ((ProgressBar) mGuide.findViewById(R.id.mProgressBar)).getProgress());
        tap(R.id.mSomewhatActiveLayout);
        next();

        assertEquals(1, SPUtils.get(mApp, "USER_GENDER", -1));
        assertEquals("2|165", SPUtils.get(mApp, "USER_HEIGHT", ""));
        assertEquals(2, SPUtils.get(mApp, "USER_GOAL", -1));
        // Maintain writes no goal weight or weekly rate at all; contains() checks that the keys
        // are absent, not merely at a default.
        assertFalse(SPUtils.contains(mApp, "GOAL_WEIGHT"));
        assertFalse(SPUtils.contains(mApp, "PER_WEEKLY_GOAL"));
        WeightLite weight = only(LitePal.findAll(WeightLite.class));
        assertEquals(2, weight.mType);
        assertEquals(62.5f, weight.mValue, 0f);
        // Mifflin-St Jeor for a woman, 62.5 kg, 165 cm, 45 years; somewhat active x1.375
        double bmr = 10 * 62.5 + 6.25 * 165 - 5 * 45 - 161;
        CalorieLite day = only(LitePal.findAll(CalorieLite.class));
        assertEquals(0, day.mGoalType);
        assertEquals(bmr * 1.375, day.mNCalorie, 0.5);

        next();
        AppHost.idle(1500);
        // 62.5 / 1.65² = 62.5 / 2.7225 = 22.96, shown as "23.0".
        assertEquals("23.0", text(R.id.mTvBodyMassIndex));
        // the BMI page's "Learn more"
        clickSpan(page().requireView().findViewById(R.id.mTvBodyMassIndexMore), 0);
        // assertWebPage follows the activity the span started and compares the URL its WebView
        // last loaded.
        assertWebPage("http://api.calorie-app.example/static/aical_bmi.html");
        next();
        assertMealSplit((int) day.mNCalorie);
        finishToMain();
        BasicValueLite profile = only(LitePal.findAll(BasicValueLite.class));
        assertEquals(165, profile.mHeight);
        assertEquals(45, profile.mAge);
        assertEquals(1, profile.mLevel);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        // The explanation text on the first page carries two ClickableSpans, terms at index 0 and
        // privacy at index 1.
        TextView explain = page().requireView().findViewById(R.id.mTvExplain);
        clickSpan(explain, 0);
        assertWebPage("http://api.calorie-app.example/static/aical_terms.html");
        clickSpan(explain, 1);
        assertWebPage("http://api.calorie-app.example/static/aical_privacy.html");
    }

    @Test
    public void secondStartGoesStraightToMainWithHelpersLoadedOnce() throws Exception {
        // Nine presses walk the whole default path, from gender to the Finish button, with no taps
        // on any page.
        for (int i = 0; i < 9; i++) {
            next(); // every preselected answer, the result pages, Finish
        }
        AppHost.followStarts(mGuide, 1000, 30000);
        // Today's row is kept from the first process, to compare with what the second start's
        // helpers load from the database.
        CalorieLite today = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());

        AppHost.newProcess();
        Activity front = AppHost.startFromLauncher(2000, 60000);
        assertTrue("front is " + front.getClass().getName(), front instanceof MainActivity);
        // After a new process the launcher start goes straight to MainActivity. The diary, calorie
        // and weight helpers must hold exactly the stored rows, one weight and as many calorie
        // rows as the table has, with nothing doubled.
        assertEquals(today.mNCalorie, DiaryHelper.getTotalCalorie(), 0f);
        assertEquals(LitePal.findAll(CalorieLite.class).size(), CalorieHelper.getAllCalorie().size());
        assertEquals(1, WeightHelper.obtainWeights().size());
    }

    @Test
    public void goalOnTheWrongSideSendsBackAndKeepsTheGoalInTheNewUnit() throws Exception {
        next();
        next();
        next(); // female, 25, 5 ft 4 in
        tap(R.id.mLoseWeightLayout);
        next();
        // The defaults here are female, 25 and 5 ft 4 in, with a starting weight of 130 lbs.
        next(); // 130 lbs
        // A goal of 135 lbs lies above the 130 starting weight on a lose goal, so Next raises the
        // GoalReasonable dialog and stays on WeightGoalFragment.
        wheel(R.id.mWheelViewLBS, "135");
        next();
        GoalReasonableDialog wrongSide = (GoalReasonableDialog) dialog("GoalReasonable");
        assertTrue(page() instanceof WeightGoalFragment);
        // Confirming sends the user back to the goal choice, not to the weight page.
        AppHost.click(wrongSide.requireView().findViewById(R.id.mTvConfirm));
        assertTrue(page() instanceof GuideGoalFragment);
        // Lose is still selected, so Next reaches the weight page again, which kept 130 lbs.
        next();
        assertEquals("130", wheelText(R.id.mWheelViewLBS));
        // The weight is switched to kg before Next, and the goal page then opens in kg.
        tap(R.id.mTvKG);
        next();
        // the goal page follows the weight's new unit: 135 lbs is 61.2 kg
        assertEquals(View.VISIBLE, page().requireView().findViewById(R.id.mKGLayout).getVisibility());
        assertEquals("61", wheelText(R.id.mWheelViewKG1));
        assertEquals("2", wheelText(R.id.mWheelViewKG2));
        // A goal of 55.2 kg is below 130 lbs (58.97 kg), and its BMI at 1.6256 m is about 20.9,
        // above the 18.6 warning. So the weekly-rate page follows with no dialog.
        wheel(R.id.mWheelViewKG1, "55");
        next();
        assertTrue(page() instanceof WeeklyGoalsFragment);
    }

    @Test
    public void weightInLbsFollowsBothKgWheelsAfterOnlyTheTenthTurns() throws Exception {
        for (int i = 0; i < 4; i++) {
            next(); // female, 25, 5 ft 4 in, maintain
        }
        tap(R.id.mTvKG);
        // Worked: 58.3 × 2.20462 = 128.5, read as 128. Converting the whole-kg wheel alone would
        // give 58 kg, which is 127.9 and so 127. The "128" therefore shows that the tenth wheel is
        // counted.
        wheel(R.id.mWheelViewKG2, "3"); // 58.9 kg becomes 58.3 kg
        tap(R.id.mTvLBS);
        assertEquals("128", wheelText(R.id.mWheelViewLBS));
    }

    @Test
    public void bmiOfFortyOrMoreSitsAtTheTopEndOfTheScale() throws Exception {
        for (int i = 0; i < 4; i++) {
            next(); // female, 25, 5 ft 4 in, maintain
        }
        tap(R.id.mTvKG);
        // Worked: 110 kg at 1.6256 m gives 110 / 2.6426 ≈ 41.6, past 40.
        wheel(R.id.mWheelViewKG1, "110");
        next();
        tap(R.id.mSomewhatActiveLayout);
        next();
        next();
        AppHost.idle(2500);
        assertTrue(Float.parseFloat(text(R.id.mTvBodyMassIndex)) >= 40);
        View marker = page().requireView().findViewById(R.id.mBmiCircleView);
        // At 40 or more, the marker's shift has to go beyond 80% of its parent's width, near the
        // right end of the scale.
        assertTrue(marker.getTranslationX() > ((View) marker.getParent()).getWidth() * 0.8f);
    }

    @Test
    public void lowBmiGoalWarnsOnceBelow186AndSendsBackBelow171() throws Exception {
        next();
        next();
        tap(R.id.mTvCM);
        wheel(R.id.mWheelViewCM, "170"); // BMI 18.6 at 53.75 kg, 17.1 at 49.42 kg
        next();
        tap(R.id.mLoseWeightLayout);
        next();
        tap(R.id.mTvKG);
        // The starting weight is 70 kg, so the 52 kg goal on the next turn counts as a loss and
        // reaches the BMI checks.
        wheel(R.id.mWheelViewKG1, "70");
        next();
        // Only the whole-kg wheel turns, leaving the goal between the two floors given above
        // (49.42 and 53.75 kg). That raises BMILower186 and not BMILower171.
        wheel(R.id.mWheelViewKG1, "52");
        next();
        BMILower186Dialog low = (BMILower186Dialog) dialog("BMILower186");
        assertTrue(((TextView) low.requireView().findViewById(R.id.mTvContent)).getText().toString().contains("53.9 kg"));
        AppHost.click(low.requireView().findViewById(R.id.mTvDismiss));
        // Dismissing the warning leaves the same kg figure shown as a tip on the page.
        assertTrue(text(R.id.mTvBomTipText).contains("53.9 kg"));
        // The warning is shown only once: the unchanged goal passes on the second press.
        next(); // the same goal again passes
        assertTrue(page() instanceof WeeklyGoalsFragment);

        // The activity's back button leads from the weekly-rate page back to the goal page.
        AppHost.click(mGuide.findViewById(R.id.mImageBack));
        // A goal of 45 kg falls below the 49.42 kg floor, so BMILower171 is raised. Its confirm
        // sends the user back to the goal choice.
        wheel(R.id.mWheelViewKG1, "45");
        next();
        BMILower171Dialog tooLow = (BMILower171Dialog) dialog("BMILower171");
        AppHost.click(tooLow.requireView().findViewById(R.id.mTvConfirm));
        assertTrue(page() instanceof GuideGoalFragment);
    }

    @Test
    public void maintainChosenLaterInSettingsDropsTheOldWeeklyRate() throws Exception {
        // The default zone is saved and then restored in finally, so the zone change cannot reach
        // later tests in this JVM.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Starting at GMT−12 and then moving to GMT+14 makes DateUtil's "today" a new date
            // without waiting for real time to pass.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            next();
            next();
            next();
            tap(R.id.mLoseWeightLayout);
            // After lose is tapped, these Next presses also take the default goal and rate pages.
            for (int i = 0; i < 8; i++) {
                next(); // 130 lbs, goal 129, 0.5 lbs a week, the result pages, Finish
            }
            AppHost.followStarts(mGuide, 1000, 30000);
            Activity main = AppHost.running(MainActivity.class);
            // From the Settings tab, each click opens the next activity, which followStarts
            // catches: goals, then weight goals, then the maintain choice.
            AppHost.click(main.findViewById(R.id.mRbTabSettings));
            AppHost.click(main.findViewById(R.id.mGoalsLayout));
            Activity goals = AppHost.followStarts(main, 500, 30000);
            AppHost.click(goals.findViewById(R.id.mWeightGoalsLayout));
            Activity setting = AppHost.followStarts(goals, 500, 30000);
            AppHost.click(setting.findViewById(R.id.mMaintainWeightLayout));
            AppHost.click(setting.findViewById(R.id.mBtnNext));
            AppHost.idle(1000);
            assertTrue(setting.isFinishing());
            // The day's calorie after switching to maintain; the new day's row must repeat it.
            float maintenance = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong()).mNCalorie;

            // the next day (the zone moves 26 hours on), the app starts again
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            AppHost.newProcess();
            AppHost.startFromLauncher(2000, 60000);
            // The row created on the new day has goal type 0 and the same calorie, so the old
            // weekly rate is not applied again.
            CalorieLite day = CalorieHelper.getDataByDate(DateUtil.getTodayDateLong());
            assertEquals(0, day.mGoalType);
            assertEquals(maintenance, day.mNCalorie, 0.01f);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Checks the final page: Next reads Finish, and the total is split 20% / 35% / 25% using int
     * division, with snacks taking the rest. Worked for 1875: 375 + 656 + 468 = 1499, leaving 376
     * for snacks.
     */
    private void assertMealSplit(int total) {
        assertEquals(mApp.getString(R.string.Finish), ((TextView) mGuide.findViewById(R.id.mBtnNext)).getText().toString());
        assertEquals(total + "Cal", text(R.id.mTvCalorie));
        int breakfast = cal(R.id.mTvBreakfast);
        int lunch = cal(R.id.mTvLunch);
        int dinner = cal(R.id.mTvDinner);
        assertEquals(total / 5, breakfast);
        assertEquals(total * 35 / 100, lunch);
        assertEquals(total / 4, dinner);
        assertEquals(total, breakfast + lunch + dinner + cal(R.id.mTvSnacks));
    }

    /**
     * Next on the last page must finish the guide. The MainActivity it starts has to show
     * DiaryFragment in mFlContent, and it must be visible.
     */
    private void finishToMain() throws Exception {
        next();
        assertTrue(mGuide.isFinishing());
        AppHost.followStarts(mGuide, 1000, 30000);
        Fragment first = AppHost.running(MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.mFlContent);
        assertTrue(first instanceof DiaryFragment);
        assertTrue(first.isVisible());
    }

    private void assertWebPage(String url) throws Exception {
        // Catches the activity the link started. Its WebView's last loaded URL is read through the
        // Robolectric shadow.
        Activity web = AppHost.followStarts(mGuide, 200, 10000);
        assertTrue(web instanceof LoadWebContentActivity);
        WebView view = web.findViewById(R.id.mWebView);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Calls the span's onClick directly instead of sending touches. index counts into the array
     * getSpans returns, and an index past its end throws.
     */
    private static void clickSpan(TextView view, int index) {
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        spans[index].onClick(view);
    }

    /**
     * Returns the first unhidden fragment in mFrameLayout; "no page shown" fails the test when
     * every page is hidden.
     */
    private Fragment page() {
        for (Fragment fragment : mGuide.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.mFrameLayout && !fragment.isHidden()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Next lives on the activity, not on a page, so it is found through mGuide.
     */
    private void next() {
        AppHost.click(mGuide.findViewById(R.id.mBtnNext));
    }

    private void tap(int id) {
        AppHost.click(page().requireView().findViewById(id));
    }

    private void wheel(int id, String text) {
        AppHost.chooseWheel((WheelView) page().requireView().findViewById(id), text);
    }

    /**
     * Looks the tag up on the activity's manager; the LessGoal warning, by contrast, sits on the
     * page's child manager.
     */
    private Fragment dialog(String tag) {
        Fragment dialog = mGuide.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog;
    }

    private String wheelText(int id) {
        return ((WheelView) page().requireView().findViewById(id)).getSelectedText();
    }

    private String text(int id) {
        return ((TextView) page().requireView().findViewById(id)).getText().toString();
    }

    private int cal(int id) {
        // Amounts show as "<int>Cal", so the suffix is stripped before parsing.
        return Integer.parseInt(text(id).replace("Cal", ""));
    }

    /**
     * Fails unless the list holds exactly one row, then returns that row.
     */
    private static <T> T only(List<T> rows) {
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
