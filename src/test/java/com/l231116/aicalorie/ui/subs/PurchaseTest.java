package com.l231116.aicalorie.ui.subs;

import static com.l231116.aicalorie.ui.subs.PaywallSteps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.RecipesFragment;
import com.l231116.aicalorie.ui.main.SettingsFragment;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.SubsUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * A purchase delivered by the store (the test's stand-in for Google Play) goes through the app's
 * own completion path: the page closes, and the app is paid or has its gems.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @AfterClass
    public static void stopServer() throws Exception {
        BackendServer.stop(); // the tests after these find no server, as without them
    }

    private TestStore mStore;

    @After
    public void closeStore() throws Exception {
        if (mStore != null) {
            mStore.close();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    @Test
    public void aSubscriptionBoughtClosesThePageAndPaysTheAppThenGemsAreCredited() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("buy-yearly"), MainActivity.class);
        mStore = TestStore.open();
        View diary = PaywallSteps.fragmentView(home, DiaryFragment.class);
        AppHost.click(diary.findViewById(R.id.mBannerSubsLayout));
        SubsActivity page = AppHost.runUntilStarted(SubsActivity.class, 1000);
        AppHost.idle(100);
        // the store's prices: the year per month (cut to cents) and its saving on the month
        assertEquals("$9.99", text(page, R.id.mTvMonthlyPrice));
        assertEquals("$59.99", text(page, R.id.mTvYearlyPrice));
        assertEquals("$4.99", text(page, R.id.mTvPreMonthPrice));
        assertEquals("Save 49%", text(page, R.id.mTvSaveValue));
        assertEquals("$99.99", text(page, R.id.mTvLifetimePrice));

        AppHost.click(page, R.id.mBtnSubs); // the yearly plan is chosen
        assertEquals(1, mStore.mFlows);
        assertFalse(SubsUtil.isSubscribe());
        mStore.deliver("aicalorie_subs_annual_3free_fee", "buy-yearly-token");
        assertTrue(SubsUtil.isSubscribe());
        assertEquals("buy-yearly-token", SPUtils.get(page, "SUBS_TOKEN", ""));
        assertFalse(page.isFinishing());
        AppHost.idle(1100);
        assertTrue(page.isFinishing());
        assertEquals(View.GONE, diary.findViewById(R.id.mBannerSubsLayout).getVisibility());
        // the gem refresh a second later asked the server: it gave the device's gem code
        PaywallSteps.waitUntil("the gem refresh", () -> SubsUtil.getGemCode() != null, 3000);

        // a subscriber's gem icon opens the gem-only page
        AppHost.click(home, R.id.mRbTabRecipes);
        View recipes = PaywallSteps.fragmentView(home, RecipesFragment.class);
        assertEquals("0", text(recipes, R.id.mTvGem));
        AppHost.click(recipes.findViewById(R.id.mImageAddGem));
        SubsNewActivity gems = AppHost.runUntilStarted(SubsNewActivity.class, 1000);
        assertEquals(1, gems.getIntent().getIntExtra("PAGE_TYPE", 0));
        assertEquals(View.GONE, gems.findViewById(R.id.mTopTabLayout).getVisibility());
        assertEquals("$4.99", text(gems, R.id.mTvGem600Price));
        AppHost.click(gems, R.id.mGem600Layout);
        AppHost.click(gems, R.id.mBtnSubs);
        assertEquals(2, mStore.mFlows);
        // the pack goes to the server as an order, is consumed, and the page closes
        mStore.deliver("aicalorie_goods_gem600", "buy-yearly-gems-token");
        PaywallSteps.waitUntil("the page closing", gems::isFinishing, 5000);
        PaywallSteps.waitUntil("600 gems", () -> "600".equals(text(recipes, R.id.mTvGem)), 5000);
        assertEquals(600, SubsUtil.getGemNumber());
    }

    @Test
    public void aCancelledSheetLeavesTheUserUnpaidThenLifetimeBoughtPaysTheApp() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("buy-lifetime"), MainActivity.class);
        mStore = TestStore.open();
        AppHost.click(home, R.id.mRbTabSettings);
        View settings = PaywallSteps.fragmentView(home, SettingsFragment.class);
        AppHost.click(settings.findViewById(R.id.mBtnUpgrade));
        SubsActivity page = AppHost.runUntilStarted(SubsActivity.class, 1000);
        AppHost.click(page, R.id.mLifetimeLayout);
        AppHost.click(page, R.id.mBtnSubs);
        assertEquals(1, mStore.mFlows);
        // the sheet covers the page; back on it, the loading waits for the outcome
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(page);
        instrumentation.callActivityOnResume(page);
        AppHost.idle(100);
        assertTrue(loadingShown(page));
        mStore.cancel();
        AppHost.idle(1100);
        assertFalse(loadingShown(page));
        assertFalse(page.isFinishing());
        assertFalse(SubsUtil.isSubscribe());

        // bought: the server records the lifetime order, the store consumes it, the page closes
        AppHost.click(page, R.id.mBtnSubs);
        mStore.deliver("aicalorie_goods_lifetime_fee", "buy-lifetime-token");
        PaywallSteps.waitUntil("the page closing", page::isFinishing, 5000);
        assertTrue(SubsUtil.isLifetime());
        assertTrue(SubsUtil.isSubscribe());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mSubsLayout).getVisibility());
        assertEquals("Lifetime Premium", text(settings, R.id.mTvSubsText));
    }

    private static boolean loadingShown(Activity page) {
        android.app.Fragment loading = page.getFragmentManager().findFragmentByTag("Loading");
        return loading != null && loading.isAdded();
    }
}
