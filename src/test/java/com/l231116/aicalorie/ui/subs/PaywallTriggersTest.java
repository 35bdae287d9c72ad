/*
 * Drives the app under Robolectric as a new, unpaid user and checks which paywall page each way in
 * starts, by its activity class and its PAGE_TYPE extra. PaywallSteps.newUser sets up a user under
 * a name and returns the activities then open; AppHost.launch followed by AppHost.run opens the
 * app again and returns what is open afterwards. find and assertNone check that list. The first
 * test depends on the order of opens: open 1 shows the guide's paywall, open 3 the offer, and open
 * 7 the paywall. All tests in the class share BackendServer until it is stopped once at the end.
 */
package com.l231116.aicalorie.ui.subs;

import static com.l231116.aicalorie.ui.subs.PaywallSteps.assertNone;
import static com.l231116.aicalorie.ui.subs.PaywallSteps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.ui.generaterecipes.GenerateRecipesActivity;
import com.l231116.aicalorie.ui.generaterecipes.PreppingDietActivity;
import com.l231116.aicalorie.ui.main.DashboardFragment;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.RecipesFragment;
import com.l231116.aicalorie.ui.main.SettingsFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** Each way the app brings a paywall to a new, unpaid user, as the user gets there. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTriggersTest {

    /**
     * Runs once, after the last test of the class, rather than after each test.
     */
    @AfterClass
    public static void stopServer() throws Exception {
        BackendServer.stop(); // the tests after these find no server, as without them
    }

    /**
     * Joins the offer's three countdown fields as hours, minutes and seconds, e.g. "02:59:58". The
     * assertions expect two-digit parts, so comparing two such strings character by character
     * orders them as times, which the banner check relies on.
     */
    private static String countdown(SubsDiscountActivity offer) {
        return ((TextView) offer.findViewById(R.id.mTvHour)).getText() + ":"
                + ((TextView) offer.findViewById(R.id.mTvMinute)).getText() + ":"
                + ((TextView) offer.findViewById(R.id.mTvSecond)).getText();
    }

    @Test
    public void opensOfTheAppBringTheGuidePaywallThenTheOfferThenThePaywall() throws Exception {
        // open 1, at the guide's end: the guide's paywall
        List<Activity> open = PaywallSteps.newUser("launch-counts");
        // The guide's paywall is PAGE_TYPE 11. The default of 0 makes a missing extra fail as 0
        // instead of matching.
        assertEquals(11, find(open, SubsActivity.class).getIntent().getIntExtra("PAGE_TYPE", 0));
        // At open 1 only the guide's paywall shows, not the offer.
        assertNone(open, SubsDiscountActivity.class);

        // Open 2 shows neither page.
        AppHost.launch();
        open = AppHost.run(500);
        assertNone(open, SubsActivity.class);
        assertNone(open, SubsDiscountActivity.class);

        // open 3: the limited-time offer, counting down from 3 hours
        AppHost.launch();
        open = AppHost.run(500);
        SubsDiscountActivity offer = find(open, SubsDiscountActivity.class);
        // The open activities go into the message, so a failure shows what started instead.
        assertNotNull("started " + open, offer);
        String first = countdown(offer);
        // A countdown from 03:00:00 reads 02:59:xx once it has ticked and before a full minute has
        // passed.
        assertTrue(first, first.startsWith("02:59:"));
        // The offer page is checked with its continue button and its original and discounted
        // prices. The two nulls pass no terms or privacy page, unlike the other pages below.
        PaywallSteps.checkPaywallUnpaid(offer, R.id.mBtnContinue,
                new int[]{R.id.mTvOriginalPrice, R.id.mTvDiscountPrice}, null, null);
        AppHost.click(offer, R.id.mImageClose);
        // Closing the offer finishes its activity.
        assertTrue(offer.isFinishing());

        // opens 4 to 6: none; the Diary keeps a banner that reopens the offer where it was
        MainActivity home = null;
        // i counts the open number. home keeps the MainActivity of the last pass, open 6, whose
        // Diary holds the banner.
        for (int i = 4; i <= 6; i++) {
            AppHost.launch();
            open = AppHost.run(500);
            assertNone(open, SubsActivity.class);
            assertNone(open, SubsDiscountActivity.class);
            home = find(open, MainActivity.class);
        }
        View banner = home.findViewById(R.id.mDiscountSubsLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppHost.click(home, R.id.mDiscountSubsLayout);
        // The banner starts a new SubsDiscountActivity rather than reusing the finished one.
        SubsDiscountActivity again = AppHost.runUntilStarted(SubsDiscountActivity.class, 1000);
        String later = countdown(again);
        // The reopened countdown must still read 02:59 and be strictly earlier than the first
        // reading, e.g. "02:59:58" then "02:59:41". This shows the offer kept counting from its
        // first start across the closes and opens instead of starting over.
        assertTrue(first + " then " + later, later.startsWith("02:59:") && later.compareTo(first) < 0);

        // open 7: the paywall (type 6)
        AppHost.launch();
        open = AppHost.run(500);
        // Open 7 brings the plain paywall, PAGE_TYPE 6.
        assertEquals(6, find(open, SubsActivity.class).getIntent().getIntExtra("PAGE_TYPE", 0));
    }

    /**
     * Every banner, and the savings figure in the Diary, opens the same paywall with PAGE_TYPE 2.
     * The Settings upgrade button opens it with PAGE_TYPE 5.
     */
    @Test
    public void homeBannersAndSettingsUpgradeOpenThePaywall() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("home-banners"), MainActivity.class);
        View diary = PaywallSteps.fragmentView(home, DiaryFragment.class);
        assertEquals(View.VISIBLE, diary.findViewById(R.id.mBannerSubsLayout).getVisibility());
        AppHost.click(diary.findViewById(R.id.mBannerSubsLayout));
        SubsActivity page = AppHost.runUntilStarted(SubsActivity.class, 1000);
        assertEquals(2, page.getIntent().getIntExtra("PAGE_TYPE", 0));
        // The yearly plan is preselected when this page opens.
        assertTrue(page.findViewById(R.id.mYearlyLayout).isSelected());
        // This page is checked with three plan prices and with its terms and privacy pages.
        PaywallSteps.checkPaywallUnpaid(page, R.id.mBtnSubs,
                new int[]{R.id.mTvMonthlyPrice, R.id.mTvYearlyPrice, R.id.mTvLifetimePrice},
                "http://api.app.example/static/terms.html", "http://api.app.example/static/privacy.html");
        AppHost.click(page, R.id.mImageClose);
        assertTrue(page.isFinishing());

        // diary was looked up before the page opened and still belongs to the live home screen, so
        // its savings figure can be tapped after the paywall closes.
        AppHost.click(diary.findViewById(R.id.mTvSaveValue));
        assertEquals(2, AppHost.runUntilStarted(SubsActivity.class, 1000).getIntent().getIntExtra("PAGE_TYPE", 0));

        // The tab is switched first, so that fragmentView finds the Dashboard's view.
        AppHost.click(home, R.id.mRbTabDashboard);
        View dashboard = PaywallSteps.fragmentView(home, DashboardFragment.class);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.mBannerSubsLayout).getVisibility());
        AppHost.click(dashboard.findViewById(R.id.mBannerSubsLayout));
        assertEquals(2, AppHost.runUntilStarted(SubsActivity.class, 1000).getIntent().getIntExtra("PAGE_TYPE", 0));

        AppHost.click(home, R.id.mRbTabSettings);
        AppHost.click(PaywallSteps.fragmentView(home, SettingsFragment.class).findViewById(R.id.mBtnUpgrade));
        assertEquals(5, AppHost.runUntilStarted(SubsActivity.class, 1000).getIntent().getIntExtra("PAGE_TYPE", 0));
    }

    /**
     * The Recipes gem icon and the meal-plan wizard both open SubsNewActivity with PAGE_TYPE 2.
     * For the wizard, the page opens only after the server answers 303.
     */
    @Test
    public void recipesGemIconAndTheServers303OpenTheGemAndPlanPage() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("recipes-303"), MainActivity.class);
        AppHost.click(home, R.id.mRbTabRecipes);
        View recipes = PaywallSteps.fragmentView(home, RecipesFragment.class);

        // the gem icon: an unpaid user gets the two-tab page, durations first
        AppHost.click(recipes.findViewById(R.id.mImageAddGem));
        SubsNewActivity page = AppHost.runUntilStarted(SubsNewActivity.class, 1000);
        assertEquals(2, page.getIntent().getIntExtra("PAGE_TYPE", 0));
        // The durations tab is selected on open. Its layout shows and the gem layout is hidden;
        // the usage tab below reverses both.
        assertTrue(page.findViewById(R.id.mTvDurationPlans).isSelected());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mSubsOldLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mSubsGemLayout).getVisibility());
        assertTrue(page.findViewById(R.id.mYearlyLayout).isSelected());
        PaywallSteps.checkPaywallUnpaid(page, R.id.mBtnSubs,
                new int[]{R.id.mTvMonthlyPrice, R.id.mTvYearlyPrice, R.id.mTvLifetimePrice},
                "http://api.app-site.example/static/app_terms.html",
                "http://api.app-site.example/static/app_privacy.html");
        // the usage tab: the gem packs, 8500 chosen; buying one reaches the store too
        AppHost.click(page, R.id.mTvUsagePlans);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mSubsGemLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.mSubsOldLayout).getVisibility());
        // On the usage tab the 8500 pack is preselected, as the yearly plan is on the durations
        // tab.
        assertTrue(page.findViewById(R.id.mGem8500Layout).isSelected());
        PaywallSteps.checkPaywallUnpaid(page, R.id.mBtnSubs,
                new int[]{R.id.mTvGem600Price, R.id.mTvGem8500Price, R.id.mTvGem18000Price}, null, null);
        AppHost.click(page, R.id.mImageClose);
        assertTrue(page.isFinishing());

        // a meal plan from the wizard: a new device has no gems, the server answers 303
        AppHost.click(recipes.findViewById(R.id.mBtnGenerateRecipes));
        GenerateRecipesActivity wizard = AppHost.runUntilStarted(GenerateRecipesActivity.class, 1000);
        // Gives the wizard's first page time to show before its list is read.
        AppHost.idle(300);
        // Each list step picks its first row and moves on. The third step is passed with no
        // choice, and the last Next starts PreppingDietActivity.
        PaywallSteps.tapRow(PaywallSteps.shownPage(wizard).requireView().findViewById(R.id.mRvDiet), 0);
        AppHost.click(wizard, R.id.mBtnNext);
        PaywallSteps.tapRow(PaywallSteps.shownPage(wizard).requireView().findViewById(R.id.mRvDislikeFood), 0);
        AppHost.click(wizard, R.id.mBtnNext);
        AppHost.click(wizard, R.id.mBtnNext);
        AppHost.runUntilStarted(PreppingDietActivity.class, 1000);
        // The wait is much longer here because the page appears only after the meal-plan request
        // to the server comes back with 303.
        page = AppHost.runUntilStarted(SubsNewActivity.class, 10000);
        assertEquals(2, page.getIntent().getIntExtra("PAGE_TYPE", 0));
    }
}
