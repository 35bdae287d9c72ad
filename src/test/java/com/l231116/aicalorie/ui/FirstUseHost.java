package com.l231116.aicalorie.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.HomeGuideDialog;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.utils.SubsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The host's part for a new user's first steps: the launcher, each activity the app starts opening
 * over the one in front, one that finishes going (its result handed to the one that asked), the
 * phone's network going off and on. The main looper runs in step with real time, so the backend
 * stand-in's answers arrive as they would. MainActivity is never destroyed (its onDestroy ends the
 * process).
 */
public class FirstUseHost {

    public final Application mApp = RuntimeEnvironment.getApplication();
    /** Bottom of the stack first. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<Activity, Activity> mStartedBy = new HashMap<>();
    private final NetworkInfo mOnline;
    /** Started intents no activity of the app answers (the permission dialog, other apps). */
    public final List<Intent> mOutside = new ArrayList<>();
    /** Every activity the app has opened, in order. */
    public final List<Class<?>> mOpened = new ArrayList<>();

    protected FirstUseHost() {
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        mOnline = manager.getActiveNetworkInfo();
    }

    /**
     * A new process of the app on a phone of its own (so the backend's per-phone counts are the
     * test's), with the backend stand-in running; nothing started yet.
     */
    public static FirstUseHost newPhone(String name) throws Exception {
        return newPhone(name, FirstUseHost::new);
    }

    /** The same, for a host of the given kind. */
    protected static <T extends FirstUseHost> T newPhone(String name, Supplier<T> kind) throws Exception {
        newProcess();
        // frames come as the clock moves on, every 16 ms, as on a phone: a screen with an endless
        // animation (the scan line) still lets the looper go idle
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        backend.BackendServer.start();
        T host = kind.get();
        Settings.Secure.putString(host.mApp.getContentResolver(), "android_id", name + "-" + System.nanoTime());
        return host;
    }

    /**
     * The app's process ends and the user taps the launcher again: what was saved stays, what
     * the process held goes.
     */
    public void relaunch() throws Exception {
        newProcess();
        mStack.clear();
        mStartedBy.clear();
        launch();
    }

    /** Taps the launcher icon. */
    public void launch() throws Exception {
        open(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        settle();
    }

    /**
     * From the launcher through the onboarding, leaving each page as it opens, up to the diary
     * and what the app opens over it.
     */
    public MainActivity onboard() throws Exception {
        launch();
        GuideActivity guide = expectFront(GuideActivity.class);
        while (!guide.isFinishing()) {
            tap(guide.findViewById(R.id.mBtnNext));
        }
        settle();
        return (MainActivity) mStack.get(0).get();
    }

    /**
     * The user closes what the app opened over the diary after the onboarding (the subscription
     * offer, the scan tutorial) with their close buttons, and taps the diary's guide overlay away.
     */
    public void closeToDiary(MainActivity main) throws Exception {
        while (front() != main) {
            tap(front().findViewById(R.id.mImageClose));
            settle();
        }
        HomeGuideDialog guide = dialog(main, HomeGuideDialog.class);
        if (guide != null) {
            tap(guide.getView().findViewById(R.id.mRootView));
        }
    }

    /** The phone's network goes off or comes back. */
    public void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? mOnline : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    /**
     * A new process: AppHost's, and the diary's day and meal and the server's guide flags the
     * process keeps in static fields.
     */
    private static void newProcess() throws Exception {
        AppHost.newProcess();
        for (String field : new String[]{"mDateIndex", "mDiningWith", "mSteps", "mStepsCalorie"}) {
            setStatic(DiaryHelper.class, field, 0);
        }
        setStatic(DiaryHelper.class, "mDate", 0L);
        for (String field : new String[]{"mGuideSubs", "mScanGuid", "mHomeGuide", "mHomeGuide1"}) {
            setStatic(SubsUtil.class, field, false);
        }
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public List<Intent> outside() {
        return mOutside;
    }

    public Activity front() {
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
        Activity requester = mStartedBy.remove(activity);
        if (requester != null && !requester.isDestroyed()) {
            ShadowActivity shadow = shadowOf(activity);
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
    public void settle(long quietMs) throws Exception {
        long quiet = System.currentTimeMillis();
        long end = quiet + 40000;
        while (System.currentTimeMillis() - quiet < quietMs) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("still starting activities");
            }
            if (hostStep(20)) {
                quiet = System.currentTimeMillis();
            }
        }
    }

    public void settle() throws Exception {
        settle(800);
    }

    /**
     * Plays the host's part until the condition holds, the app's clock running ten times faster
     * than real time: for waits with nothing coming from the network.
     */
    public void fastForward(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            hostStep(2, 20);
        }
    }

    protected boolean hostStep(long ms) throws Exception {
        return hostStep(ms, ms);
    }

    /** One looper step and the host's part; true when an activity came or went. */
    private boolean hostStep(long realMs, long appMs) throws Exception {
        Thread.sleep(realMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(appMs));
        // Robolectric hands the started intents back newest first; they open in the order started.
        List<Intent> started = new ArrayList<>();
        for (Intent next = shadowOf(mApp).getNextStartedActivity(); next != null;
             next = shadowOf(mApp).getNextStartedActivity()) {
            started.add(0, next);
        }
        for (Intent next : started) {
            if (next.getComponent() != null && mApp.getPackageName().equals(next.getComponent().getPackageName())) {
                open(next);
            } else {
                mOutside.add(next);
            }
        }
        if (!started.isEmpty()) {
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
    public <T extends Activity> T expectFront(Class<T> clazz) throws Exception {
        settle();
        assertTrue("front is " + front().getClass().getName(), clazz.isInstance(front()));
        return clazz.cast(front());
    }

    /** Plays the host's part until the condition holds. */
    public void waitFor(BooleanSupplier condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            hostStep(20);
        }
    }

    /** A tap, more than the app's 500 ms debounce after the last one. */
    public void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("view took no click: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's permission dialog, answered: the activity's last request is granted (or
     * denied) and the answer handed back to it.
     */
    public void answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue("no permission was asked for", request != null);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(mApp).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(mApp).denyPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog of the class shown by the activity or any of its fragments, or null. */
    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> clazz) {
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
}
