/*
 * Starts the app from the launcher through AppHost and checks that a new user lands on
 * GuideActivity. The guide must open on Guide1Fragment with the page visible. AppStatusManager's
 * status must have moved off -1, and FIRST_OPEN must still read its default of true.
 */
package com.l231116.aicalorie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.ui.guide.Guide1Fragment;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.utils.AppStatusManager;
import com.l231116.aicalorie.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserGoesFromLauncherToFirstOnboardingPage() throws Exception {
        Activity front = AppHost.startFromLauncher(2000, 60000);

        assertTrue("front is " + front.getClass().getName(), front instanceof GuideActivity);
        assertNotEquals(-1, AppStatusManager.getInstance().getAppStatus());
        // the guide opened with its content, on its first page
        Fragment page = ((GuideActivity) front).getSupportFragmentManager().findFragmentById(R.id.mFrameLayout);
        // The page is looked up by its container id, so this is whatever fragment the guide put in
        // mFrameLayout; null would mean it opened empty.
        assertNotNull(page);
        assertTrue("page is " + page.getClass().getName(), page instanceof Guide1Fragment);
        // isVisible needs the fragment added, not hidden, and its view attached and shown.
        assertTrue(page.isVisible());
        // nothing is saved before the guide ends
        assertEquals(true, SPUtils.get(RuntimeEnvironment.getApplication(), "FIRST_OPEN", true));
    }
}
