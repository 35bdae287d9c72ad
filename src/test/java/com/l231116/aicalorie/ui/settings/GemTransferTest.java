/*
 * Runs gem transfer end to end as two simulated phones, told apart only by the android_id written
 * into secure settings. The first phone registers a 600-gem order with the backend, then reads the
 * eight-digit hex code its transfer page shows. The process then restarts as a second phone, which
 * must get a different code. On that phone the test tries an empty code, an unknown code and
 * finally the first phone's code. It ends by checking that the Recipes tab counts the moved gems.
 * Backend replies arrive later, so each check waits with SettingsSteps.until.
 */
package com.l231116.aicalorie.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.InsGoogleOrderCallback;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.ui.main.RecipesFragment;
import com.l231116.aicalorie.ui.main.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Gem transfer from the Settings tab: the page shows this phone's code from the backend, and an
 * old phone's code moves that phone's gems here.
 */
@RunWith(RobolectricTestRunner.class)
public class GemTransferTest {

    /**
     * Used for string resources, the secure settings content resolver, and comparing toast text.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void anOldPhonesCodeMovesItsGemsHere() throws Exception {
        // the old phone: its user bought 600 gems
        phone("old-phone-" + System.nanoTime());
        MainActivity main = SettingsSteps.startAfterGuide();
        // The order id carries nanoTime so each run registers a new order, giving the old phone
        // 600 gems to move before its code is read.
        buyGems("GPA.old-" + System.nanoTime(), "aicalorie_goods_gem600");
        GemTransferActivity page = openGemTransfer(main);
        String oldCode = text(page, R.id.mTvGemSyncID);
        // The code must be exactly eight uppercase hex digits, e.g. "3FA0B91C"; lowercase or seven
        // digits would fail.
        assertTrue("code " + oldCode, oldCode.matches("[0-9A-F]{8}"));

        // the new phone
        phone("new-phone-" + System.nanoTime());
        // The process restarts after android_id has changed, so the app comes up as the new phone;
        // assertNotEquals below checks it got its own code.
        SettingsSteps.newProcess();
        AppHost.startFromLauncher(2000, 60000);
        main = AppHost.running(MainActivity.class);
        page = openGemTransfer(main);
        String newCode = text(page, R.id.mTvGemSyncID);
        assertTrue("code " + newCode, newCode.matches("[0-9A-F]{8}"));
        assertNotEquals(oldCode, newCode);

        // Confirming with the field still empty must show the hint toast at once, with no wait.
        AppHost.click(page.findViewById(R.id.mBtnConfirm));
        assertEquals(mApp.getString(R.string.EntryOldGemSyncIDHint), ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.mEditGemSyncID)).setText("NOCODE");
        // An unknown code fails only when the backend answers, so the test waits for the failure
        // toast, then checks the page stayed open for another try.
        AppHost.click(page.findViewById(R.id.mBtnConfirm));
        String failed = mApp.getString(R.string.GemTransferFailed);
        SettingsSteps.until("a failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.mEditGemSyncID)).setText(oldCode);
        AppHost.click(page.findViewById(R.id.mBtnConfirm));
        GemTransferActivity done = page;
        // A correct old code closes the page; the success toast is read once it is finishing.
        SettingsSteps.until("the page to close", done::isFinishing);
        assertEquals(mApp.getString(R.string.GemsSuccessfullyTransferred), ShadowToast.getTextOfLatestToast());

        // the Recipes tab counts the gems again when it comes back into view
        AppHost.click(main.findViewById(R.id.mRbTabRecipes));
        // Going to Settings and back makes the Recipes tab come into view again, which is when it
        // reads the gem count afresh.
        AppHost.click(main.findViewById(R.id.mRbTabSettings));
        AppHost.click(main.findViewById(R.id.mRbTabRecipes));
        RecipesFragment recipes = null;
        // The Recipes fragment is found by type among the activity's fragments; if several
        // matched, the last would be used.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecipesFragment) {
                recipes = (RecipesFragment) fragment;
            }
        }
        TextView gems = recipes.requireView().findViewById(R.id.mTvGem);
        // Waits until the count reads the 600 bought on the old phone; the message records the
        // text seen when the wait began.
        SettingsSteps.until("600 gems shown, not " + gems.getText(), () -> "600".equals(gems.getText().toString()));
    }

    /**
     * Sets the id that separates one simulated phone from the other; it must be set before the app
     * starts as that phone.
     */
    private void phone(String id) {
        Settings.Secure.putString(mApp.getContentResolver(), "android_id", id);
    }

    /**
     * What the store gives for a gem pack: the app's billing code registers the order with the
     * backend (HttpUtils.insConsumeOrder); the store itself can't be reached here.
     */
    private static void buyGems(String orderId, String productId) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the polling lambda can
        // read.
        boolean[] done = new boolean[1];
        HttpUtils.insConsumeOrder(orderId, productId, new InsGoogleOrderCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            // onFail leaves the flag unset, so the wait below never sees the order taken.
            @Override
            public void onFail() {
            }
        });
        SettingsSteps.until("the order taken", () -> done[0]);
    }

    /**
     * Opens Settings, taps the gem transfer row and follows the started activity. It returns only
     * once the code text is non-empty, since the code arrives after the page opens.
     */
    private static GemTransferActivity openGemTransfer(MainActivity main) throws Exception {
        SettingsFragment settings = SettingsSteps.openSettings(main);
        AppHost.click(SettingsSteps.view(settings, R.id.mGemTransferLayout));
        GemTransferActivity page = (GemTransferActivity) AppHost.followStarts(main, 200, 10000);
        SettingsSteps.until("a code shown", () -> !text(page, R.id.mTvGemSyncID).isEmpty());
        return page;
    }

    /**
     * Reads a TextView's text as a String, for the code shown on the transfer page.
     */
    private static String text(GemTransferActivity page, int id) {
        return String.valueOf(((TextView) page.findViewById(id)).getText());
    }
}
