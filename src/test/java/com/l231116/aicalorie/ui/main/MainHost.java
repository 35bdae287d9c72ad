package com.l231116.aicalorie.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.l231116.aicalorie.AppHost;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.RecognitionCallback;
import com.l231116.aicalorie.event.ResultDataV3Event;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.NutrientModel;
import com.l231116.aicalorie.ui.ExerciseResultActivity;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.guide.GuideGoalFragment;
import com.l231116.aicalorie.utils.AppStatusManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps the diary, dashboard and tab tests share: a user who has just finished the onboarding, in
 * front of MainActivity, and the host's part as the user moves on: each activity the app starts
 * opens over the one in front (which pauses and stops), and one that finishes goes away and
 * brings back the one under it. MainActivity is never destroyed (its onDestroy ends the process).
 */
public final class MainHost {

    final Application mApp = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /** Started intents no activity of the app answers (choosers, other apps). */
    final List<Intent> mOutside = new ArrayList<>();
    MainActivity mMain;

    /**
     * Starts the app from its launcher and goes through the onboarding leaving each page as it
     * opens (a woman of 5 ft 4 in and 130 lb, keeping her weight), up to the diary. The
     * subscription offer and the scan tutorial the app opens over it are left closed.
     */
    static MainHost returningUser() throws Exception {
        return onboarded(false);
    }

    /** The same user, who chose to lose weight: her goal is the one offered, 129 lb. */
    static MainHost losingUser() throws Exception {
        return onboarded(true);
    }

    private static MainHost onboarded(boolean lose) throws Exception {
        AppHost.newProcess();
        backend.BackendServer.start();
        MainHost host = new MainHost();
        // a phone of its own, so the backend's free analyses a day are this test's
        Settings.Secure.putString(host.mApp.getContentResolver(), "android_id", "diary-" + System.nanoTime());
        Intent launch = host.mApp.getPackageManager().getLaunchIntentForPackage(host.mApp.getPackageName());
        host.open(launch);
        host.settle();
        GuideActivity guide = (GuideActivity) host.front();
        while (!guide.isFinishing()) {
            Fragment page = null;
            for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
                page = fragment.isHidden() ? page : fragment;
            }
            if (lose && page instanceof GuideGoalFragment) {
                host.tap(page.requireView().findViewById(R.id.mLoseWeightLayout));
            }
            host.tap(guide.findViewById(R.id.mBtnNext));
        }
        Intent main = shadowOf(host.mApp).getNextStartedActivity();
        host.open(main);
        host.mMain = (MainActivity) host.front();
        host.idle(1000);
        Intent next;
        while ((next = shadowOf(host.mApp).getNextStartedActivity()) != null) {
            assertTrue(next.toString(), next.getComponent().getClassName().contains("Subs")
                    || next.getComponent().getClassName().endsWith("NoviceGuideActivity"));
        }
        return host;
    }

    Activity front() {
        return mStack.peek().get();
    }

    /** Opens the activity over the one in front, which pauses, then stops (or goes, if finishing). */
    private void open(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> below = mStack.peek();
        if (below != null) {
            below.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        mStack.push(Robolectric.buildActivity(clazz, intent).setup());
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                mStack.remove(below);
                destroy(below);
            }
        }
    }

    /** The activity in front has finished: it goes, and the one under it comes back. */
    private void back() {
        ActivityController<? extends Activity> top = mStack.pop();
        top.pause();
        ActivityController<? extends Activity> below = mStack.peek();
        if (below != null) {
            below.restart().resume();
        }
        top.stop();
        destroy(top);
    }

    private static void destroy(ActivityController<? extends Activity> controller) {
        if (controller.get() instanceof MainActivity) {
            throw new AssertionError("MainActivity would end the process");
        }
        controller.destroy();
    }

    /**
     * Runs the main looper in step with real time (work handed to io threads posts back) and plays
     * the host's part, until nothing has started or finished for half a second.
     */
    void settle() throws Exception {
        long quiet = System.currentTimeMillis();
        long end = quiet + 30000;
        while (System.currentTimeMillis() - quiet < 500) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("still starting activities");
            }
            step(20);
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quiet = System.currentTimeMillis();
            } else if (next != null) {
                mOutside.add(next);
            } else if (front().isFinishing()) {
                back();
                quiet = System.currentTimeMillis();
            }
        }
    }

    /** The activity the app has opened in front, after it settled. */
    <T extends Activity> T expectFront(Class<T> clazz) throws Exception {
        settle();
        assertTrue("front is " + front().getClass().getName(), clazz.isInstance(front()));
        return clazz.cast(front());
    }

    /**
     * The user leaves the app (home button) and comes back to it {@code daysLater}: the app's
     * clock for its time in the background is put that many days back.
     */
    void leaveAndReturn(int daysLater) throws Exception {
        leave();
        comeBack(daysLater);
    }

    /** The user leaves the app (home button): the activity in front pauses and stops. */
    void leave() {
        mStack.peek().pause().stop();
    }

    /** The user comes back to the app left {@code daysLater}, as in {@link #leaveAndReturn}. */
    void comeBack(int daysLater) throws Exception {
        ActivityController<? extends Activity> top = mStack.peek();
        Field backstage = AppStatusManager.class.getDeclaredField("mBackstageTime");
        backstage.setAccessible(true);
        long left = (long) backstage.get(AppStatusManager.getInstance());
        backstage.set(AppStatusManager.getInstance(), left - daysLater * 24 * 3600 * 1000L);
        top.restart().resume();
    }

    /** The user presses back. */
    void pressBack() throws Exception {
        front().onBackPressed();
        settle();
    }

    /** At least {@code ms} pass, on the main looper's clock and in real time. */
    void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        long looperEnd = SystemClock.uptimeMillis() + ms;
        while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < looperEnd) {
            step(20);
        }
    }

    void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            step(20);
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the view, held for {@code holdMs}, then lifted. */
    static void press(View view, long holdMs) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragged across most of the view, to the next page (left) or the one before. */
    static void swipe(View view, boolean toNext) {
        float y = view.getHeight() / 2f;
        float from = toNext ? view.getWidth() * 0.9f : view.getWidth() * 0.1f;
        float step = (toNext ? -view.getWidth() : view.getWidth()) * 0.08f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, from + 10 * step, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the settling scroll moves on as frames are drawn
        view.computeScroll();
    }

    /** A long press, past the platform's long-press timeout. */
    static void longPress(View view) {
        press(view, ViewConfiguration.getLongPressTimeout() + 200);
    }

    void type(EditText edit, String text) {
        edit.requestFocus();
        edit.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    DiaryFragment diary() {
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiaryFragment) {
                return (DiaryFragment) fragment;
            }
        }
        return null;
    }

    <T extends View> T diaryView(int id) {
        return diary().requireView().findViewById(id);
    }

    /** The dialog shown under the tag, or null. */
    static <T extends DialogFragment> T dialog(FragmentManager manager, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        T dialog = (T) manager.findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    /** The diary's fragment of the class among its child fragments and theirs. */
    static <T extends Fragment> T child(Fragment parent, Class<T> clazz) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (clazz.isInstance(fragment)) {
                return clazz.cast(fragment);
            }
        }
        return null;
    }

    static int dialogsShown(FragmentActivity activity, Class<? extends DialogFragment> clazz) {
        return count(activity.getSupportFragmentManager(), clazz);
    }

    private static int count(FragmentManager manager, Class<? extends DialogFragment> clazz) {
        int n = 0;
        for (Fragment fragment : manager.getFragments()) {
            if (clazz.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                n++;
            }
            if (fragment.isAdded()) {
                n += count(fragment.getChildFragmentManager(), clazz);
            }
        }
        return n;
    }

    /**
     * Logs a meal by text, as the meal's add button, the text analysis (through the backend) and
     * the result screen's "Log meal" do: the meal slot, the analysis, the result loaded into
     * NutrientHelper once the stream is done, then saved for the diary's date.
     */
    void logMeal(int meal, String text) throws Exception {
        DiaryHelper.setDiningWith(meal);
        StreamDone done = new StreamDone(100);
        EventBus.getDefault().register(done);
        HttpUtils.recognitionText(text, new RecognitionCallback() {
            @Override
            public void onSuccessV1(String json) {
            }

            @Override
            public void onSuccessV2(NutrientModel model) {
            }

            @Override
            public void onSuccessV3() {
                NutrientHelper.recognitionResult(text, "", null, 3);
            }

            @Override
            public void onFail(int code) {
                throw new AssertionError("analysis failed: " + code);
            }
        });
        waitFor(() -> done.mDone, "the analysis of " + text);
        EventBus.getDefault().unregister(done);
        NutrientHelper.saveNutrient(1);
        idle(200);
    }

    /**
     * Logs exercise from the diary: its + button, the text, the analysis through the backend and
     * the result screen's log button.
     */
    void logExercise(String text) throws Exception {
        tap(diaryView(R.id.mImage5Add));
        DialogFragment input = dialog(diary().getChildFragmentManager(), "ExerciseAnalysis");
        type(input.requireView().findViewById(R.id.mEditInput), text);
        StreamDone done = new StreamDone(5);
        EventBus.getDefault().register(done);
        tap(input.requireView().findViewById(R.id.mBtnSubmit));
        ExerciseResultActivity result = expectFront(ExerciseResultActivity.class);
        // the user logs it once the whole result is in
        waitFor(() -> done.mDone && result.findViewById(R.id.mBtnAddDiet).isShown(), "the exercise result");
        EventBus.getDefault().unregister(done);
        tap(result.findViewById(R.id.mBtnAddDiet));
        expectFront(MainActivity.class);
    }

    /** Hears the end of an analysis stream: its DONE posts 100 (food) or 5 (exercise). */
    public static final class StreamDone {
        private final int mEnd;
        boolean mDone;

        StreamDone(int end) {
            mEnd = end;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onResult(ResultDataV3Event event) {
            mDone |= event.mType == mEnd;
        }
    }
}
