package com.l231116.aicalorie.ui.allinone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.CameraPermissionDialog;
import com.l231116.aicalorie.ui.FirstUseHost;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.widget.NutritionCircleView;

import org.robolectric.shadows.ShadowDisplay;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part for the capture tests: FirstUseHost's, for a returning user in front of
 * MainActivity, with the soft keyboard and the capture screens' steps. The camera stand-in's frames
 * arrive as the looper runs in step with real time.
 */
final class CaptureHost extends FirstUseHost {

    MainActivity mMain;

    /**
     * Starts the app from its launcher, with the backend stand-in, and leaves each onboarding page
     * as it opens, up to the diary; the subscription offer and the scan tutorial the app opens over
     * it are closed.
     */
    static CaptureHost returningUser() throws Exception {
        CaptureHost host = newPhone("food", CaptureHost::new);
        host.mMain = host.onboard();
        while (!(host.front() instanceof MainActivity)) {
            host.front().finish();
            host.settle();
        }
        return host;
    }

    @Override
    public void settle() throws Exception {
        settle(400);
    }

    /** The activity the app has opened in front, once things settled. */
    @Override
    public <T extends Activity> T expectFront(Class<T> clazz) throws Exception {
        waitFor(() -> clazz.isInstance(front()), clazz.getSimpleName() + " in front");
        return super.expectFront(clazz);
    }

    void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            hostStep(20);
        }
    }

    /** A tap, more than the app's 500 ms debounce after the last one. */
    @Override
    public void tap(View view) {
        super.tap(view);
        // and a frame, so what it shows is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    void type(EditText edit, String text) {
        edit.requestFocus();
        edit.setText(text);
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
