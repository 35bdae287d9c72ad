/*
 * Drives the Settings tab of a user who has just gone through the guide, with Robolectric standing
 * in for the system. The web-page rows are checked on the in-app page they open, by the URL its
 * WebView last loaded. The subscription, rate and feedback rows are checked by the intents the app
 * hands to the system, taken one at a time from the application's queue of started activities.
 * Restore, with no store to answer, must end in a "no subscription" toast, no loading left up and
 * the unpaid layout still shown. Each test first runs openSettings, which sets the two fields that
 * tap relies on.
 */
package com.l231116.aicalorie.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.SettingsFragment;
import com.l231116.aicalorie.utils.SubsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Settings tab's other rows: pages shown in the app, intents handed to the system, and restore
 * with a store that can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLinksTest {

    /**
     * Intents the app starts land on this application's shadow, so each tap below is followed by
     * one read of getNextStartedActivity.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Both fields are null until openSettings runs, and tap would then fail on mSettings.
     */
    private MainActivity mMain;
    private SettingsFragment mSettings;

    @Test
    public void linksOpenTheirPagesOrGoToTheSystem() throws Exception {
        openSettings();

        tap(R.id.mMoreLayout);
        // The cast fails the test if anything but the More page comes to the front.
        MoreSetActivity more = (MoreSetActivity) AppHost.followStarts(mMain, 200, 10000);
        AppHost.click(more.findViewById(R.id.mTermsOfUseLayout));
        assertWebPage(more, "http://api.nutrition-service.example/static/aical_terms.html");
        AppHost.click(more.findViewById(R.id.mPrivacyPolicyLayout));
        assertWebPage(more, "http://api.nutrition-service.example/static/aical_privacy.html");
        // cancelling a subscription happens on the store's page, outside the app
        AppHost.click(more.findViewById(R.id.mCancelSubscriptionLayout));
        // A null component marks an implicit intent, left for the system to resolve, not an in-app
        // screen.
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
        assertNull(store.getComponent());

        // rate us: the store app's page of the app
        tap(R.id.mRateUsLayout);
        Intent rate = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.nutrition.ai.caloriecounter", rate.getDataString());
        // The package pins the intent to the store app rather than letting the system offer a
        // choice.
        assertEquals("com.android.vending", rate.getPackage());

        // feedback: a mail to support, with the phone's details, through the system's chooser
        tap(R.id.mFeedbackLayout);
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser as its EXTRA_INTENT and is unwrapped here.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Android info: \n"));
        // The body has to carry the same device id the app sends with its requests, on a line of
        // its own.
        assertTrue(body, body.contains("\nID: " + HttpUtils.getAndroidId() + "\n"));
    }

    @Test
    public void restoreWithoutTheStoreFindsNoSubscription() throws Exception {
        openSettings();
        // The unpaid layout is checked before restore, so the later check proves restore left it
        // as it was.
        assertEquals(View.VISIBLE, SettingsSteps.view(mSettings, R.id.mUnsubsLayout).getVisibility());
        tap(R.id.mRestoreLayout);
        // Polls every 50 ms for up to 20 s; a new test starts with no toast, so the first one
        // shown is the answer.
        SettingsSteps.until("the store's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mApp.getString(R.string.NoSubscriptionFound), ShadowToast.getTextOfLatestToast());
        // The loading dialog sits in the platform fragment manager, not the support one.
        android.app.Fragment loading = mMain.getFragmentManager().findFragmentByTag("Loading");
        // Either no fragment or one no longer added counts as dismissed.
        assertTrue("loading still shown", loading == null || !loading.isAdded());
        assertFalse(SubsUtil.isSubscribe());
        assertEquals(View.VISIBLE, SettingsSteps.view(mSettings, R.id.mUnsubsLayout).getVisibility());
        assertEquals(View.GONE, SettingsSteps.view(mSettings, R.id.mSubsLayout).getVisibility());
    }

    private void openSettings() throws Exception {
        mMain = SettingsSteps.startAfterGuide();
        mSettings = SettingsSteps.openSettings(mMain);
    }

    private void tap(int id) {
        AppHost.click(SettingsSteps.view(mSettings, id));
    }

    /**
     * Back must finish the web page so that the next click on the More page lands on it again.
     */
    private static void assertWebPage(MoreSetActivity more, String url) throws Exception {
        LoadWebContentActivity web = (LoadWebContentActivity) AppHost.followStarts(more, 200, 10000);
        WebView view = web.findViewById(R.id.mWebView);
        assertNotNull(view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        AppHost.click(web.findViewById(R.id.mImageBack));
        assertTrue(web.isFinishing());
    }
}
