/*
 * Builds a one-row DiningWithAdapter in a RecyclerView on a bare activity and counts the taps and
 * holds its callback receives. It then feeds the row a short touch and a touch held past the
 * long-press timeout, and checks that each one reaches exactly one callback.
 */
package com.l231116.aicalorie.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.DiningWithItemCallback;
import com.l231116.aicalorie.model.NutrientItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A diary row as DiaryFragment uses it: a tap opens the entry, a press and hold asks to delete it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiningWithAdapterTest {

    @Test
    public void holdingARowAsksToDeleteWithoutAlsoOpeningIt() {
        // With a plain Application configured, BaseApp never starts, so its static context is
        // pointed at the test application for the run. The previous value is restored in finally
        // so other tests see it unchanged.
        Context saved = BaseApp.mContext;
        BaseApp.mContext = RuntimeEnvironment.getApplication();
        try {
            holdAndTap();
        } finally {
            BaseApp.mContext = saved;
        }
    }

    private void holdAndTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is applied before the list is built and filled, so the row inflates with
        // it.
        activity.setTheme(R.style.AppTheme);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        List<NutrientItemModel> list = new ArrayList<>();
        NutrientItemModel model = new NutrientItemModel();
        model.mName = "Rice";
        model.mWeight = "200g";
        model.mCalorie = "260 Cal";
        model.mDining = 1;
        model.mType = 1;
        list.add(model);
        DiningWithAdapter adapter = new DiningWithAdapter(list);
        // clicks[0] counts onClick and clicks[1] counts onLongClick; an array lets the anonymous
        // callback change them.
        final int[] clicks = new int[2];
        adapter.setCallback(new DiningWithItemCallback() {
            @Override
            public void onClick(int position) {
                clicks[0]++;
            }

            @Override
            public void onLongClick(int position) {
                clicks[1]++;
            }

            @Override
            public void onShare(int position) {
            }
        });
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Running the main looper lets the RecyclerView lay out, so a view holder for position 0
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        View row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mItemRootLayout);

        // A tap (shorter than a long press) opens the entry.
        touch(row, 150);
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);

        // Press and hold, then lift: only the delete prompt.
        touch(row, ViewConfiguration.getLongPressTimeout() + 200);
        assertEquals(1, clicks[1]);
        assertEquals(1, clicks[0]);
    }

    private void touch(View v, long holdMs) {
        // Both events share the down time so they form one gesture. idleFor advances the clock by
        // holdMs and runs anything that falls due in that span, such as a pending long press,
        // before ACTION_UP is sent at the later time.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        long up = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 10, 10, 0));
        // The final idle runs whatever the release posted, such as the click, before the counters
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
