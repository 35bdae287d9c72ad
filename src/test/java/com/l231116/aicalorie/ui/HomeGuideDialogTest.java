/*
 * Drives a new phone with FirstUseHost through the onboarding and checks the diary's guide
 * overlay. The overlay shows once the screens over the diary are closed, and its scanner entry
 * opens AllInOneActivity on pager page 2. After a relaunch, which keeps saved data, the overlay
 * stays away.
 */
package com.l231116.aicalorie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.HomeGuideDialog;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeGuideDialogTest {

    /** The diary's guide overlay shows once, after the onboarding; its scanner entry opens the capture hub. */
    @Test
    public void diaryGuideShowsOnceAndItsScannerOpensCapture() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("homeguide");
        MainActivity main = host.onboard();
        // Unlike closeToDiary, this loop stops once the diary is in front, so the overlay is left
        // showing; each pass taps the front screen's close button and settles.
        while (host.front() != main) {
            host.tap(host.front().findViewById(R.id.mImageClose));
            host.settle();
        }
        HomeGuideDialog guide = FirstUseHost.dialog(main, HomeGuideDialog.class);
        assertNotNull("no guide over the diary", guide);

        host.tap(guide.getView().findViewById(R.id.mTabScannerLayout));
        AllInOneActivity capture = host.expectFront(AllInOneActivity.class);
        // Pager pages count from 0, so index 2 is the third page.
        assertEquals(2, ((ViewPager) capture.findViewById(R.id.mViewPager)).getCurrentItem());
        assertNull(FirstUseHost.dialog(main, HomeGuideDialog.class));

        // relaunch clears the stack and the static flags newProcess resets, so only what the app
        // saved can keep the overlay from showing again.
        host.relaunch();
        MainActivity again = host.expectFront(MainActivity.class);
        assertNull(FirstUseHost.dialog(again, HomeGuideDialog.class));
    }
}
