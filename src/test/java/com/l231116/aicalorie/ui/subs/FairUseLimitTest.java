/*
 * A user subscribes through the test store and then goes past the day's fair-use analyses, which
 * the server answers with 302. The purchase goes through the paywall's Buy button and
 * TestStore.deliver, leaving SubsUtil with a subscription token. Thirty analyses are then posted
 * straight to the server under the same device id and token, so the server counts them with the
 * app's own. The next text analysis in the app must show a "LimitReached" dialog inside the text
 * fragment, whose back-to-home button closes the scanner without saving anything.
 */
package com.l231116.aicalorie.ui.subs;

import static com.l231116.aicalorie.ui.subs.PaywallSteps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.allinone.AllInTextFragment;
import com.l231116.aicalorie.ui.main.DiaryFragment;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.utils.SubsUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** A subscriber past the day's fair-use analyses: the server's 302 and the limit notice. */
@RunWith(RobolectricTestRunner.class)
public class FairUseLimitTest {

    /**
     * Opened in the test and closed after it, even when the test fails; it stays null if the test
     * fails before opening it.
     */
    private TestStore mStore;

    @After
    public void closeStore() throws Exception {
        if (mStore != null) {
            mStore.close();
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        BackendServer.stop(); // the tests after these find no server, as without them
    }

    @Test
    public void subscriberPastTheDaysAnalysesIsToldTheLimitAndGoesHome() throws Exception {
        MainActivity home = find(PaywallSteps.newUser("fair-use"), MainActivity.class);
        // The store is opened before the Buy tap, so the purchase can be delivered to the app.
        mStore = TestStore.open();
        AppHost.click(PaywallSteps.fragmentView(home, DiaryFragment.class).findViewById(R.id.mBannerSubsLayout));
        SubsActivity page = AppHost.runUntilStarted(SubsActivity.class, 1000);
        AppHost.click(page, R.id.mBtnSubs);
        mStore.deliver("aicalorie_subs_monthly_fee", "fair-use-token");
        assertTrue(SubsUtil.isSubscribe());
        // Lets the app finish handling the delivered purchase before the server is called.
        AppHost.idle(1100);

        // the day's other analyses of this subscription, made before (as the server counts them)
        for (int i = 0; i < 30; i++) {
            // Uses the device id that newUser gave the phone, so the server adds these to this
            // user's count for the day.
            analyse("an apple", "fair-use", SubsUtil.getSubsToken());
        }

        AppHost.click(home, R.id.mRbTabScanner);
        AllInOneActivity scanner = AppHost.runUntilStarted(AllInOneActivity.class, 1000);
        AppHost.idle(300);
        ((TabLayout) scanner.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        AppHost.idle(300);
        View text = PaywallSteps.fragmentView(scanner, AllInTextFragment.class);
        ((EditText) text.findViewById(R.id.mEditInput)).setText("a banana");
        AppHost.click(text.findViewById(R.id.mBtnSubmit));
        // A one-element array lets the lambda hand back the dialog it found.
        DialogFragment[] notice = new DialogFragment[1];
        PaywallSteps.waitUntil("the limit notice", () -> (notice[0] = limitNotice(scanner)) != null, 15000);
        assertTrue(notice[0].getDialog().isShowing());
        // The scanner stays open while the notice is shown; only the notice's button closes it.
        assertTrue(!scanner.isFinishing());
        AppHost.click(notice[0].requireView().findViewById(R.id.mTvBackToHome));
        assertTrue(scanner.isFinishing());
        // A refused analysis leaves the diary empty.
        assertTrue(LitePal.findAll(NutrientLite.class).isEmpty());
    }

    /**
     * Searches the text fragment's child fragments and returns null until the dialog exists, so
     * waitUntil keeps polling; also null when there is no text fragment.
     */
    private static DialogFragment limitNotice(AllInOneActivity scanner) {
        for (androidx.fragment.app.Fragment fragment : scanner.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllInTextFragment) {
                DialogFragment notice = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("LimitReached");
                return notice != null && notice.getDialog() != null ? notice : null;
            }
        }
        return null;
    }

    /** One text analysis sent to the server as the app's V2 request does. */
    private static void analyse(String text, String phoneId, String token) throws Exception {
        // The server's address comes from the system property aicalorie.baseUrl.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("aicalorie.baseUrl")
                + "/v2/food/chatTemplate2").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Uri.Builder percent-encodes each value, so "an apple" is sent as q=an%20apple, followed
        // by the other fields.
        String form = new Uri.Builder().appendQueryParameter("q", text).appendQueryParameter("phoneId", phoneId)
                .appendQueryParameter("original_transaction_id", token)
                .appendQueryParameter("packageName", "com.nutrition.ai.caloriecounter").build().getEncodedQuery();
        // Closing the stream finishes the form body before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Each request must be accepted for it to count toward the day's total.
        assertEquals(200, connection.getResponseCode());
        // The body is read in full so the exchange completes before the connection is closed.
        connection.getInputStream().readAllBytes();
        connection.disconnect();
    }
}
