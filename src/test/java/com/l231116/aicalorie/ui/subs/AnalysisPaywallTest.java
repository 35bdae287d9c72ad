/*
 * Covers the paywalls a user without a subscription meets around text analyses of a meal, each
 * test on a new device id so the server's daily count starts fresh. sendText goes from the Diary's
 * breakfast "+" to the text tab and submits, and analyseText also waits for the result screen. One
 * test opens the feature paywall from a locked section of a result. Another uses the two free
 * analyses without logging them, then logs the third, which must be saved before paywall type 0
 * opens. The last makes a fourth analysis, which the server answers with 301, opening paywall type
 * 10 with its limit notice, shown once only.
 */
package com.l231116.aicalorie.ui.subs;

import static com.l231116.aicalorie.ui.subs.PaywallSteps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.allinone.AllInTextFragment;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The paywalls an unpaid user meets around the day's analyses: locked sections, the log rule, 301. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisPaywallTest {

    /**
     * Runs once, after all three tests, though each test's newUser starts the server again.
     */
    @AfterClass
    public static void stopServer() throws Exception {
        BackendServer.stop(); // the tests after these find no server, as without them
    }

    /** From the Diary's breakfast "+", the text tab: types the meal and sends it. */
    private static AllInOneActivity sendText(MainActivity home, String meal) throws Exception {
        AppHost.click(PaywallSteps.fragmentView(home, DiaryFragment.class).findViewById(R.id.mImage1Add));
        AllInOneActivity add = AppHost.runUntilStarted(AllInOneActivity.class, 1000);
        ((TabLayout) add.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        // Gives the tab switch time to attach the text fragment; without it fragmentView may find
        // none and fail.
        AppHost.idle(300);
        View text = PaywallSteps.fragmentView(add, AllInTextFragment.class);
        ((EditText) text.findViewById(R.id.mEditInput)).setText(meal);
        AppHost.click(text.findViewById(R.id.mBtnSubmit));
        // Returned so the 301 test can check that this screen closes.
        return add;
    }

    private static ScanResultActivity analyseText(MainActivity home, String meal) throws Exception {
        sendText(home, meal);
        // The longer wait covers the server's round trip for the analysis.
        return AppHost.runUntilStarted(ScanResultActivity.class, 15000);
    }

    @Test
    public void lockedSectionsOfAResultOpenTheFeaturePaywall() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("locked-sections"), MainActivity.class);
        ScanResultActivity result = analyseText(home, "2 eggs and a banana");
        // The blurred view only turns visible once the result has arrived, hence the wait below.
        View positives = result.findViewById(R.id.mBlurPositivesView);
        PaywallSteps.waitUntil("locked positives", () -> positives.getVisibility() == View.VISIBLE, 15000);
        AppHost.click(positives);
        FunctionSubsActivity page = AppHost.runUntilStarted(FunctionSubsActivity.class, 1000);
        // The yearly plan comes preselected.
        assertTrue(page.findViewById(R.id.mYearlyLayout).isSelected());
        // Passing non-null Terms and Privacy links also runs the Restore and web-page checks.
        PaywallSteps.checkPaywallUnpaid(page, R.id.mBtnSubs,
                new int[]{R.id.mTvMonthlyPrice, R.id.mTvYearlyPrice, R.id.mTvLifetimePrice},
                "http://legal.app.example/static/terms.html", "http://legal.app.example/static/privacy.html");
        AppHost.click(page, R.id.mImageClose);
        assertTrue(page.isFinishing());
        // closed unpaid, the sections stay locked
        assertEquals(View.VISIBLE, positives.getVisibility());
    }

    /** Waits until the result has come in whole. */
    private static void waitForResult(ScanResultActivity result) throws Exception {
        // The "generating" text is hidden once the last part of the result has come in.
        View generating = result.findViewById(R.id.mTvGenerating);
        PaywallSteps.waitUntil("the whole result", () -> generating.getVisibility() == View.GONE, 15000);
        // A short extra run lets the result screen finish handling the answer before the next
        // step.
        AppHost.idle(300);
    }

    @Test
    public void loggingTheLastFreeAnalysisSavesItThenOpensThePaywall() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("log-rule"), MainActivity.class);
        waitForResult(analyseText(home, "an apple"));
        waitForResult(analyseText(home, "a banana"));
        // Seeing results does not log them, so nothing is stored after the first two.
        assertTrue(LitePal.findAll(NutrientLite.class).isEmpty());
        // the day's third (last free) analysis: logging it keeps it, then offers the subscription
        ScanResultActivity third = analyseText(home, "2 eggs");
        waitForResult(third);
        AppHost.click(third, R.id.mBtnAddDiet);
        SubsActivity page = AppHost.runUntilStarted(SubsActivity.class, 1000);
        // getIntExtra falls back to the default 0 when the extra is missing.
        assertEquals(0, page.getIntent().getIntExtra("PAGE_TYPE", 0));
        // Logging closes the result screen as well as opening the paywall.
        assertTrue(third.isFinishing());
        // Exactly one stored row, the third meal logged above.
        assertEquals(1, LitePal.findAll(NutrientLite.class).size());
    }

    @Test
    public void theServers301OpensThePaywallWithTheLimitNoticeOnce() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("daily-limit"), MainActivity.class);
        // These three use up the day's free analyses for this device id.
        for (String meal : new String[]{"an apple", "a banana", "2 eggs"}) {
            waitForResult(analyseText(home, meal));
        }
        // the fourth analysis of the day: 301, the paywall (type 10) with the limit notice
        AllInOneActivity add = sendText(home, "a banana");
        // The paywall opens only after the server's 301 comes back, hence the same wait as an
        // analysis.
        SubsActivity page = AppHost.runUntilStarted(SubsActivity.class, 15000);
        assertEquals(10, page.getIntent().getIntExtra("PAGE_TYPE", 0));
        // The text screen closes when the 301 sends the user to the paywall.
        assertTrue(add.isFinishing());
        DialogFragment notice = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("SubsLimit");
        assertNotNull(notice);
        AppHost.click(notice.requireView().findViewById(R.id.mTvConfirm));
        assertNull(page.getSupportFragmentManager().findFragmentByTag("SubsLimit"));
        AppHost.click(page, R.id.mImageClose);
        // the notice came once: the next paywall has none
        AppHost.click(PaywallSteps.fragmentView(home, DiaryFragment.class).findViewById(R.id.mBannerSubsLayout));
        page = AppHost.runUntilStarted(SubsActivity.class, 1000);
        // Lets any notice be added before checking it is absent; without it the check could pass
        // too early.
        AppHost.idle(300);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("SubsLimit"));
    }
}
