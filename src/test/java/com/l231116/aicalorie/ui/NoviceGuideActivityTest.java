/*
 * Takes a new phone past the onboarding and the subscription offer to NoviceGuideActivity, then
 * runs its two buttons. "Try it now" goes through ScannerGuideDialog into RecognitionActivity with
 * the TRY_IT_NOW extra and ends on a fixed demo result. "Analyze my food" goes through
 * ScannerActivity, a granted permission request and PicConfirmActivity to a result of the photo.
 */
package com.l231116.aicalorie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.ScannerGuideDialog;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NoviceGuideActivityTest {

    /** After the onboarding the server's setting opens the scan tutorial; "Try it now" runs the demo. */
    @Test
    public void tutorialAfterOnboardingRunsTheDemoToItsResult() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("novice");
        host.onboard();
        SubsActivity offer = host.expectFront(SubsActivity.class);
        host.tap(offer.findViewById(R.id.mImageClose));
        NoviceGuideActivity tutorial = host.expectFront(NoviceGuideActivity.class);

        host.tap(tutorial.findViewById(R.id.mBtnTryItNow));
        ScannerGuideDialog guide = FirstUseHost.dialog(tutorial, ScannerGuideDialog.class);
        assertNotNull("no scanner guide", guide);
        host.tap(guide.getView().findViewById(R.id.mBtnCamera));
        RecognitionActivity scan = host.expectFront(RecognitionActivity.class);
        // The extra defaults to false here, so a start without it fails the check.
        assertTrue(scan.getIntent().getBooleanExtra("TRY_IT_NOW", false));

        // fastForward runs the app's clock ten times faster than real time, which fits because the
        // demo waits on nothing from the network.
        host.fastForward(() -> host.front() instanceof ScanResultActivity, "the demo's result");
        ScanResultActivity result = host.expectFront(ScanResultActivity.class);
        // Both texts are fixed for the demo run: the meal's title, and the AnalyzeMyFood string on
        // the button with id mBtnAddDiet.
        assertEquals("Vegetable Soup Bread and Juice",
                ((TextView) result.findViewById(R.id.mTvResultTitle)).getText().toString());
        assertEquals(result.getString(R.string.AnalyzeMyFood),
                ((TextView) result.findViewById(R.id.mBtnAddDiet)).getText().toString());
    }

    /** "Analyze my food" opens the camera; its photo goes through the confirm page to an analysis. */
    @Test
    public void analyzeMyFoodOpensTheScannerWhosePhotoGoesToConfirm() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("novice");
        host.onboard();
        host.tap(host.expectFront(SubsActivity.class).findViewById(R.id.mImageClose));
        NoviceGuideActivity tutorial = host.expectFront(NoviceGuideActivity.class);

        host.tap(tutorial.findViewById(R.id.mBtnAnalyzeFood));
        ScannerActivity scanner = host.expectFront(ScannerActivity.class);
        // answerPermission grants the scanner's last request and hands the answer back to it;
        // settle then lets what that starts run before the shutter tap.
        host.answerPermission(scanner, true);
        host.settle();
        host.tap(scanner.findViewById(R.id.mBtnCamera));
        PicConfirmActivity confirm = host.expectFront(PicConfirmActivity.class);
        // The confirm page receives the photo's path in RECOGNITION_PATH; a non-empty file shows
        // the capture was written.
        File photo = new File(confirm.getIntent().getStringExtra("RECOGNITION_PATH"));
        assertTrue(photo.length() > 0);

        host.tap(confirm.findViewById(R.id.mBtnConfirm));
        // The analysis answer comes over the network, so this uses waitFor's real-time steps
        // rather than fastForward.
        host.waitFor(() -> host.front() instanceof ScanResultActivity, "the photo's result");
        // By the time the result shows, the scanner has finished and no longer sits under it.
        assertTrue(scanner.isFinishing());
    }
}
