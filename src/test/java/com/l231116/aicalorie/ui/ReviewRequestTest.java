package com.l231116.aicalorie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.ScannerGuideDialog;
import com.l231116.aicalorie.ui.subs.SubsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewRequestTest {

    /**
     * Each successful result counts; the 1st and the 5th ask the store's review library for the
     * review sheet. With no store on the phone the library turns the request down and the result
     * screen carries on.
     */
    @Test
    public void reviewIsAskedAtTheFirstAndFifthSuccess() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("review");
        host.onboard();
        host.tap(host.expectFront(SubsActivity.class).findViewById(R.id.mImageClose));
        NoviceGuideActivity tutorial = host.expectFront(NoviceGuideActivity.class);

        List<Integer> asked = new ArrayList<>();
        for (int success = 1; success <= 5; success++) {
            int before = reviewRequests();
            host.tap(tutorial.findViewById(R.id.mBtnTryItNow));
            host.tap(FirstUseHost.dialog(tutorial, ScannerGuideDialog.class).getView().findViewById(R.id.mBtnCamera));
            host.fastForward(() -> host.front() instanceof ScanResultActivity, "the result");
            ScanResultActivity result = host.expectFront(ScanResultActivity.class);
            if (reviewRequests() > before) {
                asked.add(success);
            }
            assertTrue(host.mOutside.isEmpty());
            host.tap(result.findViewById(R.id.mBtnResultBack));
            host.expectFront(NoviceGuideActivity.class);
        }
        assertEquals(List.of(1, 5), asked);
    }

    /** The review library logs each request it gets under its own tag. */
    private static int reviewRequests() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            if (item.msg.contains("requestInAppReview")) {
                n++;
            }
        }
        return n;
    }
}
