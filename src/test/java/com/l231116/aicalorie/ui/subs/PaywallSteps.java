package com.l231116.aicalorie.ui.subs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Steps the paywall tests share: a new user on their own device, through the guide to home. */
final class PaywallSteps {

    private PaywallSteps() {
    }

    /**
     * Starts the server, gives the device its own id (the server keeps quota and gems per id), and
     * takes a new user from the launcher through the guide (its preselected answers) to home.
     * Returns every activity started on the way, home first among them.
     */
    static List<Activity> newUser(String deviceId) throws Exception {
        BackendServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", deviceId);
        Activity guide = AppHost.startFromLauncher(500, 30000);
        assertTrue("front is " + guide, guide instanceof GuideActivity);
        List<Activity> started = new ArrayList<>();
        for (int i = 0; i < 12 && !(started.size() > 0 && started.get(0) instanceof MainActivity); i++) {
            AppHost.click(guide, R.id.mBtnNext);
            started.addAll(AppHost.run(600));
        }
        started.addAll(AppHost.run(1000));
        assertTrue("started " + started, started.size() > 0 && started.get(0) instanceof MainActivity);
        return started;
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

    /** Whether the list holds an activity of the class. */
    static void assertNone(List<Activity> started, Class<? extends Activity> clazz) {
        assertFalse("started " + started, find(started, clazz) != null);
    }
}
