/*
 * Runs a new phone through onboarding, the guide's paywall and the scan tutorial, then reads
 * BackendServer's event log. waitFor polls that log until the tutorial's last event has arrived.
 * Only entries whose value JSON carries this device's android id count, so events from other
 * tests' phones in the same log are ignored. The test then checks the full set of event ids and
 * the fields of two events.
 */
package com.l231116.aicalorie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.ScannerGuideDialog;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.FirstUseHost;
import com.l231116.aicalorie.ui.NoviceGuideActivity;
import com.l231116.aicalorie.ui.RecognitionActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest {

    /**
     * The onboarding's answers and the scan tutorial's taps reach the server's event log, each
     * under its event id with the phone, the country and what it is about.
     */
    @Test
    public void onboardingAndTutorialEventsReachTheServerLog() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("report");
        host.onboard();
        // Onboarding ends on the guide's paywall; closing it leads to the tutorial.
        host.tap(host.expectFront(SubsActivity.class).findViewById(R.id.mImageClose));
        NoviceGuideActivity tutorial = host.expectFront(NoviceGuideActivity.class);
        host.tap(tutorial.findViewById(R.id.mBtnTryItNow));
        // The camera button in the scanner guide dialog leads to RecognitionActivity.
        host.tap(FirstUseHost.dialog(tutorial, ScannerGuideDialog.class).getView().findViewById(R.id.mBtnCamera));
        host.expectFront(RecognitionActivity.class);

        String phone = HttpUtils.getAndroidId();
        List<String> ids = new ArrayList<>();
        List<JSONObject> values = new ArrayList<>();
        // Both lists are cleared on every poll, so repeated polls add no duplicates and the two
        // lists stay index-aligned.
        host.waitFor(() -> {
            ids.clear();
            values.clear();
            for (Map<String, String> form : BackendServer.getLogs()) {
                JSONObject value = json(form.get("value"));
                if (phone.equals(value.optString("phoneId"))) {
                    // Each entry from this phone must also carry this package name.
                    assertEquals("com.nutrition.ai.caloriecounter", form.get("packageName"));
                    ids.add(form.get("eventId"));
                    values.add(value);
                }
            }
            return ids.contains("Guide_Recognition_4");
        }, "the tutorial's events");

        // a new user who keeps what each page offers (maintain: no goal weight, no weekly rate),
        // then the subscription offer and the tutorial; each request on its own connection
        List<String> expected = new ArrayList<>(List.of("GuideStart", "GuideStep1", "GuideStep3", "GoalType",
                "GuideStep4", "GuideStep2", "Scanvideo", "BMIValue", "RecipesList", "GuideEnd",
                "GuideToggleSubscription", "Guide_Recognition_1", "Guide_Recognition_4"));
        // Both lists are sorted, so the arrival order does not matter, but a missing or repeated
        // event still fails.
        Collections.sort(expected);
        List<String> got = new ArrayList<>(ids);
        Collections.sort(got);
        assertEquals(expected, got);
        JSONObject end = values.get(ids.indexOf("GuideEnd"));
        assertEquals("US", end.getString("country"));
        assertEquals(SPUtils.get(host.front(), "USER_GENDER", -1), end.getInt("user_gender"));
        assertEquals(SPUtils.get(host.front(), "USER_OLD", ""), String.valueOf(end.getInt("user_age")));
        // The stored height is text split on '|'; its second part must match what was sent.
        assertEquals(((String) SPUtils.get(host.front(), "USER_HEIGHT", "")).split("\\|")[1],
                end.getString("user_height"));
        // Goal type 1 is the maintain goal the flow above keeps.
        assertEquals(1, end.getInt("selected_goal_type"));
        assertEquals(SPUtils.get(host.front(), "USER_LEVEL", -1), end.getInt("activity_frequency"));
        JSONObject tap = values.get(ids.indexOf("Guide_Recognition_4"));
        assertEquals("Tap here_Click", tap.getString("eventName"));
        assertEquals("US", tap.getString("country"));
        // The time arrives as a string and must parse as a number.
        long time = Long.parseLong(tap.getString("time"));
        // an epoch time in ms (the app's clock lags the wall clock under Robolectric in a long run)
        assertTrue(time > 1_600_000_000_000L && time <= System.currentTimeMillis());
    }

    /**
     * Fails with the offending text in the message instead of a bare JSONException.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError("not JSON: " + text, e);
        }
    }
}
