package com.l231116.aicalorie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.l231116.aicalorie.helper.BasicValueHelper;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.DietaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.ui.SplashActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.utils.AppStatusManager;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.widget.WheelView;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric: starts the manifest's launcher intent, then every
 * activity the app starts, letting the main looper run in step with real time. Activities are
 * never destroyed (MainActivity.onDestroy ends the process).
 */
public final class AppHost {

    /** Activities started by this host and not yet destroyed. */
    private static final List<ActivityController<? extends Activity>> sStarted = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Robolectric keeps the app's static fields from test to test, so a test that starts the app
     * calls this first: it drops what a process keeps in them (the helpers' caches, recycled as
     * MainActivity does before it ends the process; the diary's day and steps; the splash's
     * once-per-process flags; the tap debounce; the event bus; SubsUtil's paid state and server
     * settings; the activity tracker). Stored data stays, so it also stands for the next start of
     * the app within a test.
     */
    public static void newProcess() throws Exception {
        BasicValueHelper.recycle();
        WeightHelper.recycle();
        CalorieHelper.recycle();
        NutrientHelper.recycle();
        DashboardHelper.recycle();
        RecipesHelper.recycle();
        DietaryHelper.recycle();
        setStatic(DietaryHelper.class, "mEndReceive", new HashMap<>());
        // the diary's day, meal slot and steps
        for (String field : new String[]{"mDateIndex", "mDiningWith", "mSteps", "mStepsCalorie"}) {
            setStatic(DiaryHelper.class, field, 0);
        }
        setStatic(DiaryHelper.class, "mDate", 0L);
        setStatic(SplashActivity.class, "mHelperInit", false);
        setStatic(SplashActivity.class, "mServerInit", false);
        setStatic(ClickUtil.class, "mLastClickTime", 0L);
        setStatic(ClickUtil.class, "mInClick", false);
        setStatic(EventBus.class, "defaultInstance", null);
        // FileProvider keeps each authority's roots (this test's files dirs) for the process
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        sStarted.clear();
        // SubsUtil keeps the paid state and the server's settings in memory only: a process
        // starts unpaid, with its initial values
        for (String flag : new String[]{"mSubscribe", "mLifetime", "mGuideSubs", "mScanGuid", "mHomeGuide",
                "mHomeGuide1", "mShowLimit", "mSubscribeToUnlock"}) {
            setStatic(SubsUtil.class, flag, false);
        }
        setStatic(SubsUtil.class, "mSubsFreeType", 0);
        setStatic(SubsUtil.class, "mDayFreeCount", 1);
        setStatic(SubsUtil.class, "mSubsFreeDay", 7);
        setStatic(SubsUtil.class, "mFoodEnter", 1);
        setStatic(SubsUtil.class, "mGemNumber", 0);
        setStatic(SubsUtil.class, "mGemCode", null);
        setStatic(SubsUtil.class, "mBecome", null);
        setStatic(SubsUtil.class, "mSubsToken", "");
        AppStatusManager.mActivityList = null;
        // the tracker must watch this test's application, not an earlier one's
        Application app = RuntimeEnvironment.getApplication();
        Field appField = AppStatusManager.class.getDeclaredField("mApplication");
        appField.setAccessible(true);
        if (appField.get(AppStatusManager.getInstance()) != app) {
            setStatic(AppStatusManager.class, "mAppStatusManager", null);
            AppStatusManager.init(app);
        } else {
            AppStatusManager.getInstance().setAppStatus(-1);
        }
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Returns the activity in front once the app has started nothing new for {@code quietMs}.
     */
    public static Activity startFromLauncher(long quietMs, long timeoutMs) throws Exception {
        // the app's server is there: HttpUtils takes its host once, when the app first asks
        // (the splash's settings), so a test that starts the app without it would leave every
        // later test in this JVM with the real, unreachable host
        backend.BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        return followStarts(start(launch), quietMs, timeoutMs);
    }

    /**
     * Creates each activity the app has asked for since, until it has started nothing new for
     * {@code quietMs}; returns the last one started, or {@code front} when none was.
     */
    public static Activity followStarts(Activity front, long quietMs, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                destroyFinished();
                front = start(next);
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return front;
            }
        }
        throw new IllegalStateException("still starting activities after " + timeoutMs + " ms");
    }

    /** Starts the manifest's launcher activity, as a tap on the app's icon does, and returns it. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Runs the main looper in step with real time for {@code ms}, starting every activity the app
     * starts on the way; returns them in order.
     */
    public static List<Activity> run(long ms) throws Exception {
        List<Activity> started = new ArrayList<>();
        runUntil(null, ms, started);
        return started;
    }

    /**
     * Runs as {@link #run} until the app starts an activity of {@code clazz} and returns it; fails
     * when none is started within {@code timeoutMs}.
     */
    public static <T extends Activity> T runUntilStarted(Class<T> clazz, long timeoutMs) throws Exception {
        Activity found = runUntil(clazz, timeoutMs, new ArrayList<>());
        if (found == null) {
            throw new AssertionError("no " + clazz.getSimpleName() + " started within " + timeoutMs + " ms");
        }
        return clazz.cast(found);
    }

    private static Activity runUntil(Class<? extends Activity> clazz, long ms, List<Activity> started)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long last = System.currentTimeMillis();
        long end = last + ms;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    continue; // another app's screen (browser, share sheet)
                }
                Activity activity = start(next);
                started.add(activity);
                if (clazz != null && clazz.isInstance(activity)) {
                    return activity;
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** {@link #click(View)} on the view with this id in the activity's window. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        click(view);
    }

    /**
     * Creates the activity the app asked for last, before the main looper runs anything else (as
     * when the user is quicker than a reply that is on its way).
     */
    public static Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("no activity asked for");
        }
        return start(next);
    }

    /**
     * The newest running activity of the class: the app may have opened others over it (after the
     * guide, with the backend's flags, the scan tutorial and a subscription page).
     */
    public static <T extends Activity> T running(Class<T> clazz) {
        for (int i = AppStatusManager.mActivityList.size() - 1; i >= 0; i--) {
            Activity activity = AppStatusManager.mActivityList.get(i);
            if (clazz.isInstance(activity)) {
                return clazz.cast(activity);
            }
        }
        throw new AssertionError("no " + clazz.getSimpleName() + " running");
    }

    /**
     * Lets the main looper run in step with real time for {@code ms}, so work the app hands to io
     * threads can post back.
     */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The newest activity of the class started here that hasn't finished (the app may have
     * started others over it), or null.
     */
    public static <T extends Activity> T started(Class<T> clazz) {
        for (int i = sStarted.size() - 1; i >= 0; i--) {
            Activity activity = sStarted.get(i).get();
            if (clazz.isInstance(activity) && !activity.isFinishing()) {
                return clazz.cast(activity);
            }
        }
        return null;
    }

    /**
     * Lets the main looper run in step with real time until {@code done} holds; fails after
     * {@code timeoutMs}.
     */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("still waiting after " + timeoutMs + " ms");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * A tap on the view, more than the app's 500 ms debounce after the last one.
     */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        if (!view.performClick()) {
            throw new IllegalStateException("view " + view + " took no click");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags the wheel as a finger would, one row (44dp) at a time, until {@code text} sits in the
     * middle, and lets go there; the wheel then reports the choice (endSelect).
     */
    public static void chooseWheel(WheelView wheel, String text) {
        int row = (int) (44 * wheel.getResources().getDisplayMetrics().density + 0.5f);
        long t = SystemClock.uptimeMillis();
        float y = 10000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        // towards a number that is smaller: up the list (finger down); else down it, then back
        int first = 1;
        try {
            first = Float.parseFloat(text) < Float.parseFloat(wheel.getSelectedText()) ? -1 : 1;
        } catch (NumberFormatException e) {
            // not numbers: search down first
        }
        for (int n = 0, dir = first; n < 2 && !text.equals(wheel.getSelectedText()); n++, dir = -dir) {
            int last = -1;
            while (!text.equals(wheel.getSelectedText()) && wheel.getSelected() != last) {
                last = wheel.getSelected();
                y -= dir * row;
                t += 1000;
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            }
        }
        if (!text.equals(wheel.getSelectedText())) {
            throw new IllegalArgumentException("no " + text + " on the wheel");
        }
        // a still finger lifted a second later: no fling
        t += 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ends, as the system would, the activities that have finished (pause, stop, destroy), so their
     * timers stop. MainActivity is left alone: its onDestroy ends the process.
     */
    public static void destroyFinished() {
        for (Iterator<ActivityController<? extends Activity>> it = sStarted.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            Activity activity = controller.get();
            if (activity.isFinishing() && !(activity instanceof MainActivity)) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent).setup();
        sStarted.add(controller);
        return controller.get();
    }

    /**
     * A slow network, from its start until it is closed: each request whose path holds the given
     * text waits until it is let through, then goes on as usual.
     */
    public static final class SlowNetwork extends ProxySelector implements AutoCloseable {
        private final ProxySelector mNetwork = ProxySelector.getDefault();
        private final CountDownLatch mLetThrough = new CountDownLatch(1);
        private final String mPath;

        public SlowNetwork(String path) {
            mPath = path;
            ProxySelector.setDefault(this);
        }

        /** The held requests go on, and later ones don't wait. */
        public void letThrough() {
            mLetThrough.countDown();
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (uri.getPath() != null && uri.getPath().contains(mPath)) {
                try {
                    mLetThrough.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return mNetwork.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }

        @Override
        public void close() {
            letThrough();
            ProxySelector.setDefault(mNetwork);
        }
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
