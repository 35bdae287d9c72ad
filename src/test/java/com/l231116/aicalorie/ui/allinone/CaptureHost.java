package com.l231116.aicalorie.ui.allinone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.CameraPermissionDialog;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.widget.NutritionCircleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the capture tests: a returning user in front of MainActivity, then each
 * activity the app starts opens over the one in front, one that finishes goes (handing its result
 * to the one that asked for it), the system's permission dialog and the soft keyboard. The main
 * looper runs in step with real time, so the backend stand-in's streams and the camera stand-in's
 * frames arrive as they would. MainActivity is never destroyed (its onDestroy ends the process).
 */
final class CaptureHost {

    final Application mApp = RuntimeEnvironment.getApplication();
    /** Bottom of the stack first. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The activity in front when each was started: the one its result goes to. */
    private final Map<Activity, Activity> mStartedBy = new HashMap<>();
    /** Every activity the app has opened, in order. */
    final List<Class<?>> mOpened = new ArrayList<>();
    /** Started intents no activity of the app answers (choosers, other apps). */
    final List<Intent> mOutside = new ArrayList<>();
    MainActivity mMain;

    /**
     * Starts the app from its launcher, with the backend stand-in, and leaves each onboarding page
     * as it opens, up to the diary; the subscription offer and the scan tutorial the app opens over
     * it are closed.
     */
    static CaptureHost returningUser() throws Exception {
        AppHost.newProcess();
        // frames come as the clock moves on, every 16 ms, as on a phone: a screen with an endless
        // animation (the scan line) still lets the looper go idle
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        backend.BackendServer.start();
        CaptureHost host = new CaptureHost();
        // a phone of its own: the backend's free analyses a day are this test's
        Settings.Secure.putString(host.mApp.getContentResolver(), "android_id", "food-" + System.nanoTime());
        host.open(host.mApp.getPackageManager().getLaunchIntentForPackage(host.mApp.getPackageName()));
        GuideActivity guide = host.expectFront(GuideActivity.class);
        while (!guide.isFinishing()) {
            host.tap(guide.findViewById(R.id.mBtnNext));
        }
        host.settle();
        host.mMain = (MainActivity) host.mStack.get(0).get();
        while (!(host.front() instanceof MainActivity)) {
            host.front().finish();
            host.settle();
        }
        return host;
    }

    Activity front() {
        return mStack.get(mStack.size() - 1).get();
    }

    /** Opens the activity over the one in front, which pauses, then stops. */
    private void open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mOpened.add(clazz);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent).setup();
        mStack.add(controller);
        if (below != null) {
            mStartedBy.put(controller.get(), below.get());
        }
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /**
     * A finished activity goes: its result goes to the activity that asked for it, and if it was
     * in front, the one under it comes back.
     */
    private void remove(ActivityController<? extends Activity> gone) {
        boolean wasFront = gone == mStack.get(mStack.size() - 1);
        mStack.remove(gone);
        Activity activity = gone.get();
        ShadowActivity shadow = shadowOf(activity);
        Activity requester = mStartedBy.remove(activity);
        if (requester != null && !requester.isDestroyed()) {
            try {
                shadowOf(requester).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            } catch (NullPointerException notForResult) {
                // started without asking for a result
            }
        }
        if (wasFront) {
            gone.pause();
            if (!mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).restart().resume();
            }
        }
        if (activity instanceof MainActivity) {
            throw new AssertionError("MainActivity would end the process");
        }
        gone.stop();
        gone.destroy();
    }

    /**
     * Runs the main looper in step with real time and plays the host's part, until nothing has
     * started or finished for {@code quietMs}.
     */
    void settle(long quietMs) throws Exception {
        long quiet = System.currentTimeMillis();
        long end = quiet + 40000;
        while (System.currentTimeMillis() - quiet < quietMs) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("still starting activities");
            }
            if (hostStep()) {
                quiet = System.currentTimeMillis();
            }
        }
    }

    void settle() throws Exception {
        settle(400);
    }

    /** One looper step of 20 ms and the host's part; true when an activity came or went. */
    private boolean hostStep() throws Exception {
        step(20);
        Intent next = shadowOf(mApp).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && mApp.getPackageName().equals(next.getComponent().getPackageName())) {
            open(next);
            return true;
        } else if (next != null) {
            mOutside.add(next);
            return true;
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mStack)) {
            if (controller.get().isFinishing()) {
                remove(controller);
                return true;
            }
        }
        return false;
    }

    /** The activity the app has opened in front, once things settled. */
    <T extends Activity> T expectFront(Class<T> clazz) throws Exception {
        waitFor(() -> clazz.isInstance(front()), clazz.getSimpleName() + " in front");
        settle();
        assertTrue("front is " + front().getClass().getName(), clazz.isInstance(front()));
        return clazz.cast(front());
    }

    /** Plays the host's part until the condition holds. */
    void waitFor(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what + "; front: "
                        + front().getClass().getSimpleName() + ", opened: " + mOpened);
            }
            hostStep();
        }
    }

    void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            hostStep();
        }
    }

    private static void step(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap, more than the app's 500 ms debounce after the last one. */
    void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("view took no click: " + view, view.performClick());
        // and a frame, so what it shows is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void type(EditText edit, String text) {
        edit.requestFocus();
        edit.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's permission dialog, answered: the activity's last request is granted (or
     * denied) and the answer handed back to it.
     */
    void answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue("no permission was asked for", request != null);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(mApp).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(mApp).denyPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The soft keyboard opens (covering the lower 40 % of the screen) or closes: the window's
     * visible frame, which Robolectric takes from the display, shrinks or comes back, and the
     * window's layout listeners hear of it.
     */
    void keyboard(Activity activity, boolean shown) {
        View decor = activity.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(shown ? decor.getHeight() * 3 / 5 : decor.getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog of the class shown by the activity or any of its fragments, or null. */
    static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> clazz) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager(), clazz);
    }

    private static <T extends DialogFragment> T find(FragmentManager manager, Class<T> clazz) {
        for (Fragment fragment : manager.getFragments()) {
            if (clazz.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return clazz.cast(fragment);
            }
            if (fragment.isAdded()) {
                T inner = find(fragment.getChildFragmentManager(), clazz);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    // ----- the capture screens -----

    /** From the diary, the scanner button; the camera explainer is answered (allowed) if shown. */
    AllInOneActivity scanner() throws Exception {
        tap(mMain.findViewById(R.id.mRbTabScanner));
        AllInOneActivity capture = expectFront(AllInOneActivity.class);
        CameraPermissionDialog explainer = dialog(capture, CameraPermissionDialog.class);
        if (explainer != null) {
            tap(explainer.requireView().findViewById(R.id.mTvConfirm));
            answerPermission(capture, true);
            settle();
        }
        return capture;
    }

    void tab(AllInOneActivity capture, int index) throws Exception {
        TabLayout tabs = capture.findViewById(R.id.mTabLayout);
        tap(tabs.getTabAt(index).view);
        settle();
    }

    /** The view of the scanner's tab. */
    static View page(AllInOneActivity capture, int index) {
        return capture.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + index).requireView();
    }

    /** From the diary: the scanner, its text tab, the meal typed and sent. Returns the scanner. */
    AllInOneActivity submitText(String meal) throws Exception {
        AllInOneActivity capture = scanner();
        tab(capture, 1);
        View text = page(capture, 1);
        type(text.findViewById(R.id.mEditInput), meal);
        tap(text.findViewById(R.id.mBtnSubmit));
        return capture;
    }

    /** A text analysis from the scanner's text tab, up to the full result with its insights. */
    ScanResultActivity analyseText(String meal) throws Exception {
        submitText(meal);
        return fullResult();
    }

    /** The result screen in front, once the insights (XQ1, XQ2) are in. */
    ScanResultActivity fullResult() throws Exception {
        ScanResultActivity result = expectFront(ScanResultActivity.class);
        waitFor(() -> result.findViewById(R.id.mDigestibilityLayout).isShown(), "the insights");
        // the swaps come last
        idle(500);
        return result;
    }

    // ----- what a screen shows -----

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of a table (FoodItemsAdapter) as "a|b|c". */
    static List<String> rows(RecyclerView table) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getAdapter().getItemCount(); i++) {
            View row = table.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.mTvText1)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.mTvText2)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.mTvText3)).getText());
        }
        return rows;
    }

    /** Carbohydrate, protein, fat and fibre as the result screen shows them. */
    static List<String> nutrients(Activity result) {
        return Arrays.asList(text(result, R.id.mTvTotalAmount1), text(result, R.id.mTvTotalAmount2),
                text(result, R.id.mTvTotalAmount3), text(result, R.id.mTvTotalAmount4));
    }

    /** The rows of a title/content list (positives, negatives) as "title|content". */
    static List<String> items(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.mTvTitle)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.mTvContent)).getText());
        }
        return rows;
    }

    /** The share a ring shows in its centre. */
    static String ring(Activity activity, int id) throws Exception {
        Field text = NutritionCircleView.class.getDeclaredField("mText");
        text.setAccessible(true);
        return (String) text.get(activity.findViewById(id));
    }
}
