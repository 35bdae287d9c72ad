/*
 * Drives a fresh install through onboarding, the subscription page, the novice guide and its
 * camera demo to a scan result, then shares that result so a picture lands in the app's SharePic
 * folder. It then runs the application's onCreate again, as the next start would, and checks that
 * the picture is removed while a folder made beside it survives.
 */
package com.l231116.aicalorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.l231116.aicalorie.dialog.ScannerGuideDialog;
import com.l231116.aicalorie.dialog.ShareReportDialog;
import com.l231116.aicalorie.ui.FirstUseHost;
import com.l231116.aicalorie.ui.NoviceGuideActivity;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.subs.SubsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    /** The picture left behind by sharing a report goes when the app next starts; folders stay. */
    @Test
    public void startDeletesOldSharePicturesAndKeepsFolders() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("share");
        host.onboard();
        // Onboarding ends on the subscription page, and closing it is what brings the novice guide
        // to the front.
        host.tap(host.expectFront(SubsActivity.class).findViewById(R.id.mImageClose));
        NoviceGuideActivity tutorial = host.expectFront(NoviceGuideActivity.class);
        host.tap(tutorial.findViewById(R.id.mBtnTryItNow));
        host.tap(FirstUseHost.dialog(tutorial, ScannerGuideDialog.class).getView().findViewById(R.id.mBtnCamera));
        // The demo result only arrives after a delay, so the clock is run forward until the result
        // screen is in front.
        host.fastForward(() -> host.front() instanceof ScanResultActivity, "the demo's result");
        ScanResultActivity result = host.expectFront(ScanResultActivity.class);
        host.tap(result.findViewById(R.id.mBtnShare1));
        host.tap(FirstUseHost.dialog(result, ShareReportDialog.class).getView().findViewById(R.id.mShareLayout));
        // The share leaves the app as a chooser intent, and waiting for it means the share path
        // has run before the folder is inspected.
        host.waitFor(() -> !host.outside().isEmpty(), "the share sheet");
        assertEquals(Intent.ACTION_CHOOSER, host.outside().get(0).getAction());

        File shareDir = new File(result.getExternalFilesDir(null), "SharePic");
        File[] pictures = shareDir.listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
        // A directory placed next to the picture lets the test check that the start-up cleanup
        // removes files but not folders.
        File folder = new File(shareDir, "kept");
        assertTrue(folder.mkdir());

        // the process ends; the next start
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        // The test waits for the picture to go rather than checking right after onCreate, so the
        // cleanup may run after onCreate returns.
        host.waitFor(() -> !pictures[0].exists(), "the old picture to go");
        assertTrue(folder.isDirectory());
        assertFalse(pictures[0].exists());
    }
}
