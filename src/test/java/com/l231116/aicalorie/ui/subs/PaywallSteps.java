package com.l231116.aicalorie.ui.subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.googlesubs.CancelSubsEvent;
import com.l231116.aicalorie.ui.settings.LoadWebContentActivity;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Steps the paywall tests share: a new user on their own device, through the guide to home. */
public final class PaywallSteps {

    private PaywallSteps() {
    }

    /**
     * Starts the server, gives the device its own id (the server keeps quota and gems per id), and
     * takes a new user from the launcher through the guide (its preselected answers) to home.
     * Returns every activity started on the way, home first among them.
     */
    static List<Activity> newUser(String deviceId) throws Exception {
        AppHost.newProcess();
        BackendServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", deviceId);
        Activity guide = AppHost.startFromLauncher(500, 30000);
        assertTrue("front is " + guide, guide instanceof GuideActivity);
        List<Activity> started = new ArrayList<>();
        for (int i = 0; i < 12 && !(started.size() > 0 && started.get(0) instanceof MainActivity); i++) {
            AppHost.click(guide, R.id.mBtnNext);
            started.addAll(AppHost.run(300));
        }
        started.addAll(AppHost.run(1000));
        assertTrue("started " + started, started.size() > 0 && started.get(0) instanceof MainActivity);
        return started;
    }

    /** The root view of the home screen's fragment of this class. */
    static View fragmentView(FragmentActivity home, Class<? extends Fragment> clazz) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + clazz.getSimpleName());
    }

    /**
     * What an unpaid user finds on a paywall while the store can't be reached: the plans keep
     * their placeholder prices; Buy reaches the store, which says it can't connect and cancels
     * (so no loading is left up) and nothing is unlocked; Restore finds no subscription; Terms and
     * Privacy open the page's web pages.
     */
    static void checkPaywallUnpaid(Activity page, int buyId, int[] priceIds, String terms, String privacy)
            throws Exception {
        for (int id : priceIds) {
            assertEquals("--", ((TextView) page.findViewById(id)).getText().toString());
        }
        CancelCounter cancels = new CancelCounter();
        EventBus.getDefault().register(cancels);
        try {
            ShadowToast.reset();
            AppHost.click(page, buyId);
            assertEquals("Google mall connect failed", ShadowToast.getTextOfLatestToast());
            assertEquals(1, cancels.mCount);
        } finally {
            EventBus.getDefault().unregister(cancels);
        }
        assertFalse(SubsUtil.isSubscribe());
        assertFalse(page.isFinishing());
        if (terms != null) {
            AppHost.click(page, R.id.mTvRestore);
            AppHost.run(500);
            assertEquals(page.getString(R.string.NoSubscriptionFound), ShadowToast.getTextOfLatestToast());
            android.app.Fragment loading = page.getFragmentManager().findFragmentByTag("Loading");
            assertTrue("loading still up", loading == null || !loading.isAdded());
            assertFalse(SubsUtil.isSubscribe());
            for (String[] link : new String[][]{{"mTvTermsOfUse", terms}, {"mTvPrivacyPolicy", privacy}}) {
                AppHost.click(page, page.getResources().getIdentifier(link[0], "id", page.getPackageName()));
                LoadWebContentActivity web = AppHost.runUntilStarted(LoadWebContentActivity.class, 1000);
                assertEquals(link[1], web.getIntent().getStringExtra("URL"));
            }
        }
    }

    /** Counts BillingUtil's cancel events (CancelSubsEvent) while registered. */
    public static class CancelCounter {
        int mCount;

        @Subscribe
        public void on(CancelSubsEvent event) {
            mCount++;
        }
    }

    /** Taps the list's row at this position. */
    static void tapRow(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        AppHost.idle(60);
        AppHost.click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The wizard's page in front. */
    static Fragment shownPage(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.mFrameLayout && !fragment.isHidden()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Lets the app run until the condition holds; fails after {@code ms}. */
    static void waitUntil(String what, BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " within " + ms + " ms");
            }
            AppHost.idle(100);
        }
    }

    /** The first activity of the class in the list, or null. */
    static <T extends Activity> T find(List<Activity> started, Class<T> clazz) {
        for (Activity activity : started) {
            if (clazz.isInstance(activity)) {
                return clazz.cast(activity);
            }
        }
        return null;
    }

    /** Fails when the list holds an activity of the class. */
    static void assertNone(List<Activity> started, Class<? extends Activity> clazz) {
        assertFalse("started " + started, find(started, clazz) != null);
    }
}
