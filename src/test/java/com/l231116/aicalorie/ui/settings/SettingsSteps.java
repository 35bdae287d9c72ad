package com.l231116.aicalorie.ui.settings;

import android.view.View;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.helper.GoalHelper;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.SettingsFragment;
import com.l231116.aicalorie.utils.SubsUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Steps the settings tests share: a new user through the guide to the main screen, then the
 * Settings tab.
 */
final class SettingsSteps {

    private SettingsSteps() {
    }

    /**
     * A new user starts the app and takes every answer the guide offers first (female, 25, 5 ft
     * 4 in, maintain, 130 lbs), then its result pages, up to the main screen.
     */
    static MainActivity startAfterGuide() throws Exception {
        BackendServer.start();
        newProcess();
        GuideActivity guide = (GuideActivity) AppHost.startFromLauncher(2000, 60000);
        for (int i = 0; i < 9; i++) {
            AppHost.click(guide.findViewById(R.id.mBtnNext));
        }
        AppHost.followStarts(guide, 1000, 30000);
        return AppHost.running(MainActivity.class);
    }

    /**
     * AppHost.newProcess, and the first values of the statics it leaves that these tests read: the
     * goal's calorie change and the gem count and code.
     */
    static void newProcess() throws Exception {
        AppHost.newProcess();
        GoalHelper.ADDITIONAL = 0;
        for (String name : new String[]{"mGemCode", "mGemNumber"}) {
            Field field = SubsUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mGemCode") ? null : 0);
        }
    }

    /**
     * Lets the app run (its io threads and the backend included) until {@code done}, at most 20 s.
     */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still waiting: " + what);
            }
            AppHost.idle(50);
        }
    }

    static SettingsFragment openSettings(MainActivity main) {
        AppHost.click(main.findViewById(R.id.mRbTabSettings));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment && fragment.isVisible()) {
                return (SettingsFragment) fragment;
            }
        }
        throw new AssertionError("Settings tab not shown");
    }

    static View view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }
}
