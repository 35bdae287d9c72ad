/*
 * Reaches NoNetworkActivity's counterpart, NetworkIssueActivity, in two ways with
 * FirstUseHost.network switched off: at launch, and by submitting a text analysis from the capture
 * hub. Each test checks which exit the page offers and where that exit leads. At launch the back
 * arrow is gone and only the home button remains; from the analysis the back arrow shows.
 */
package com.l231116.aicalorie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.ui.allinone.AllInTextFragment;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkIssueActivityTest {

    @Test
    public void offlineStartShowsNoNetworkPageWhoseHomeRestartsOnceOnline() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("offline");
        host.network(false);
        host.launch();

        NetworkIssueActivity page = host.expectFront(NetworkIssueActivity.class);
        assertEquals(View.GONE, page.findViewById(R.id.mImageBack).getVisibility());
        // While still offline, the home button only shows the NoNetwork toast, and the page stays
        // in front.
        host.tap(page.findViewById(R.id.mBtnBackHome));
        host.settle();
        assertEquals(page.getString(R.string.NoNetwork), ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() == page);

        // Back online, the same button finishes the page, and the app goes on to the onboarding as
        // on a first launch.
        host.network(true);
        host.tap(page.findViewById(R.id.mBtnBackHome));
        host.expectFront(GuideActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void analysisStartedOfflineShowsNoNetworkPageWhoseBackReturns() throws Exception {
        FirstUseHost host = FirstUseHost.newPhone("offline");
        MainActivity main = host.onboard();
        host.closeToDiary(main);
        host.tap(main.findViewById(R.id.mSearchLayout));
        AllInOneActivity capture = host.expectFront(AllInOneActivity.class);
        // The text page is taken from the hub's fragments; if none is an AllInTextFragment, text
        // stays null and the input lookup throws.
        View text = null;
        for (Fragment fragment : capture.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllInTextFragment) {
                text = fragment.getView();
            }
        }
        ((EditText) text.findViewById(R.id.mEditInput)).setText("2 boiled eggs and a banana");

        // The network goes off only now, so the onboarding and the opening of the hub ran online.
        host.network(false);
        host.tap(text.findViewById(R.id.mBtnSubmit));
        NetworkIssueActivity page = host.expectFront(NetworkIssueActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.mImageBack).getVisibility());
        // The hub finishes as the page opens, so it is gone by the time the back arrow is tapped.
        assertTrue(capture.isFinishing());

        // The back arrow finishes the page, and since the hub is gone, the diary under it comes
        // back to front.
        host.tap(page.findViewById(R.id.mImageBack));
        host.settle();
        assertTrue(host.front() == main);
    }
}
