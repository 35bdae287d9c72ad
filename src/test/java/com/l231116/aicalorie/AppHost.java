package com.l231116.aicalorie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part under Robolectric: starts the manifest's launcher intent, then every
 * activity the app starts, letting the main looper run in step with real time. Activities are
 * never destroyed (MainActivity.onDestroy ends the process).
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Returns the activity in front once the app has started nothing new for {@code quietMs}.
     */
    public static Activity startFromLauncher(long quietMs, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity front = launch();
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        return start(launch);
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
            // the looper's clock keeps step with real time, which the app's server calls take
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

    /** Taps the view with this id in the activity's window, then lets the main looper run. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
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
